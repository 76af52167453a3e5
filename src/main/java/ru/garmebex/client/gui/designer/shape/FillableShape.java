/*
 * Switches a closed figure between two drawing modes: drawShapeBody calls drawFilled or
 * drawNonFilled according to the filled flag, and subclasses supply both.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * A closed figure, drawn filled or as an outline, with a text over it.
 */
public abstract class FillableShape extends ShapeWithText
{
    /**
     * False by default, so a new figure draws as an outline until setFilled(true) is called.
     */
    protected boolean filled;

    public FillableShape(Shape parent, Point position, String description, String text)
    {
        super(parent, position, description, text);
    }

    public boolean getFilled()
    {
        return filled;
    }

    public void setFilled(boolean filled)
    {
        this.filled = filled;
    }

    @Override
    public void drawShapeBody(Graphics2D g)
    {
        if (filled)
        {
            drawFilled(g);
        }
        else
        {
            drawNonFilled(g);
        }
    }

    public abstract void drawFilled(Graphics2D g);

    public abstract void drawNonFilled(Graphics2D g);
}
