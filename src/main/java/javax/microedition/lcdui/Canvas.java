/*
 * Defines the key constants and default key mappings of an application-painted screen. It holds
 * its repaint queue and full-screen flag and forwards work to a CanvasPeer once one is attached.
 * Repaint requests are dropped while no peer exists; otherwise they go to a RepaintManager whose
 * callback paints through the current peer. The static methods translate between native key codes
 * and game actions, while getGameAction and getKeyCode go through CanvasPeer. Two helpers call
 * private members of GameCanvas by reflection.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.IMediaContainerListener;
import com.ibm.ive.midp.Rectangle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * A screen the application paints itself and that receives key and pointer events. Repaints are
 * collected by a RepaintManager and painted on the serial event thread.
 */
public abstract class Canvas extends Displayable {
	/**
	 * Game action codes. The KEY_ values below equal the character codes of '0' to '9', '*' and
	 * '#'.
	 */
	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;
	public static final int GAME_A = 9;
	public static final int GAME_B = 10;
	public static final int GAME_C = 11;
	public static final int GAME_D = 12;
	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	/** Where media would show on this canvas; no media is shown on a canvas here. */
	IMediaContainerListener fMediaAccessor = new IMediaContainerListener() {
		// Both callbacks do nothing.
		public void showMedia(int x, int y, int width, int height) {
		}
		public void hideMedia() {
		}
	};
	private RepaintManager fRepaintManager = new RepaintManager(new IRepaintable() {
		public void performRepaint(int x, int y, int width, int height) {
			// Read into a local once, so the type test and the paint call see the same peer.
			DisplayablePeer peer = fPeer;
			if (peer instanceof CanvasPeer) ((CanvasPeer) peer).callPaint(x, y, width, height);
		}
		public Display getDisplay() {
			DisplayablePeer peer = fPeer;
			// With no peer, no display is reported.
			return peer == null ? null : peer.fShell.fCurrentDisplay;
		}
		public Thread getPaintThread() {
			// Paints are run on the app manager's serial event thread.
			return AppManager.gAppManager.getSerialEventThread();
		}
	});
	/**
	 * Kept even while no peer exists; setFullScreenMode passes a change on when a peer is present.
	 */
	private boolean fFullScreen;

protected Canvas() {
	super(null);
}

int getDisplayableType() {
	return TYPE_CANVAS;
}

/** Arrows and fire, and A to D, are game keys; digits, star and pound have no game action. */
static int getDefaultGameAction(int keyCode) {
	// Native codes -1 to -5 are the arrows and fire, and 65 to 68 (the character codes of 'A' to
	// 'D') are the four game keys.
	switch (keyCode) {
		case -1: return UP;
		case -2: return DOWN;
		case -3: return LEFT;
		case -4: return RIGHT;
		case -5: return FIRE;
		case 65: return GAME_A;
		case 66: return GAME_B;
		case 67: return GAME_C;
		case 68: return GAME_D;
		case KEY_STAR:
		case KEY_POUND:
			return 0;
	}
	if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) return 0;
	// Any other code, such as -6 or 70, is rejected.
	throw new IllegalArgumentException();
}

/** As getDefaultGameAction, with 2 4 6 8 5 as the arrows and fire and 1 3 7 9 as A to D. */
static int getKeypadGameAction(int keyCode) {
	switch (keyCode) {
		case KEY_NUM2: return UP;
		case KEY_NUM8: return DOWN;
		case KEY_NUM4: return LEFT;
		case KEY_NUM6: return RIGHT;
		case KEY_NUM5: return FIRE;
		case KEY_NUM1: return GAME_A;
		case KEY_NUM3: return GAME_B;
		case KEY_NUM7: return GAME_C;
		case KEY_NUM9: return GAME_D;
	}
	// Example: KEY_NUM2 (50) gives UP here, while getDefaultGameAction(50) gives 0.
	return getDefaultGameAction(keyCode);
}

static int getDefaultKeyCode(int gameAction) {
	switch (gameAction) {
		case UP: return -1;
		case DOWN: return -2;
		case LEFT: return -3;
		case RIGHT: return -4;
		case FIRE: return -5;
		case GAME_A: return 65;
		case GAME_B: return 66;
		case GAME_C: return 67;
		case GAME_D: return 68;
	}
	// 0 and any other unknown action are rejected.
	throw new IllegalArgumentException();
}

public int getGameAction(int keyCode) {
	return CanvasPeer.getGameAction(keyCode);
}

public int getKeyCode(int gameAction) {
	return CanvasPeer.getKeyCode(gameAction);
}

public String getKeyName(int keyCode) {
	if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR || keyCode == KEY_POUND) {
		// Digits, star and pound name themselves: 53 gives "5".
		return String.valueOf((char) keyCode);
	}
	// A code unknown to getDefaultGameAction, such as -6, throws here. GAME_A to GAME_D fall
	// through to their character, so 65 gives "A".
	switch (getDefaultGameAction(keyCode)) {
		case UP: return "Up"; //$NON-NLS-1$
		case DOWN: return "Down"; //$NON-NLS-1$
		case LEFT: return "Left"; //$NON-NLS-1$
		case RIGHT: return "Right"; //$NON-NLS-1$
		case FIRE: return "Fire"; //$NON-NLS-1$
	}
	return String.valueOf((char) keyCode);
}

public boolean hasPointerEvents() {
	return Device.hasPointerEvents();
}

public boolean hasPointerMotionEvents() {
	return Device.hasPointerDragEvents();
}

public boolean hasRepeatEvents() {
	return Device.hasKeyRepeatEvents();
}

public boolean isDoubleBuffered() {
	return Device.isDoubleBuffered();
}

boolean isFullScreen() {
	return fFullScreen;
}

public void setFullScreenMode(boolean mode) {
	// Setting the same mode again makes no peer call.
	if (mode == fFullScreen) return;
	fFullScreen = mode;
	// Without a peer, only the flag changes.
	if (fPeer != null) ((CanvasPeer) fPeer).setFullScreenMode(mode);
}

protected void keyPressed(int keyCode) {
}

protected void keyRepeated(int keyCode) {
}

protected void keyReleased(int keyCode) {
}

protected void pointerPressed(int x, int y) {
}

protected void pointerReleased(int x, int y) {
}

protected void pointerDragged(int x, int y) {
}

protected void showNotify() {
}

protected void hideNotify() {
}

protected abstract void paint(Graphics g);

public final void repaint() {
	// Covers the whole canvas, and does nothing if the width or height is 0.
	repaint(0, 0, getWidth(), getHeight());
}

public final void repaint(int x, int y, int width, int height) {
	// Empty areas are not queued. Neither is any request made before a peer exists, so that
	// repaint is lost.
	if (width <= 0 || height <= 0 || fPeer == null) return;
	fRepaintManager.scheduleRepaint(new Rectangle(x, y, width, height));
}

public final void serviceRepaints() {
	fRepaintManager.waitForRepaints();
}

/** Whether the GameCanvas suppresses key events for its game keys. */
boolean isKeySuppressed(GameCanvas canvas) {
	try {
		// Reads the private field fKeysSuppressed; any reflection failure becomes a
		// RuntimeException.
		Field field = GameCanvas.class.getDeclaredField("fKeysSuppressed"); //$NON-NLS-1$
		field.setAccessible(true);
		return field.getBoolean(canvas);
	} catch (ReflectiveOperationException e) {
		throw new RuntimeException(e);
	}
}

/** Latches a key press in the GameCanvas's key states; true for a game key. */
boolean keyDown(GameCanvas canvas, int keyCode) {
	try {
		// Calls the private hiddenKeyDown(int) with the key boxed as an Integer and unwraps its
		// Boolean result.
		Method method = GameCanvas.class.getDeclaredMethod("hiddenKeyDown", new Class[] {int.class}); //$NON-NLS-1$
		method.setAccessible(true);
		return ((Boolean) method.invoke(canvas, new Object[] {new Integer(keyCode)})).booleanValue();
	} catch (ReflectiveOperationException e) {
		throw new RuntimeException(e);
	}
}
}
