/*
 * Draws an oval inside the box that runs from its position over its size, either filled or as an
 * outline, depending on the fill flag inherited from FillableShape. A new circle starts from a
 * single point, and its second point is moved while the mouse drags. A loaded circle rebuilds that
 * second point from the saved size, and build() writes it back to a DTO with its text and fill.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Map;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.graphics.CircleShapeDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;

public class Circle extends FillableShape {

    public Circle(Shape parent, Point point, String description, boolean filled, String text) {
        super(parent, point, description, text);
        this.filled = filled;
    }

    public Circle(CircleShapeDTO shapeDTO, Map<Long, ShapeDTO> map) {
        this(null,
                GuiUtils.getAbsolutePosition(shapeDTO.getPoint(), shapeDTO.getParentId(), map),
                shapeDTO.getDescription(),
                shapeDTO.getFilled(),
                shapeDTO.getText());
        Point position = getPosition();
        // The second point is the position plus the saved size, for example position (10,20) and
        // size (30,40) give (40,60).
        setPoint2(new Point(position.x + shapeDTO.getSize().x, position.y + shapeDTO.getSize().y));
        setStrokeWidth(shapeDTO.getStrokeWidth());
        setColor(shapeDTO.getColor());
        setShapeId(shapeDTO.getId());
        setShapeName(shapeDTO.getName());
    }

    @Override
    public void drawFilled(Graphics2D g) {
        // Unequal width and height give an ellipse rather than a circle.
        g.fillOval(getPosition().x, getPosition().y, getSize().x, getSize().y);
    }

    @Override
    public void drawNonFilled(Graphics2D g) {
        g.drawOval(getPosition().x, getPosition().y, getSize().x, getSize().y);
    }

    @Override
    public String toString() {
        // The prefix marks the shape kind ahead of the superclass fields.
        return "circ;" + super.toString();
    }

    @Override
    public ShapeDTO build() {
        // The fill flag is saved so that a reloaded shape keeps its filled or outlined look.
        return new CircleShapeDTO(shapeId,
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
