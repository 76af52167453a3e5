package ru.garmebex.client.gui.designer.shape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.garmebex.remote.api.dto.graphics.ShapeDTO;

/**
 * A figure of the designer's canvas, spanned by two points. A figure with a parent sits inside
 * that figure (a folder's child); its saved point is relative to the parent's. Equality is
 * identity, except where a subclass says otherwise.
 */
public abstract class Shape
{
    // Размер маркеров изменения размера
    private static final int HANDLE_SIZE = 6;
    // Размер зон привязки линий
    private static final int LINK_ZONE_SIZE = 6;

    protected Shape parent;
    protected Long shapeId;
    protected String shapeName;
    protected String description;
    protected Point point1;
    protected Point point2;
    protected Point offset;
    protected Color color;
    protected float strokeWidth;
    protected Object userObject;
    protected boolean selected;
    protected boolean movable;
    // Длина зоны изменения размера; 0 - размер не меняется
    protected int resizeAreaLength;

    /**
     * The points are set here directly: the setters of subclasses need fields that are set after
     * this constructor.
     */
    public Shape(Shape parent, Point position, String description)
    {
        this.parent = parent;
        this.point1 = new Point(position);
        this.point2 = new Point(position);
        this.description = description;
        this.offset = new Point(0, 0);
        this.color = Color.BLACK;
        this.strokeWidth = 1;
        this.movable = true;
        this.resizeAreaLength = HANDLE_SIZE;
    }

    /**
     * True when p lies in the rectangle, widened by the tolerance on every side.
     */
    public static boolean isInRect(Point position, int width, int height, int tolerance, Point p)
    {
        return p.x >= position.x - tolerance && p.x <= position.x + width + tolerance
                && p.y >= position.y - tolerance && p.y <= position.y + height + tolerance;
    }

    /**
     * The top left corner of the box that the two points span.
     */
    public Point getPosition()
    {
        return new Point(Math.min(point1.x, point2.x), Math.min(point1.y, point2.y));
    }

    /**
     * The width and height of the box that the two points span.
     */
    public Point getSize()
    {
        return new Point(Math.abs(point2.x - point1.x), Math.abs(point2.y - point1.y));
    }

    public Point getPoint1()
    {
        return new Point(point1);
    }

    public void setPoint1(Point point1)
    {
        this.point1 = new Point(point1);
    }

    public Point getPoint2()
    {
        return new Point(point2);
    }

    public void setPoint2(Point point2)
    {
        this.point2 = new Point(point2);
    }

    /**
     * Keeps the top left corner.
     */
    public void setSize(int width, int height)
    {
        Point position = getPosition();
        point1 = position;
        point2 = new Point(position.x + width, position.y + height);
    }

    public boolean includes(Point p)
    {
        Point size = getSize();
        return isInRect(getPosition(), size.x, size.y, 2, p);
    }

    /**
     * The corner handle of a selected figure that p is on: 1 top left, 2 top right, 3 bottom
     * right, 4 bottom left; 0 for none.
     */
    public int includesInResizeArea(Point p)
    {
        if (!selected || resizeAreaLength <= 0)
        {
            return 0;
        }
        List<Point> corners = getCorners();
        for (int i = 0; i < corners.size(); i++)
        {
            if (Math.abs(p.x - corners.get(i).x) <= resizeAreaLength && Math.abs(p.y - corners.get(i).y) <= resizeAreaLength)
            {
                return i + 1;
            }
        }
        return 0;
    }

    private List<Point> getCorners()
    {
        Point position = getPosition();
        Point size = getSize();
        return List.of(position, new Point(position.x + size.x, position.y), new Point(position.x + size.x, position.y + size.y),
                new Point(position.x, position.y + size.y));
    }

    /**
     * Moves the corner of the handle to p; the opposite corner stays. True when the figure
     * changed.
     */
    public boolean resize(int direction, Point p)
    {
        if (direction < 1 || direction > 4)
        {
            return false;
        }
        Point opposite = getCorners().get((direction + 1) % 4);
        Point oldPosition = getPosition();
        Point oldSize = getSize();
        setPoint1(new Point(Math.min(opposite.x, p.x), Math.min(opposite.y, p.y)));
        setPoint2(new Point(Math.max(opposite.x, p.x), Math.max(opposite.y, p.y)));
        return !oldPosition.equals(getPosition()) || !oldSize.equals(getSize());
    }

    /**
     * Moves the figure unless it is fixed in place. A figure whose parent moves with it is moved by
     * the parent.
     */
    public void move(int dx, int dy, List<Shape> selection)
    {
        if (!movable || (parent != null && selection != null && selection.contains(parent)))
        {
            return;
        }
        translate(dx, dy);
    }

    protected void translate(int dx, int dy)
    {
        point1.translate(dx, dy);
        point2.translate(dx, dy);
    }

    /**
     * A figure keeps the parent it was made with: only a folder puts figures inside another.
     */
    public void updateParent()
    {
    }

    /**
     * Re-reads the links to other figures; removed lists the figures that are gone (may be null).
     * Only a line links to others.
     */
    public void updateLinks(List<Shape> all, List<Shape> removed)
    {
    }

    /**
     * The path of figures at p, outer first; null when p is not on this figure.
     */
    public List<Shape> getShapeAt(Point p)
    {
        return includes(p) ? new ArrayList<>(List.of(this)) : null;
    }

    /**
     * The path of figures that show the object, outer first; null when none does.
     */
    public List<Shape> getShapeAt(Object userObject)
    {
        return userObject != null && Objects.equals(userObject, this.userObject) ? new ArrayList<>(List.of(this)) : null;
    }

    /**
     * Draws with the figure's colour and stroke, then the zones where lines attach, then the
     * selection frame; the graphics' colour and stroke are restored.
     */
    public void draw(Graphics g, boolean drawLinkedArea)
    {
        Graphics2D g2 = (Graphics2D) g;
        Color oldColor = g2.getColor();
        Stroke oldStroke = g2.getStroke();
        g2.setColor(color);
        g2.setStroke(new BasicStroke(strokeWidth));
        drawShape(g2);
        if (drawLinkedArea)
        {
            drawLinkZones(g2);
        }
        if (selected)
        {
            drawSelection(g2);
        }
        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
    }

    public abstract void drawShape(Graphics2D g);

    /**
     * The points where a line's end attaches: the middles of the sides.
     */
    public List<Point> getLinkZones()
    {
        Point position = getPosition();
        Point size = getSize();
        return List.of(new Point(position.x + size.x / 2, position.y), new Point(position.x + size.x, position.y + size.y / 2),
                new Point(position.x + size.x / 2, position.y + size.y), new Point(position.x, position.y + size.y / 2));
    }

    protected void drawLinkZones(Graphics2D g)
    {
        Color old = g.getColor();
        g.setColor(Color.LIGHT_GRAY);
        for (Point p : getLinkZones())
        {
            g.fillOval(p.x - LINK_ZONE_SIZE / 2, p.y - LINK_ZONE_SIZE / 2, LINK_ZONE_SIZE, LINK_ZONE_SIZE);
        }
        g.setColor(old);
    }

    private void drawSelection(Graphics2D g)
    {
        Color old = g.getColor();
        Stroke oldStroke = g.getStroke();
        g.setColor(Color.BLUE);
        g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 3f, new float[]{3f}, 0f));
        Point position = getPosition();
        Point size = getSize();
        g.drawRect(position.x - 2, position.y - 2, size.x + 4, size.y + 4);
        g.setStroke(oldStroke);
        if (resizeAreaLength > 0)
        {
            for (Point p : getCorners())
            {
                g.fillRect(p.x - HANDLE_SIZE / 2, p.y - HANDLE_SIZE / 2, HANDLE_SIZE, HANDLE_SIZE);
            }
        }
        g.setColor(old);
    }

    public abstract ShapeDTO build();

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public Object getUserObject()
    {
        return userObject;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public float getStrokeWidth()
    {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth)
    {
        this.strokeWidth = strokeWidth;
    }

    public void setShapeId(Long shapeId)
    {
        this.shapeId = shapeId;
    }

    public String getShapeName()
    {
        return shapeName;
    }

    public void setShapeName(String shapeName)
    {
        this.shapeName = shapeName;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * The position inside the parent, or on the canvas when there is none.
     */
    public Point getRelativeCoordinate()
    {
        Point position = getPosition();
        if (parent != null)
        {
            Point parentPosition = parent.getPosition();
            position.translate(-parentPosition.x, -parentPosition.y);
        }
        return position;
    }

    public Point getOffset()
    {
        return new Point(offset);
    }

    /**
     * Fields are separated by ';'.
     */
    @Override
    public String toString()
    {
        Point position = getPosition();
        Point size = getSize();
        return shapeName + ";" + position.x + ";" + position.y + ";" + size.x + ";" + size.y;
    }
}
