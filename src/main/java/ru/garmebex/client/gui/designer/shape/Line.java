/*
 * Draws a connector whose ends can stick to other figures. updateLinks picks the figure under each
 * end, and every draw moves each linked end to that figure's link zone nearest the other end, so
 * the line follows figures as they move. A line can be built from a stored LineShapeDTO, and build
 * saves its start point relative to the parent together with the vector to its end. Selection
 * handles are the two end points, and hit testing uses the distance from the point to the segment.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.graphics.LineShapeDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;

/**
 * A connector from point 1 to point 2, with arrow heads at either end. An end dropped on another
 * figure is linked to it: it goes to the figure's nearest link zone, and so follows the figure.
 */
public class Line extends ShapeWithText {
    // Длина стрелки
    private static final int ARROW_LENGTH = 10;
    // Допуск попадания в линию
    private static final int TOLERANCE = 4;

    /**
     * When true, an arrow head is drawn at point 1.
     */
    private boolean showArrow1;
    private boolean showArrow2;
    /**
     * The figure that point 1 sticks to, or null when that end is free.
     */
    private Shape link1;
    private Shape link2;

    public Line(Shape parent, Point point, String description, String text) {
        super(parent, point, description, text);
    }

    public Line(LineShapeDTO shapeDTO, Map<Long, ShapeDTO> map) {
        this(null,
                GuiUtils.getAbsolutePosition(shapeDTO.getPoint(), shapeDTO.getParentId(), map),
                shapeDTO.getDescription(),
                shapeDTO.getText());
        // The DTO size is the vector from point 1 to point 2 rather than a width and height, so
        // negative parts put point 2 left of or above point 1. The parent stays null here even
        // though the position is made absolute using the DTO's parent.
        setPoint2(new Point(point1.x + shapeDTO.getSize().x, point1.y + shapeDTO.getSize().y));
        setShowArrow1(shapeDTO.getShowArrow1());
        setShowArrow2(shapeDTO.getShowArrow2());
        setStrokeWidth(shapeDTO.getStrokeWidth());
        setColor(shapeDTO.getColor());
        setShapeId(shapeDTO.getId());
        setShapeName(shapeDTO.getName());
    }

    public void setShowArrow1(boolean showArrow1) {
        this.showArrow1 = showArrow1;
    }

    public void setShowArrow2(boolean showArrow2) {
        this.showArrow2 = showArrow2;
    }

    /**
     * Each end links to the top figure under it that is not a line.
     */
    @Override
    public void updateLinks(List<Shape> all, List<Shape> removed) {
        // Both links are chosen before either end moves, then followLinks snaps them.
        link1 = linkAt(point1, all, removed);
        link2 = linkAt(point2, all, removed);
        followLinks();
    }

    private Shape linkAt(Point p, List<Shape> all, List<Shape> removed) {
        // Scans from the end of the list, so the last figure in the list containing the point
        // wins. Lines, this line itself and figures in removed are skipped, so connectors never
        // link to one another.
        for (int i = all.size() - 1; i >= 0; i--) {
            Shape s = all.get(i);
            if (s != this && !(s instanceof Line) && (removed == null || !removed.contains(s)) && s.includes(p)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Puts each linked end on its figure's link zone nearest to the other end.
     */
    private void followLinks() {
        if (link1 != null) {
            // Point 1 is snapped first using the old point 2, and point 2 is then snapped toward
            // the new point 1.
            point1 = nearest(link1, point2);
        }
        if (link2 != null) {
            point2 = nearest(link2, point1);
        }
    }

    private static Point nearest(Shape s, Point to) {
        // Copies the zone point so the line does not share a Point with the figure. A figure with
        // no link zones falls back to its position.
        return new Point(s.getLinkZones().stream().min(Comparator.comparingDouble(p -> p.distance(to))).orElse(s.getPosition()));
    }

    @Override
    public boolean includes(Point p) {
        // A hit is anything within 4 pixels of the segment between the two ends.
        return Line2D.ptSegDist(point1.x, point1.y, point2.x, point2.y, p.x, p.y) <= TOLERANCE;
    }

    /**
     * The handles are the ends: 1 at point 1, 2 at point 2.
     */
    @Override
    public int includesInResizeArea(Point p) {
        // Handles exist only while selected; when both ends are within reach, point 1 wins.
        if (!selected) {
            return 0;
        }
        if (p.distance(point1) <= resizeAreaLength) {
            return 1;
        }
        return p.distance(point2) <= resizeAreaLength ? 2 : 0;
    }

    @Override
    public boolean resize(int direction, Point p) {
        Point old = direction == 1 ? point1 : point2;
        // An unknown direction or a move to the same point reports no change.
        if (direction != 1 && direction != 2 || old.equals(p)) {
            return false;
        }
        if (direction == 1) {
            setPoint1(p);
        } else {
            setPoint2(p);
        }
        return true;
    }

    @Override
    public List<Point> getLinkZones() {
        return List.of();
    }

    @Override
    public void drawShapeBody(Graphics2D g) {
        // Snapping on every draw is what drags linked ends along when their figures move.
        followLinks();
        g.drawLine(point1.x, point1.y, point2.x, point2.y);
        if (showArrow1) {
            drawArrow(g, point2, point1);
        }
        if (showArrow2) {
            drawArrow(g, point1, point2);
        }
    }

    private static void drawArrow(Graphics2D g, Point from, Point to) {
        // Each head is two strokes 10 pixels long, at 30 degrees to either side of the line,
        // ending at to. Example: from (0,0) to (100,0), angle 0 gives strokes ending at (91,5) and
        // (91,-5).
        double angle = Math.atan2(to.y - from.y, to.x - from.x);
        for (double side : new double[]{-Math.PI / 6, Math.PI / 6}) {
            g.drawLine(to.x, to.y, (int) Math.round(to.x - ARROW_LENGTH * Math.cos(angle + side)),
                    (int) Math.round(to.y - ARROW_LENGTH * Math.sin(angle + side)));
        }
    }

    @Override
    public String toString() {
        return "line;" + super.toString();
    }

    /**
     * Saves point 1 and the way to point 2, which may go left or up.
     */
    @Override
    public ShapeDTO build() {
        // relative is the position relative to the parent, shifted by the offset from the position
        // to point 1. Example: point 1 (50,40) and point 2 (20,60) save a size of (-30,20).
        Point relative = getRelativeCoordinate();
        Point position = getPosition();
        relative.translate(point1.x - position.x, point1.y - position.y);
        return new LineShapeDTO(shapeId,
                getShapeName(),
                null,
                parent != null ? parent.shapeId : null,
                relative,
                new Point(point2.x - point1.x, point2.y - point1.y),
                getOffset(),
                getColor(),
                getStrokeWidth(),
                getDescription(),
                null,
                null,
                getText(),
                showArrow1,
                showArrow2);
    }
}
