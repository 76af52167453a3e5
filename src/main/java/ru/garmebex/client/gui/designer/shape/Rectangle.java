/*
 * Draws an axis-aligned box between the figure's two points, filled or outlined, and converts it
 * to and from its transfer object. The optional fill colour is used only for the filled body, and
 * a figure read from a transfer object gets no parent figure.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Map;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.graphics.RectangleShapeDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;

/**
 * Rectangle spanned by the position and size, drawn filled or outlined.
 */
public class Rectangle extends FillableShape {
    // Цвет заливки; null - цвет линии
    private final Color fillColor;

    public Rectangle(Shape parent, Point point, String description, boolean filled, String text, Color fillColor) {
        super(parent, point, description, text);
        // The filled flag is inherited, so it can only be set once the superclass constructor has
        // run.
        this.filled = filled;
        this.fillColor = fillColor;
    }

    public Rectangle(RectangleShapeDTO shapeDTO, Map<Long, ShapeDTO> map) {
        this(null,
                GuiUtils.getAbsolutePosition(shapeDTO.getPoint(), shapeDTO.getParentId(), map),
                shapeDTO.getDescription(),
                shapeDTO.getFilled(),
                shapeDTO.getText(),
                shapeDTO.getFillColor());
        Point position = getPosition();
        // The second point is the corner opposite the position, e.g. position (10,20) and size
        // (30,40) give (40,60).
        setPoint2(new Point(position.x + shapeDTO.getSize().x, position.y + shapeDTO.getSize().y));
        setStrokeWidth(shapeDTO.getStrokeWidth());
        setColor(shapeDTO.getColor());
        setShapeId(shapeDTO.getId());
        setShapeName(shapeDTO.getName());
    }

    @Override
    public void drawFilled(Graphics2D g) {
        if (fillColor != null) {
            g.setColor(fillColor);
        }
        // Fills with the fill colour when one is set, otherwise with whatever colour the graphics
        // already holds.
        g.fillRect(getPosition().x, getPosition().y, getSize().x, getSize().y);
        // Puts the line colour back so drawing later in the same pass does not pick up the fill
        // colour.
        g.setColor(color);
    }

    @Override
    public void drawNonFilled(Graphics2D g) {
        g.drawRect(getPosition().x, getPosition().y, getSize().x, getSize().y);
    }

    @Override
    public String toString() {
        return "rect;" + super.toString();
    }

    @Override
    public ShapeDTO build() {
        return new RectangleShapeDTO(shapeId,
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
                getFilled(),
                fillColor);
    }
}
