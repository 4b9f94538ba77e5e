/*
 * Subclasses supply sizes and painting through the abstract methods, and the peer in fPeer calls
 * them. A RepaintManager gathers repaint rectangles and replays them on the serial event thread by
 * calling the peer. While fPeer is null, repaint requests and invalidate are dropped.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Rectangle;

/**
 * A form item the application paints itself, with key, pointer and traversal events. Repaints are
 * collected by a RepaintManager and painted on the serial event thread; coordinates are those of
 * the content area.
 */
public abstract class CustomItem extends Item {
	protected static final int NONE = 0;
	protected static final int TRAVERSE_HORIZONTAL = 1;
	protected static final int TRAVERSE_VERTICAL = 2;
	protected static final int KEY_PRESS = 4;
	protected static final int KEY_RELEASE = 8;
	protected static final int KEY_REPEAT = 0x10;
	protected static final int POINTER_PRESS = 0x20;
	protected static final int POINTER_RELEASE = 0x40;
	protected static final int POINTER_DRAG = 0x80;
	CustomItemPeer fPeer;
	/**
	 * Each callback reads fPeer into a local once, so the peer checked is the peer used even if
	 * the field is cleared in between. With no peer, a pending repaint is discarded and no display
	 * is reported.
	 */
	private RepaintManager fRepaintManager = new RepaintManager(new IRepaintable() {
		public void performRepaint(int x, int y, int width, int height) {
			CustomItemPeer peer = fPeer;
			if (peer != null) peer.callPaint(x, y, width, height);
		}
		public Display getDisplay() {
			CustomItemPeer peer = fPeer;
			return peer == null ? null : peer.fForm.fShell.fCurrentDisplay;
		}
		public Thread getPaintThread() {
			return AppManager.gAppManager.getSerialEventThread();
		}
	});

protected CustomItem(String label) {
	super(label);
}

int getType() {
	return TYPE_CUSTOM;
}

/** The item whose commands and state the form shows while this one has the focus. */
Item getSelectedItem() {
	return this;
}

/**
 * The mapping from key code to game action is the peer's and does not depend on this item.
 */
public int getGameAction(int keyCode) {
	return CustomItemPeer.getGameAction(keyCode);
}

protected final int getInteractionModes() {
	return CustomItemPeer.getInteractionModes();
}

protected abstract int getMinContentWidth();

protected abstract int getMinContentHeight();

protected abstract int getPrefContentWidth(int height);

protected abstract int getPrefContentHeight(int width);

protected abstract void paint(Graphics g, int width, int height);

protected void sizeChanged(int width, int height) {
}

protected final void invalidate() {
	if (fPeer != null) fPeer.invalidate();
}

protected final void repaint() {
	// Half of Integer.MAX_VALUE covers any item, and it leaves headroom so that x + width stays
	// inside int.
	repaint(0, 0, Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
}

protected final void repaint(int x, int y, int width, int height) {
	// A zero or negative size, or an item not yet on a form, schedules nothing.
	if (width <= 0 || height <= 0 || fPeer == null) return;
	fRepaintManager.scheduleRepaint(new Rectangle(x, y, width, height));
}

protected void keyPressed(int keyCode) {
}

protected void keyReleased(int keyCode) {
}

protected void keyRepeated(int keyCode) {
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

/**
 * By default the item takes no internal traversal and returns false, so focus moves straight past
 * it.
 */
protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
	return false;
}

protected void traverseOut() {
}
}
