/*
 * Keeps an ordered list of layers and paints them through a view window onto a Graphics. Index 0
 * is the top layer: append puts a layer at the bottom and insert puts it at a given depth, and
 * both move a layer that is already present instead of adding it twice. paint clips to the view
 * window placed at the given point, shifts coordinates so the window's origin lands there, draws
 * the visible layers from the bottom up, and then puts the caller's translation and clip back.
 */
package javax.microedition.lcdui.game;

import com.ibm.ive.midp.MidpMsg;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LayerManager
{
    /**
     * Layers in depth order with index 0 on top; a layer appears at most once because append and
     * insert first remove it.
     */
    private Vector fLayers;

    private int fViewWindowX;
    private int fViewWindowY;
    private int fViewWindowW;
    private int fViewWindowH;

    public LayerManager()
    {
        this.fLayers = new Vector();

        this.fViewWindowX = this.fViewWindowY = 0;
        this.fViewWindowW = this.fViewWindowH = Integer.MAX_VALUE;
    }

    public void append(Layer layer)
    {
        if (layer == null)
        {
            throw new NullPointerException(
                MidpMsg.getString("LayerManager.NullLayer"));
        }

		// view the top as being first element
        fLayers.removeElement(layer);
        fLayers.addElement(layer);
    }

    public Layer getLayerAt(int index)
    {
        if (index < 0 || index >= fLayers.size())
        {
            throw new IndexOutOfBoundsException(
                MidpMsg.getString("LayerManager.InvalidIndex"));
        }

        return (Layer)fLayers.elementAt(index);
    }

    public int getSize()
    {
        return fLayers.size();
    }

    public void insert(Layer layer, int index)
    {
        if (layer == null)
        {
            throw new NullPointerException(
                MidpMsg.getString("LayerManager.NullLayer"));
        }
        // The index may equal the size, which inserts the layer at the bottom; a layer already
        // added is moved, so its index must name a present place.
        if (index < 0 || index > fLayers.size() - (fLayers.contains(layer) ? 1 : 0))
        {
            throw new IndexOutOfBoundsException(
                MidpMsg.getString("LayerManager.InvalidIndex"));
        }
		// view the top as being first element
        fLayers.removeElement(layer);
        fLayers.insertElementAt(layer, index);
    }

    public void paint(Graphics g, int x, int y)
    {
        if (g == null)
        {
            throw new NullPointerException(
                MidpMsg.getString("LayerManager.paint.NullGraphics"));
        }

        int oldTranslateX = g.getTranslateX();
        int oldTranslateY = g.getTranslateY();

        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();

        // Clip to view window
        g.clipRect(x, y, this.fViewWindowW, this.fViewWindowH);
        // Translate to the given x,y coordinates
        // and compensate for the view window
        g.translate(x - this.fViewWindowX, y - this.fViewWindowY);

        // view the top as being first element
        for (int n = this.fLayers.size() - 1; n >= 0; --n)
        {
            // The loop runs from the last index down to 0, so lower indexes are painted later and
            // cover the ones before them.
            Layer l = (Layer)this.fLayers.elementAt(n);

            if (l.isVisible())
            {
                l.paint(g);
            }
        }

        // translate is relative, so passing the difference from the current offset restores the
        // saved one: with an old offset of 0, x of 10 and a window at 30, the shift above was -20
        // and this adds back 20.
        g.translate(
            oldTranslateX - g.getTranslateX(), 
            oldTranslateY - g.getTranslateY());

        // Restoring the clip last undoes the clipRect above, which could only have shrunk the
        // caller's clip.
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    public void remove(Layer layer)
    {
        if (layer == null)
            throw new NullPointerException(
                MidpMsg.getString("LayerManager.NullLayer"));

        // Removing a layer that is not in the list does nothing.
        fLayers.removeElement(layer);
    }

    public void setViewWindow(int x, int y, int width, int height)
    {
        if (width < 0 || height < 0)
        {
            throw new IllegalArgumentException(
                MidpMsg.getString("LayerManager.setViewWindow.WidthHeight"));
        }

        this.fViewWindowX = x;
        this.fViewWindowY = y;
        this.fViewWindowW = width;
        this.fViewWindowH = height;
    }
}
