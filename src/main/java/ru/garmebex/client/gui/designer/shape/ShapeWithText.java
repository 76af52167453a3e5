/*
 * Provides a shape whose subclasses draw the body while this class centres an optional text label
 * over it in its own font and colour. drawShape calls drawShapeBody first, then the label, so the
 * text always paints on top of the body.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import ru.garmebex.client.gui.utils.GuiUtils;

public abstract class ShapeWithText extends Shape
{
    protected String text;
    protected Font font;
    protected Color textColor;

    public ShapeWithText(Shape parent, Point position, String description, String text)
    {
        super(parent, position, description);
        this.text = text;
        this.font = new Font(null, Font.PLAIN, 12);
        this.textColor = Color.BLACK;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    @Override
    public void drawShape(Graphics2D g)
    {
        drawShapeBody(g);
        if(text == null)
            return;
        // Centres the string on the shape: at position (10,10) with size 100x40, a 30x12 string
        // starts at (60-15, 30-6-2) = (45,22); the extra 2 pixels lift it.
        Point center = new Point(this.getPosition().x + this.getSize().x / 2, this.getPosition().y + this.getSize().y / 2);
        Font old = g.getFont();
        g.setFont(font);
        Point size = GuiUtils.getStringSize(g, text);
        center.x -= size.x / 2;
        center.y -= size.y / 2;
        center.y -= 2;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Color oldColor = g.getColor();
        g.setColor(textColor);
        GuiUtils.drawString(g, text, center.x, center.y);
        // Restores the caller's font and colour so later drawing is unaffected.
        g.setFont(old);
        g.setColor(oldColor);
    }

    public abstract void drawShapeBody(Graphics2D g);

    @Override
    public String toString()
    {
        return super.toString()+";"+(text != null ? text : "");
    }
}
