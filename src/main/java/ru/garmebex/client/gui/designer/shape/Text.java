/*
 * Shows a free text in its own font; each draw measures the text and resizes the box around it,
 * keeping the top left corner, so no resize handles are offered. It converts to and from its
 * transfer object, which also carries the font size.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Map;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;
import ru.garmebex.remote.api.dto.graphics.TextShapeDTO;

/**
 * A free text whose box follows the text. An empty text shows its box, so it can be found.
 */
public class Text extends ShapeWithText {
    // Минимальная сторона прямоугольника
    private static final int MIN_SIDE_SIZE = 15;

    public Text(Shape parent, Point point, String description, int fontSize) {
        super(parent, point, description, "");
        setFontSize(fontSize);
        // Until the first draw measures the text, the box is the minimal square, 15 by 15.
        setSize(MIN_SIDE_SIZE, MIN_SIDE_SIZE);
        // The size always follows the text.
        resizeAreaLength = 0;
    }

    public Text(TextShapeDTO shapeDTO, Map<Long, ShapeDTO> map) {
        this(null,
                GuiUtils.getAbsolutePosition(shapeDTO.getPoint(), shapeDTO.getParentId(), map),
                shapeDTO.getDescription(),
                shapeDTO.getFontSize());
        // No size is read from the transfer object: the next draw sets it from the text.
        setText(shapeDTO.getText());
        setStrokeWidth(shapeDTO.getStrokeWidth());
        setColor(shapeDTO.getColor());
        setShapeId(shapeDTO.getId());
        setShapeName(shapeDTO.getName());
    }

    public int getFontSize() {
        return font.getSize();
    }

    /**
     * A size of 0 or less throws IllegalArgumentException.
     */
    public void setFontSize(int fontSize) {
        if (fontSize <= 0) {
            throw new IllegalArgumentException("font size " + fontSize);
        }
        // A null family name gives Java's default logical font.
        font = new Font(null, Font.PLAIN, fontSize);
    }

    @Override
    public void drawShape(Graphics2D g) {
        Font old = g.getFont();
        g.setFont(font);
        // The text is measured with the figure's font, which is then taken off the graphics again;
        // an empty or null text counts as 0 by 0.
        Point size = text == null || text.isEmpty() ? new Point(0, 0) : GuiUtils.getStringSize(g, text);
        g.setFont(old);
        // Adds a 3 pixel margin on each side and keeps at least 15: a 40 by 12 text gives a 46 by
        // 18 box, a 5 by 5 one 15 by 15.
        setSize(Math.max(MIN_SIDE_SIZE, size.x + 6), Math.max(MIN_SIDE_SIZE, size.y + 6));
        // The text takes the line colour.
        textColor = color;
        super.drawShape(g);
    }

    @Override
    public void drawShapeBody(Graphics2D g) {
        if (text == null || text.isEmpty()) {
            g.drawRect(getPosition().x, getPosition().y, getSize().x, getSize().y);
        }
    }

    @Override
    public String toString() {
        return "text;" + super.toString();
    }

    @Override
    public ShapeDTO build() {
        return new TextShapeDTO(shapeId,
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
                getFontSize());
    }
}
