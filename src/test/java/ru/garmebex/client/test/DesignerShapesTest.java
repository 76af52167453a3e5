/*
 * Builds the designer's figures and canvas directly, without a window, and checks their geometry
 * through what the tests assert. span sets a figure's second corner, so each figure runs from the
 * point given to its constructor to the point given to span. Canvas figures are added with a layer
 * number; the canvas's change callback does nothing here.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.garmebex.client.gui.designer.Canvas;
import ru.garmebex.client.gui.designer.shape.Container;
import ru.garmebex.client.gui.designer.shape.Line;
import ru.garmebex.client.gui.designer.shape.Rectangle;
import ru.garmebex.client.gui.designer.shape.Shape;
import ru.garmebex.client.gui.designer.shape.Text;
import ru.garmebex.remote.api.dto.ContainerDTO;

/**
 * The rules of the designer's figures: where they are hit, how their handles resize them and how a
 * line's end keeps to the figure it was dropped on.
 */
class DesignerShapesTest {

    /**
     * Returns the same figure with its own type, so a figure can be made and spanned in one
     * expression.
     */
    static <T extends Shape> T span(T shape, int x, int y) {
        shape.setPoint2(new Point(x, y));
        return shape;
    }

    @Test
    void aFigureIsHitInItsBoxALineNearItAndTheCanvasGivesTheTopOne() {
        final Rectangle rectangle = span(new Rectangle(null, new Point(10, 10), "", false, null, null), 60, 40);
        // The rectangle runs from (10,10) to (60,40); a point two past the corner still counts as
        // a hit, but one three past it does not.
        assertTrue(rectangle.includes(new Point(62, 42)));
        assertFalse(rectangle.includes(new Point(63, 40)));
        final Line line = span(new Line(null, new Point(0, 0), "", null), 100, 0);
        // The horizontal line from (0,0) to (100,0) is hit four points off its path but not five.
        assertTrue(line.includes(new Point(50, 4)));
        assertFalse(line.includes(new Point(50, 5)));
        final Canvas canvas = new Canvas(new Dimension(100, 100), b -> { });
        final Container container = new Container(null, new Point(20, 20), "", null, new ContainerDTO(null, "c"));
        // The container is added at layer 1 and the rectangle at layer 0, and both cover (30,30).
        canvas.addShape(1, container);
        canvas.addShape(0, rectangle);
        assertEquals(List.of(container), canvas.getShapeAt(new Point(30, 30), null));
        // With the container passed as the second argument, the hit at the same point yields the
        // rectangle instead.
        assertEquals(List.of(rectangle), canvas.getShapeAt(new Point(30, 30), container));
    }

    @Test
    void aSelectedFiguresHandleResizesItAgainstTheOppositeCorner() {
        final Rectangle rectangle = span(new Rectangle(null, new Point(10, 10), "", false, null, null), 60, 40);
        // An unselected figure reports no handle, 0.
        assertEquals(0, rectangle.includesInResizeArea(new Point(60, 40)));
        rectangle.setSelected(true);
        assertEquals(3, rectangle.includesInResizeArea(new Point(64, 44)));
        // Handle 3 is the bottom-right one: dragging it to (80,70) keeps the position (10,10) and
        // gives size 70 by 60.
        assertTrue(rectangle.resize(3, new Point(80, 70)));
        assertEquals(List.of(new Point(10, 10), new Point(70, 60)), List.of(rectangle.getPosition(), rectangle.getSize()));
        // Handle 1 is dragged to (100,90), past the opposite corner (80,70); the box is rebuilt
        // from that corner, giving position (80,70) and size 20 by 20.
        rectangle.resize(1, new Point(100, 90));
        assertEquals(List.of(new Point(80, 70), new Point(20, 20)), List.of(rectangle.getPosition(), rectangle.getSize()));

        final Container container = new Container(null, new Point(0, 0), "", null, new ContainerDTO(null, "c"));
        container.setSelected(true);
        // The container's handle is looked up at (25,25), and the drag sets its image size to 40
        // by 30.
        container.resize(container.includesInResizeArea(new Point(25, 25)), new Point(40, 30));
        assertEquals(List.of(40, 30), List.of(container.getWidthImg(), container.getHeightImg()));

        final Line line = span(new Line(null, new Point(0, 0), "", null), 100, 0);
        line.setSelected(true);
        // Handle 2 of a line is its second end, found near (100,0).
        assertEquals(2, line.includesInResizeArea(new Point(98, 3)));
        line.resize(2, new Point(50, 50));
        assertEquals(new Point(50, 50), line.getPoint2());

        final Text text = new Text(null, new Point(0, 0), "", 12);
        text.setSelected(true);
        // A text has no handle even when selected.
        assertEquals(0, text.includesInResizeArea(new Point(15, 15)));
    }

    @Test
    void aLineEndDroppedOnAFigureKeepsToItsSide() {
        final Canvas canvas = new Canvas(new Dimension(100, 100), b -> { });
        final Rectangle rectangle = span(new Rectangle(null, new Point(0, 0), "", false, null, null), 40, 40);
        canvas.addShape(0, rectangle);
        // The line starts at (20,20), inside the 40 by 40 rectangle, and goes to (100,20).
        final Line line = span(new Line(null, new Point(20, 20), "", null), 100, 20);
        canvas.addShape(0, line);
        // Once on the canvas, the line's first end moves to the rectangle's right side on its row,
        // (40,20).
        assertEquals(new Point(40, 20), line.getPoint1());
        rectangle.move(10, 5, List.of(rectangle));
        // The end is checked again only after a draw, which is done here on a 1 by 1 image.
        line.draw(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), false);
        // The rectangle moved by (10,5), so the end follows to (50,25).
        assertEquals(new Point(50, 25), line.getPoint1());
    }
}
