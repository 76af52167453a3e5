/*
 * Draws a diamond whose corners are the midpoints of the sides of the figure's box, filled or
 * outlined, and converts it to and from its transfer object, which unlike the rectangle's carries
 * no fill colour.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Map;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.graphics.RhombusShapeDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;

/**
 * Rhombus through the middles of the sides of the rectangle spanned by the position and size.
 */
public class Rhombus extends FillableShape {

    public Rhombus(Shape parent, Point point, String description, boolean filled, String text) {
        super(parent, point, description, text);
        this.filled = filled;
    }

    public Rhombus(RhombusShapeDTO shapeDTO, Map<Long, ShapeDTO> map) {
        this(null,
                GuiUtils.getAbsolutePosition(shapeDTO.getPoint(), shapeDTO.getParentId(), map),
                shapeDTO.getDescription(),
                shapeDTO.getFilled(),
                shapeDTO.getText());
        Point position = getPosition();
        // The stored size fixes the opposite corner of the box the diamond sits in.
        setPoint2(new Point(position.x + shapeDTO.getSize().x, position.y + shapeDTO.getSize().y));
        setStrokeWidth(shapeDTO.getStrokeWidth());
        setColor(shapeDTO.getColor());
        setShapeId(shapeDTO.getId());
        setShapeName(shapeDTO.getName());
    }

    private Polygon polygon() {
        Polygon polygon = new Polygon();
        // Takes the link points in their order top, right, bottom, left, so the polygon goes round
        // the box; position (0,0) and size (10,6) give (5,0), (10,3), (5,6), (0,3), and odd sides
        // are halved down, as 11 gives 5.
        getLinkZones().forEach(p -> polygon.addPoint(p.x, p.y));
        return polygon;
    }

    @Override
    public void drawFilled(Graphics2D g) {
        // There is no fill colour of its own: the polygon is filled in the colour the graphics
        // holds.
        g.fillPolygon(polygon());
    }

    @Override
    public void drawNonFilled(Graphics2D g) {
        g.drawPolygon(polygon());
    }

    @Override
    public String toString() {
        return "rhomb;" + super.toString();
    }

    @Override
    public ShapeDTO build() {
        return new RhombusShapeDTO(shapeId,
                getShapeName(),
                null,
                parent != null ? parent.shapeId : null,
                getRelativeCoordinate(),
                getSize(),
                getOffset(),
                getColor(),
                getStrokeWidth(),
                getDescription(),
                null,
                null,
                getText(),
                getFilled());
    }
}
