/*
 * Holds the position, size and visibility that every layer shares. Position changes either
 * absolutely through setPosition or relatively through move. Size is set only through the
 * package-private setters, which Sprite calls when its frame or transform changes, and paint is
 * left to each subclass.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;

public abstract class Layer
{
    private int fWidth;
    private int fHeight;
    private int fX;
    private int fY;

    private boolean fVisible;

    Layer()
    {
        this.fX = 0;
        this.fY = 0;
        this.fVisible = true;
    }

    public final int getHeight()
    {
        return fHeight;
    }

    public final int getWidth()
    {
        return fWidth;
    }

    public final int getX()
    {
        return fX;
    }

    public final int getY()
    {
        return fY;
    }

    public final boolean isVisible()
    {
        return fVisible;
    }

    public void move(int dx, int dy)
    {
        this.fX += dx;
        this.fY += dy;
    }

    public abstract void paint(Graphics g);

    public void setPosition(int x, int y)
    {
        this.fX = x;
        this.fY = y;
    }

    public void setVisible(boolean visible)
    {
        this.fVisible = visible;
    }

    /**
     * Package-private, so code outside this package can read the size but not set it.
     */
    void setWidth(int width)
    {
        this.fWidth = width;
    }

    void setHeight(int height)
    {
        this.fHeight = height;
    }
}
