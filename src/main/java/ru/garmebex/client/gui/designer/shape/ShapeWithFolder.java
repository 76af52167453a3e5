package ru.garmebex.client.gui.designer.shape;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An icon with a folder: opened, it shows child figures in a box below the icon. The children are
 * not on the canvas: the folder draws, hit-tests and moves them. They are made when the folder is
 * first opened, or when a search for one of them needs them, and dropped when it is closed.
 */
public abstract class ShapeWithFolder extends ShapeWithImageAndText
{
    // Отступ детей внутри папки
    private static final int PADDING = 5;

    protected boolean expanded;
    private final List<Shape> shapes;
    private final int minFolderWidth;
    private final int minFolderHeight;
    private final boolean closeFolderThenUnselect;
    private int folderWidth;
    private int folderHeight;
    private boolean needLayout;

    /**
     * The children are not made here: subclasses set what they need for that after this
     * constructor.
     */
    public ShapeWithFolder(Shape parent, Point point, String description, byte[] imageBytes, int widthImg, int heightImg, String text,
                           TextPosition textPosition, Object userObject, int folderWidth, int folderHeight, boolean expanded,
                           boolean closeFolderThenUnselect)
    {
        super(parent, point, description, imageBytes, widthImg, heightImg, text, textPosition, userObject);
        this.shapes = new CopyOnWriteArrayList<>();
        this.minFolderWidth = folderWidth;
        this.minFolderHeight = folderHeight;
        this.folderWidth = folderWidth;
        this.folderHeight = folderHeight;
        this.expanded = expanded;
        this.closeFolderThenUnselect = closeFolderThenUnselect;
        this.needLayout = true;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    /**
     * Opening makes the children unless there are some already; closing drops them.
     */
    public void setExpanded(boolean expanded)
    {
        if (expanded && shapes.isEmpty())
        {
            updateShapes();
        }
        if (!expanded)
        {
            shapes.clear();
        }
        this.expanded = expanded;
        needLayout = true;
    }

    /**
     * The live list of children.
     */
    public List<Shape> getShapes()
    {
        return shapes;
    }

    /**
     * Appends the children.
     */
    protected abstract void updateShapes();

    /**
     * Where the folder box starts: under the icon.
     */
    private Point getFolderPosition()
    {
        return new Point(getPosition().x + widthImg / 2,
                getPosition().y + heightImg + (textPosition == TextPosition.BOTTOM ? textHeight : 0) + PADDING);
    }

    /**
     * Places the children one under another in the folder box and sizes the box to hold them.
     */
    protected void updateShapesDimensions(Graphics2D g)
    {
        Point folder = getFolderPosition();
        int y = folder.y + PADDING;
        int width = minFolderWidth;
        for (Shape s : shapes)
        {
            if (s instanceof ShapeWithImageAndText)
            {
                ((ShapeWithImageAndText) s).setText(g, ((ShapeWithImageAndText) s).getCurrentText());
            }
            Point position = s.getPosition();
            s.translate(folder.x + PADDING - position.x, y - position.y);
            if (s instanceof ShapeWithFolder && ((ShapeWithFolder) s).expanded)
            {
                ((ShapeWithFolder) s).updateShapesDimensions(g);
            }
            Point extent = extent(s);
            width = Math.max(width, extent.x - folder.x + PADDING);
            y = extent.y + PADDING;
        }
        folderWidth = width;
        folderHeight = Math.max(minFolderHeight, y - folder.y);
        needLayout = false;
    }

    /**
     * The far corner of what a child takes: its icon, its label and, opened, its folder.
     */
    private static Point extent(Shape s)
    {
        Point position = s.getPosition();
        Point size = s.getSize();
        int x = position.x + size.x;
        int y = position.y + size.y;
        if (s instanceof ShapeWithImageAndText)
        {
            ShapeWithImageAndText i = (ShapeWithImageAndText) s;
            x = i.textPosition == TextPosition.RIGHT ? x + 5 + i.textWidth : Math.max(x, position.x + i.textWidth);
            y = i.textPosition == TextPosition.RIGHT ? Math.max(y, position.y + i.textHeight) : y + i.textHeight;
        }
        if (s instanceof ShapeWithFolder && ((ShapeWithFolder) s).expanded)
        {
            ShapeWithFolder f = (ShapeWithFolder) s;
            Point folder = f.getFolderPosition();
            x = Math.max(x, folder.x + f.folderWidth);
            y = Math.max(y, folder.y + f.folderHeight);
        }
        return new Point(x, y);
    }

    @Override
    public void drawShape(Graphics2D g)
    {
        super.drawShape(g);
        if (expanded)
        {
            if (needLayout)
            {
                updateShapesDimensions(g);
            }
            Point folder = getFolderPosition();
            g.setColor(color);
            g.drawRect(folder.x, folder.y, folderWidth, folderHeight);
            for (Shape s : shapes)
            {
                s.draw(g, false);
            }
        }
    }

    private boolean includesFolder(Point p)
    {
        return expanded && isInRect(getFolderPosition(), folderWidth, folderHeight, 0, p);
    }

    @Override
    public boolean includes(Point p)
    {
        return super.includes(p) || includesFolder(p);
    }

    @Override
    public List<Shape> getShapeAt(Point p)
    {
        if (super.includes(p))
        {
            return new ArrayList<>(List.of(this));
        }
        if (includesFolder(p))
        {
            for (Shape s : shapes)
            {
                List<Shape> path = s.getShapeAt(p);
                if (path != null)
                {
                    path.add(0, this);
                    return path;
                }
            }
            return new ArrayList<>(List.of(this));
        }
        return null;
    }

    /**
     * Searches the children too, even while closed.
     */
    @Override
    public List<Shape> getShapeAt(Object userObject)
    {
        List<Shape> own = super.getShapeAt(userObject);
        if (own != null)
        {
            return own;
        }
        for (Shape s : shapes)
        {
            List<Shape> path = s.getShapeAt(userObject);
            if (path != null)
            {
                path.add(0, this);
                return path;
            }
        }
        return null;
    }

    @Override
    protected void translate(int dx, int dy)
    {
        super.translate(dx, dy);
        shapes.forEach(s -> s.translate(dx, dy));
    }

    @Override
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        if (!selected && closeFolderThenUnselect && expanded)
        {
            setExpanded(false);
        }
    }
}
