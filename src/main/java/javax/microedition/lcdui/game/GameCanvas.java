package javax.microedition.lcdui.game;

import com.ibm.ive.midp.Device;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing goes to an offscreen image sized to the device display. paint() and flushGraphics() copy
 * that whole image to the screen at the origin.
 */
public abstract class GameCanvas extends Canvas
{
    private Image fOffscreenBuffer;
    private boolean fKeysSuppressed;
    private int fKeyStates;
    private Graphics fDisplayGraphics;

    // bit masks for the game key states returned by getKeyStates()
    public static final int UP_PRESSED = 2;
    public static final int LEFT_PRESSED = 4;
    public static final int RIGHT_PRESSED = 32;
    public static final int DOWN_PRESSED = 64;

    public static final int FIRE_PRESSED = 256;

    public static final int GAME_A_PRESSED = 512;
    public static final int GAME_B_PRESSED = 1024;
    public static final int GAME_C_PRESSED = 2048;
    public static final int GAME_D_PRESSED = 4096;

    protected GameCanvas(boolean suppressKeyEvents)
    {
        // The buffer is sized from the device display, not from this canvas's current size.
        fOffscreenBuffer = Image.createImage(Device.getDisplayWidth(), Device.getDisplayHeight());
        fKeysSuppressed = suppressKeyEvents;
    }

    /**
     * Records a game-key press. A key code that getGameAction rejects with
     * IllegalArgumentException counts as not a game key, so the caller gets false.
     */
    private boolean hiddenKeyDown(int keycode)
    {
        boolean returnValue;

        try
        {
			returnValue = _gameKeyPressed(keycode);
        }
        catch (IllegalArgumentException iae)
        {
            returnValue = false;
        }

        return returnValue;
    }

    public void flushGraphics()
    {
        flushGraphics(0, 0, this.getWidth(), this.getHeight());
    }

    public void flushGraphics(int x, int y, int width, int height)
    {
        // A zero or negative area draws nothing.
        if (width < 1 || height < 1)
            return;
        
        if (fDisplayGraphics == null)
        {
            fDisplayGraphics = getDisplayGraphics();

            // if it is still null then we can not draw anything on the screen	
            if (fDisplayGraphics == null)	
                return;
        }

        try
        {
            // Only the given region of the buffer reaches the screen.
            fDisplayGraphics.setClip(x, y, width, height);
            hiddenPaint(fDisplayGraphics);
        }
    
        // hiddenPaint(fDisplayGraphics) may throw NullPointerException()
        // if fDisplayGraphics is null. It is possible that fDisplayGraphics 
        // is being null in two instances. First case is when GameCanvas 
        // is visible, flushGraphics is called and fDisplayGraphics is 
        // created. Next, GameCanvas is not visible and fDisplayGraphics is
        // set to null in hideNotify(). In case anyone calls flushGraphics()
        // after GameCanvas is invisible fDisplayGraphics will be null and 
        // hiddenPaint(...) will throw NullPointerException
        catch(NullPointerException e)
        {
        }
    }

    protected Graphics getGraphics()
    {
        return fOffscreenBuffer.getGraphics();
    }

    /**
     * Reading clears the latched bits, so a key pressed and released between two calls is still
     * reported once. While the canvas is hidden this returns 0 and leaves the bits as they are.
     */
    public int getKeyStates()
    {
        int readStates;

        if (!isShown())
            return 0;

        readStates = fKeyStates;
        fKeyStates = 0;

        return readStates;
    }

    public void paint(Graphics g)
    {
        hiddenPaint(g);
    }

    private void hiddenPaint(Graphics g)
    {
        if (g == null)
            throw new NullPointerException();

        g.drawImage(fOffscreenBuffer, 0, 0, 0);
    }

    private boolean _gameKeyPressed(int gameKeyCode)
    {
        // A game action maps to bit (1 << action). For example, Canvas.UP (1) gives 2, which is
        // UP_PRESSED, and Canvas.FIRE (8) gives 256, which is FIRE_PRESSED. Action 0 means the key
        // has no game action.
        int gameAction = getGameAction(gameKeyCode);
        //For all non-mappable keys we return false.
        if (gameAction == 0)
            return false;
        //The mapping from the game actions to the bit numbers
        //is handled by the offsets in the game action values.
        fKeyStates |= 1 << gameAction;
        return true;
    }

    protected void showNotify()
    {
        // Clears presses latched before the canvas became visible.
        fKeyStates = 0;
    }

    protected void hideNotify()
    {
        // Releases the native display graphics. The next flushGraphics() obtains a fresh one.
        disposeDisplayGraphics(fDisplayGraphics);
        fDisplayGraphics = null;
    }

    /**
     * A Graphics on this canvas's window, from its peer, or null when the canvas is not shown.
     */
    private Graphics getDisplayGraphics()
    {
        try
        {
            java.lang.reflect.Field peerField = javax.microedition.lcdui.Displayable.class.getDeclaredField("fPeer");
            peerField.setAccessible(true);
            Object peer = peerField.get(this);
            if (peer == null)
                return null;
            java.lang.reflect.Method method = peer.getClass().getDeclaredMethod("getDisplayGraphics", new Class[0]);
            method.setAccessible(true);
            return (Graphics) method.invoke(peer, new Object[0]);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Releases a Graphics from getDisplayGraphics; null is ignored.
     */
    private void disposeDisplayGraphics(Graphics g)
    {
        if (g == null)
            return;
        try
        {
            java.lang.reflect.Method method = Graphics.class.getDeclaredMethod("dispose", new Class[0]);
            method.setAccessible(true);
            method.invoke(g, new Object[0]);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }
}
