/*
 * Swing drawing surface for a shape editor that keeps shapes in numbered layers, paints them in
 * layer order and tracks a selection list plus a rubber-band rectangle. Callers add shapes to a
 * layer, and getShapes flattens all layers into a fresh list, which hit tests, painting and size
 * calculation then iterate. Setters for color, fill, font size and arrows change the stored
 * default and also the last shape in the selection, then flag the canvas for saving. setNeedSave
 * reports each new flag through the consumer given at construction, and the zoom factor scales
 * both the preferred size and painting.
 */
package ru.garmebex.client.gui.designer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.garmebex.client.gui.designer.shape.FillableShape;
import ru.garmebex.client.gui.designer.shape.Line;
import ru.garmebex.client.gui.designer.shape.Shape;
import ru.garmebex.client.gui.designer.shape.ShapeWithFolder;
import ru.garmebex.client.gui.designer.shape.Text;

/*
Холст
 */
public class Canvas extends JPanel {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Drawing tool kinds; the canvas only stores the current one, which starts as SELECT.
     */
    public enum ToolType {
        SELECT, CIRCLE, LINE, LINE_ARROW, RECTANGLE, TEXT, CONTAINER, CONFIGURATION, APPLICATION, RHOMBUS, FILE
    }

    // уровни фигур
    private final List<List<Shape>> shapes;
    // тип выбранного инструмета
    private ToolType toolType;
    // текущий цвет линии
    private Color color;
    // список выделенных элементов
    private final List<Shape> selection;
    // заливка для закрытых фигур
    private boolean fill;
    // размер шрифта
    private int fontSize;

    /**
     * Margin subtracted from the scroll pane size when repaint computes the base canvas size.
     */
    private int offset = 10;
    /**
     * Kept between 0.2 and 5 by setZoomFactor.
     */
    private double zoomFactor = 1;
    /**
     * Painting applies the zoom only while this is non-null; setZoomFactor is what assigns it.
     */
    private Point lastPos;

    /**
     * Written directly by the property setters and through setNeedSave; only setNeedSave notifies
     * funcNeedChange.
     */
    private volatile boolean needSave;

    // если данные привязаны к контейнеру, то его id
    private volatile Long containerId;

    /**
     * Passed to every Shape.draw call and takes effect on the next paint.
     */
    private boolean needDrawLinkedArea;

    /**
     * Receives every value given to setNeedSave, including false from clearShapes.
     */
    private final Consumer<Boolean> funcNeedChange;

    /**
     * The outer layer list is a CopyOnWriteArrayList, so it can be iterated while layers are
     * added, but each layer is a plain ArrayList created on demand.
     */
    public Canvas(Dimension size, Consumer<Boolean> funcNeedChange) {
        // функция вызываемая при изменении холста
        this.funcNeedChange = funcNeedChange;
        toolType = ToolType.SELECT;
        color = Color.BLACK;
        fontSize = 12;
        shapes = new CopyOnWriteArrayList<>();
        setPreferredSize(size);
        setBorder(null);
        setBackground(Color.WHITE);
        selection = new ArrayList<>();
        fill = false;
        needSave = false;
        containerId = null;
        needDrawLinkedArea = false;
        pointSelection1 = null;
        pointSelection2 = null;
    }

    public ToolType getToolType() {
        return toolType;
    }

    public void setToolType(ToolType toolType) {
        this.toolType = toolType;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Changes the default color and recolors only the last shape in the selection; with three
     * shapes selected, only the third changes. needSave is set directly here, so funcNeedChange is
     * not told.
     */
    public void setColor(Color color) {
        this.color = color;
        if (!getSelection().isEmpty()) {
            // последняя добавленная фигура
            getSelection().get(getSelection().size() - 1).setColor(color);
            needSave = true;
            repaint();
        }
    }

    public boolean getFill() {
        return fill;
    }

    /**
     * The flag reaches the shape only when the last selected shape is a FillableShape; otherwise
     * only the default changes and nothing is flagged for saving.
     */
    public void setFill(boolean fill) {
        this.fill = fill;
        if (!getSelection().isEmpty()) {
            // последняя добавленная фигура
            Shape shape = getSelection().get(getSelection().size() - 1);
            if (shape instanceof FillableShape) {
                ((FillableShape) shape).setFilled(fill);
                needSave = true;
                repaint();
            }
        }
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Applies the size only when the last selected shape is Text; other shapes keep their size and
     * the canvas is not flagged.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        if (!getSelection().isEmpty()) {
            // последняя добавленная фигура
            Shape shape = getSelection().get(getSelection().size() - 1);
            if (shape instanceof Text) {
                ((Text) shape).setFontSize(fontSize);
                needSave = true;
                repaint();
            }
        }
    }

    /**
     * An id of 0 sets the first arrow and 1 the second; any other id changes no arrow, yet still
     * flags saving and repaints when the last selected shape is a Line.
     */
    public void setLineArrow(int id, boolean show) {
        if (!getSelection().isEmpty()) {
            // последняя добавленная фигура
            Shape shape = getSelection().get(getSelection().size() - 1);
            if (shape instanceof Line) {
                if (id == 0) {
                    ((Line) shape).setShowArrow1(show);
                } else if (id == 1) {
                    ((Line) shape).setShowArrow2(show);
                }
                needSave = true;
                repaint();
            }
        }
    }

    public void setNeedDrawLinkedArea(boolean needDrawLinkedArea) {
        this.needDrawLinkedArea = needDrawLinkedArea;
    }

    /**
     * Recomputes the preferred size before repainting. The base is the scroll pane's current size,
     * or its preferred size while that is zero, minus offset. Any shape whose right or bottom edge
     * passes the running value pushes it to that edge plus 100. For example, an 800x600 viewport
     * gives 790x590, and a shape at x 700 with width 150 raises the width to 950; at zoom 2 the
     * preferred width becomes 1900.
     */
    @Override
    public void repaint() {
        // определяем размеры холста
        int width = 0;
        int height = 0;
        if (getParent() != null && getParent().getParent() instanceof JScrollPane) {
            Container parent = getParent().getParent();
            width = (int) (parent.getSize().getWidth() > 0 ? parent.getSize().getWidth() : getParent().getParent().getPreferredSize().getWidth()) - offset;
            height = (int) (parent.getSize().getHeight() > 0 ? parent.getSize().getHeight() : getParent().getParent().getPreferredSize().getHeight()) - offset;
        }
        // JComponent.setUI calls repaint while the JPanel constructor runs, before shapes is
        // assigned, so it can be null here.
        if (shapes != null) {
            for (Shape s : getShapes()) {
                int x = s.getPosition().x + s.getSize().x;
                int y = s.getPosition().y + s.getSize().y;
                if (x > width) {
                    width = x + 100;
                }
                if (y > height) {
                    height = y + 100;
                }
            }
        }
        // revalidate after the size change lets the enclosing scroll pane update its scroll bars.
        setPreferredSize(new Dimension((int) (width * zoomFactor), (int) (height * zoomFactor)));

        super.repaint();
        revalidate();
    }

    /**
     * Shapes are drawn in flattened order, so later layers and later entries within a layer are
     * painted over earlier ones; an exception from one shape is logged and the remaining shapes
     * are still drawn.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        if (lastPos != null) {
            g2.translate(0, 0);
            g2.scale(zoomFactor, zoomFactor);
            g2.translate(0, 0);
        }
        for (Shape s : getShapes()) {
            try {
                s.draw(g, needDrawLinkedArea);
            } catch (Exception e) {
                logger.warn("error", e);
            }
        }
        // The dashed cyan rubber band appears only while nothing is selected and both corners are
        // set. Using min and abs handles a drag in any direction. The previous stroke and color
        // are restored afterwards.
        if (getSelection().isEmpty() && pointSelection1 != null && pointSelection2 != null) {
            Stroke stroke = g2.getStroke();
            Color color = g.getColor();
            g.setColor(Color.CYAN);
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER,
                    6f, new float[]{6f}, 0f));
            g.drawRect(Math.min(pointSelection1.x, pointSelection2.x), Math.min(pointSelection1.y, pointSelection2.y),
                    Math.abs(pointSelection1.x - pointSelection2.x), Math.abs(pointSelection1.y - pointSelection2.y));
            g2.setStroke(stroke);
            g.setColor(color);

        }
    }

    ////////////// ВЫДЕЛЕНИЕ //////////////////
    private Point pointSelection1;
    private Point pointSelection2;

    /**
     * A drag starts a rubber band only when the selection is empty; otherwise both corners stay
     * null, so the later move and end calls do nothing.
     */
    public void startSelection(Point point) {
        pointSelection1 = null;
        pointSelection2 = null;
        if (getSelection().isEmpty()) {
            pointSelection1 = point;
        }
    }

    public void moveSelection(Point point) {
        if (getSelection().isEmpty() && pointSelection1 != null) {
            pointSelection2 = point;
        }
    }

    /**
     * Selects each shape whose two points both lie inside the rectangle, passing a tolerance of 1
     * to Shape.isInRect, and returns true if anything ended up selected. Both corners are cleared
     * whatever the outcome.
     */
    public boolean endSelection(Point point) {
        moveSelection(point);
        boolean result = false;
        if (getSelection().isEmpty() && pointSelection1 != null && pointSelection2 != null) {
            Point position = new Point(Math.min(pointSelection1.x, pointSelection2.x),
                    Math.min(pointSelection1.y, pointSelection2.y));
            Point size = new Point(Math.abs(pointSelection1.x - pointSelection2.x),
                    Math.abs(pointSelection1.y - pointSelection2.y));
            getShapes().stream()
                    .filter(s -> Shape.isInRect(position, size.x, size.y, 1, s.getPoint1())
                            && Shape.isInRect(position, size.x, size.y, 1, s.getPoint2()))
                    .forEach(s -> {
                        getSelection().add(s);
                        s.setSelected(true);
                    });
            result = !getSelection().isEmpty();
        }
        pointSelection1 = null;
        pointSelection2 = null;
        return result;
    }
    /////////////////////////////////////////////////


    public BufferedImage getImage() {
        // Renders at the current preferred size, which repaint has already scaled by zoom, into an
        // RGB image; a zero width or height makes the BufferedImage constructor throw.
        BufferedImage bi = new BufferedImage(getPreferredSize().width, getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.createGraphics();
        print(g);
        g.dispose();
        return bi;
    }

    /**
     * Walks the flattened list from its end so the topmost shape wins, skipping the shape passed
     * in. It returns the first non-null list a shape reports for the point, or null if none does.
     */
    public List<Shape> getShapeAt(Point p, Shape shape) {
        List<Shape> shapes = getShapes();
        // проверка с конца, чтобы проверять в начале элементы вышестоящего слоя
        for (int index = shapes.size() - 1; index >= 0; index--) {
            Shape shapeTmp = shapes.get(index);
            if (!shapeTmp.equals(shape)) {
                List<Shape> shapeSelected = shapeTmp.getShapeAt(p);
                if (shapeSelected != null) {
                    return shapeSelected;
                }
            }
        }
        return null;
    }

    /**
     * Unlike getShapeAt, collects the matches of every shape into a set, so duplicates are dropped
     * and the result does not follow layer order.
     */
    public List<Shape> getAllShapesAt(Point p) {
        List<Shape> shapes = getShapes();
        // проверка с конца, чтобы проверять в начале элементы вышестоящего слоя
        Set<Shape> shapesSelected = new HashSet<>();
        for (int index = shapes.size() - 1; index >= 0; index--) {
            Shape shapeTmp = shapes.get(index);
            List<Shape> shapeSelected = shapeTmp.getShapeAt(p);
            if (shapeSelected != null) {
                shapesSelected.addAll(shapeSelected);
            }
        }
        return new ArrayList<>(shapesSelected);
    }

    /**
     * Same topmost-first search as the point version, but matching on the object stored in a
     * shape's node and excluding no shape.
     */
    private List<Shape> getShapeAt(Object userObject) {
        List<Shape> shapes = getShapes();
        // проверка с конца, чтобы проверять в начале элементы вышестоящего слоя
        for (int index = shapes.size() - 1; index >= 0; index--) {
            List<Shape> shapeSelected = shapes.get(index).getShapeAt(userObject);
            if (shapeSelected != null) {
                return shapeSelected;
            }
        }
        return null;
    }

    /*
    p            - координаты нажатия
    newSelection - нужно ли убирать предыдущее выделение
    shape        - элемент в который происходит попадание
    userObject   - объект, помещаемый в узел с фигурой
     */
    public void select(Point p, boolean newSelection, Shape shape, Object userObject) {
        List<Shape> oldSelectionForRemove = new LinkedList<>();
        if (newSelection && !getSelection().isEmpty()) {
            // очищаем предыдущее выделение
            oldSelectionForRemove.addAll(getSelection());
            getSelection().clear();
        }
        List<Shape> shapeSelected = shape != null ? List.of(shape)
                : p != null ? getShapeAt(p, null) : userObject != null ? getShapeAt(userObject) : null;
        // When the previous selection was a single Line that still contains p, that line is kept
        // as the candidate instead of whatever the hit test returned beneath it.
        if (p != null && oldSelectionForRemove.size() == 1 && oldSelectionForRemove.get(0) instanceof Line
                && oldSelectionForRemove.get(0).includes(p)) {
            // для линий выбираем предыдущую
            shapeSelected = new ArrayList<>(oldSelectionForRemove);
            oldSelectionForRemove.clear();
        }
        if (shapeSelected != null) {
            List<Shape> shapeSelectedTmp = shapeSelected;
            List<Shape> shapes = getShapes();
            shapeSelected.stream()
                    .filter(s -> !getSelection().contains(s))
                    .map(s -> shapes.stream().filter(s2 -> s2.equals(s)).findAny().orElse(s))
                    .forEach(s -> {
                        s.setSelected(true);
                        getSelection().add(s);
                        if (shapeSelectedTmp.size() > 1 && s instanceof ShapeWithFolder) {
                            ((ShapeWithFolder) s).setExpanded(true);
                        }
                    });
        }
        // Deselection runs last, so a shape that was in both the old and the new selection keeps
        // its selected flag.
        oldSelectionForRemove.stream().filter(s -> !getSelection().contains(s)).forEach(s -> s.setSelected(false));
    }

    // очистка выборки
    public void clearSelection() {
        getSelection().forEach(s -> s.setSelected(false));
        getSelection().clear();
    }

    public void updateShapes(Shape shape) {
        // Lets the shape resolve its links against all current shapes; null means no shape is
        // being removed.
        shape.updateLinks(getShapes(), null);
    }

    public List<Shape> getShapes() {
        // Builds a new flat list on each call, layer 0 first; adding to or removing from it leaves
        // the layers unchanged, though the shapes themselves are shared.
        return shapes.stream().flatMap(List::stream).collect(Collectors.toList());
    }

    // получить фигуры определенного слоя
    public List<Shape> getShapes(int id) {
        // Grows the layer list up to id, so asking for layer 3 on an empty canvas creates layers 0
        // to 3. The live layer is returned, so edits to it change the canvas without flagging it
        // for saving.
        while (shapes.size() <= id) {
            shapes.add(new ArrayList<>());
        }
        return shapes.get(id);
    }

    /**
     * Removes the shape from the first layer that holds it and from the selection, and flags
     * saving only if it was found. The link update for the remaining shapes runs either way.
     */
    public void removeShape(Shape s) {
        for (List<Shape> lst : shapes) {
            if (lst.contains(s)) {
                lst.remove(s);
                getSelection().remove(s);
                setNeedSave(true);
                break;
            }
        }

        // проверяем ссылку на удаленную фигуру в других фигурах
        List<Shape> shapes = getShapes();
        shapes.forEach(s2 -> s2.updateLinks(shapes, List.of(s)));
    }

    /**
     * If an equal shape already exists in the layer, the stored instance is kept and returned
     * instead of the argument, so callers should use the return value. In both cases the canvas is
     * flagged for saving and the shape's links are refreshed.
     */
    public Shape addShape(int listId, Shape s) {
        while (shapes.size() <= listId) {
            shapes.add(new ArrayList<>());
        }

        if (!shapes.get(listId).contains(s)) {
            shapes.get(listId).add(s);
        } else {
            int indexOf = shapes.get(listId).indexOf(s);
            if (indexOf > -1) {
                s = shapes.get(listId).get(indexOf);
            }
        }
        setNeedSave(true);
        updateShapes(s);
        return s;
    }

    public void clearShapes() {
        // Removes all layers, resets zoom to 1 while keeping lastPos, reports no unsaved changes
        // and detaches the canvas from any container.
        shapes.clear();
        setZoomFactor(1, lastPos);
        setNeedSave(false);
        containerId = null;
    }

    private void toStartPosition(Shape s) {
        for (List<Shape> lst : shapes) {
            if (lst.contains(s)) {
                lst.remove(s);
                // помещаем фигуру вначало
                lst.add(0, s);
                break;
            }
        }
    }

    private void toLastPosition(Shape s) {
        for (List<Shape> lst : shapes) {
            if (lst.contains(s)) {
                lst.remove(s);
                // помещаем фигуру в конец
                lst.add(s);
                break;
            }
        }
    }

    // поочередная смена положения фигуры: в начало или в конец слоя
    public void toStartLastPositionToggler(Shape s) {
        // If the shape is first in its layer it moves to the end, otherwise to the front, so it is
        // painted over or under the rest of that layer; the canvas is not flagged for saving.
        for (List<Shape> lst : shapes) {
            if (lst.contains(s)) {
                if (lst.get(0).equals(s)) {
                    lst.remove(s);
                    // помещаем фигуру в конец
                    lst.add(s);
                } else {
                    lst.remove(s);
                    // помещаем фигуру вначало
                    lst.add(0, s);
                }
                break;
            }
        }
    }

    public List<Shape> getSelection() {
        return selection;
    }

    public double getZoomFactor() {
        return zoomFactor;
    }

    public void setZoomFactor(double zoomFactor, Point lastPos) {
        // Clamps to the range 0.2 to 5, so 7 becomes 5 and 0.1 becomes 0.2. It does not repaint,
        // so the preferred size only follows after the next repaint call.
        this.zoomFactor = zoomFactor;
        if (this.zoomFactor > 5) {
            this.zoomFactor = 5;
        }
        if (this.zoomFactor < 0.2) {
            this.zoomFactor = 0.2;
        }
        this.lastPos = lastPos;
    }

    public boolean isNeedSave() {
        return needSave;
    }

    public void setNeedSave(boolean needSave) {
        // Notifies the consumer on every call, even when the flag does not change.
        this.needSave = needSave;
        funcNeedChange.accept(needSave);
    }

    public Long getContainerId() {
        return containerId;
    }

    public void setContainerId(Long containerId) {
        // Only assigns the id and leaves needSave unchanged.
        this.containerId = containerId;
    }

}
