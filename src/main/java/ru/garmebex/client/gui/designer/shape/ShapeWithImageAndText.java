/*
 * Models a diagram shape that draws an optional decoded image inside a rectangle, with a text
 * label beside or below it. The image bytes are decoded once, when they are set, and the image
 * size also sets the shape size through resize. Drawing re-measures the label on each paint, using
 * the shape's own font, so the label can change whenever the user object changes. Equality and
 * hashing use only the user object, so two shapes of the same class that hold equal user objects
 * count as the same.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;

import ru.garmebex.client.gui.utils.GuiUtils;

public abstract class ShapeWithImageAndText extends Shape
{
    /**
     * Image box size in pixels; the same value is passed to the base size by resize.
     */
    protected int widthImg;
    protected int heightImg;
    protected Image img;
    protected byte[] imageBytes;
    /**
     * Zero until setText has measured text with a Graphics2D; while it is zero, setText always
     * measures.
     */
    protected int textWidth;
    protected int textHeight;
    protected int fontHeight;
    protected Font font;
    protected String text;
    protected TextPosition textPosition;
    protected boolean drawRect;

    public enum TextPosition
    {
        RIGHT, BOTTOM
    }

    public ShapeWithImageAndText(Shape parent, Point position, String description, byte[] imageBytes, int widthImg, int heightImg, String text, TextPosition textPosition, Object userObject)
    {
        super(parent, position, description);
        this.widthImg = widthImg;
        this.heightImg = heightImg;
        this.font = new Font(null, Font.PLAIN, 12);
        textWidth = 0;
        fontHeight = font.getSize();
        // text must not be null here; a two-line label gives an initial textHeight of 12 * 2 = 24
        // until it is measured on the first draw.
        String[] lines = text.split("\n");
        this.textHeight = fontHeight * lines.length;
        this.text = text;
        this.textPosition = textPosition;
        this.userObject = userObject;
        this.strokeWidth = 1;

        // The image is decoded before resize, and drawRect is set last, so the frame is drawn by
        // default.
        setImageBytes(imageBytes);
        resize();
        drawRect = true;
    }

    public Image getImg()
    {
        return img;
    }

    public void setImg(Image img)
    {
        this.img = img;
    }

    public int getWidthImg()
    {
        return widthImg;
    }

    public void setWidthImg(int widthImg)
    {
        this.widthImg = widthImg;
        resize();
    }

    public int getHeightImg()
    {
        return heightImg;
    }

    public void setHeightImg(int heightImg)
    {
        this.heightImg = heightImg;
        resize();
    }

    public String getText()
    {
        return text;
    }

    public void setText(Graphics2D g, String text)
    {
        // Skips measuring when the text is unchanged and has already been measured once, so
        // repeated paints of the same label do not touch font metrics.
        if(textWidth != 0 && StringUtils.equals(text, this.text))
            return;
        this.text = text;
        Font old = g.getFont();
        g.setFont(font);
        Point size = GuiUtils.getStringSize(g, text);
        // The 8 pixels of padding make the stored width wider than the measured string.
        textWidth = size.x + 8;
        textHeight = size.y;
        fontHeight = g.getFontMetrics().getHeight();
        g.setFont(old);
        resize();
    }

    private void resize()
    {
        switch(textPosition)
        {
            case RIGHT -> super.setSize(widthImg, heightImg);
            case BOTTOM -> super.setSize(widthImg, heightImg);
        }
    }

    /**
     * Treats the requested size as the image box size, so external resizing and drawing stay in
     * step.
     */
    @Override
    public void setSize(int width, int height)
    {
        widthImg = width;
        heightImg = height;
        resize();
    }

    @Override
    public void drawShape(Graphics2D g)
    {
        g.setColor(color);
        if(drawRect)
            g.drawRect(this.getPosition().x, this.getPosition().y, widthImg, heightImg);
        if(img != null)
            g.drawImage(img, this.getPosition().x + (int)strokeWidth, this.getPosition().y + (int)strokeWidth, widthImg - (int)strokeWidth*2, heightImg - (int)strokeWidth*2, null);
        Font old = g.getFont();
        g.setFont(font);
        // Refreshes the label from the user object on every paint; setText skips measuring when
        // the label has not changed.
        setText(g, getCurrentText());
        switch(textPosition)
        {
            // RIGHT places the label 5 pixels past the box and centres it vertically on one line
            // height; BOTTOM starts it at the box's lower edge.
            case RIGHT -> GuiUtils.drawString(g, text, this.getPosition().x + widthImg + 5, this.getPosition().y + heightImg / 2 - fontHeight / 2);
            case BOTTOM -> GuiUtils.drawString(g, text, this.getPosition().x, this.getPosition().y + heightImg);
        }
        g.setFont(old);
    }

    @Override
    public void setPoint1(Point point1)
    {
        super.setPoint1(point1);
        // Recomputes the box from both corners and swaps coordinates so point1 stays top-left:
        // point1.x 50 with point2.x 20 gives width 30, point1.x 20 and point2.x 50.
        widthImg = point2.x - point1.x;
        if(widthImg < 0)
        {
            widthImg = Math.abs(widthImg);
            this.point1.x = point2.x;
            this.point2.x = point1.x;
        }
        heightImg = point2.y - point1.y;
        if(heightImg < 0)
        {
            heightImg = Math.abs(heightImg);
            this.point1.y = point2.y;
            this.point2.y = point1.y;
        }
        resize();
    }

    @Override
    public void setPoint2(Point point2)
    {
        super.setPoint2(point2);
        widthImg = point2.x - point1.x;
        if(widthImg < 0)
        {
            widthImg = Math.abs(widthImg);
            this.point2.x = point1.x;
            this.point1.x = point2.x;
        }
        heightImg = point2.y - point1.y;
        if(heightImg < 0)
        {
            heightImg = Math.abs(heightImg);
            this.point2.y = point1.y;
            this.point1.y = point2.y;
        }
        resize();
    }

    protected String getCurrentText()
    {
        // The label shown is the user object's string form, not the text passed to the
        // constructor.
        return getUserObject().toString();
    }

    public byte[] getImageBytes()
    {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes)
    {
        this.imageBytes = imageBytes;
        img = null;
        if(imageBytes == null)
            return;
        try
        {
            // ImageIO.read returns null when no reader accepts the bytes, so img stays null and no
            // image is drawn; read errors become an unchecked RuntimeException.
            try(ByteArrayInputStream bis = new ByteArrayInputStream(imageBytes))
            {
                img = ImageIO.read(bis);
            }
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString()
    {
        return "shapeWithImage;"+super.toString();
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        // Requires the exact same runtime class, so subclasses never equal each other even with
        // equal user objects.
        if(o == null || getClass() != o.getClass()) return false;
        ShapeWithImageAndText that = (ShapeWithImageAndText) o;
        return Objects.equals(getUserObject(), that.getUserObject());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(getUserObject());
    }
}
