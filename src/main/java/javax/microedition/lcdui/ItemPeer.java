package javax.microedition.lcdui;

import com.ibm.ive.midp.Rectangle;
import com.ibm.ive.midp.win.RECT;

/**
* An ItemPeer describes a peer for an "Item"
*
*/
abstract class ItemPeer extends WinPeer {

	protected Item fItem;

	static final int TRAVERSE_UP = 1;
	static final int TRAVERSE_DOWN = 2;

	private static final int MASK_ALIGNMENT_H = Item.LAYOUT_LEFT | Item.LAYOUT_RIGHT | Item.LAYOUT_CENTER;
	private static final int MASK_ALIGNMENT_V = Item.LAYOUT_TOP | Item.LAYOUT_BOTTOM | Item.LAYOUT_VCENTER;
/**
 * Create a peer for the "item" with the default style
 *
 *@param  parent   The peer of this item's parent
 *@param  item     The item this peer represents
 */
public ItemPeer (WinPeer parent, Item item) {
	this(parent, item, 0);
}

/**
 * Create a peer for the "item" with the given "style"
 *
 *@param  parent   The peer of this item's parent
 *@param  item     The item this peer represents
 *@param  style    The window style
 */
public ItemPeer (WinPeer parent, Item item, int style) {
	super(parent, style);
	fItem = item;
}

public abstract boolean traverse(int direction, int position, int width, int[] location);


/**
 * A preferred width of -1 means unlocked and the native size is used. A locked width is never
 * returned below the minimum: locked 40 with minimum 60 gives 60.
 */
int getPreferredWidth(int height) {
	if (fItem == null || fItem.fPreferredWidth == -1)
		return getNativePreferredWidth(height);

	int w = fItem.fPreferredWidth;

	int minWidth = getMinimumWidth();

	if (minWidth > w)
		return minWidth;

	return w;
}
/**
 * Same rule as the width: -1 defers to the native height, and a locked height is raised to at
 * least the minimum.
 */
int getPreferredHeight(int width) {
	if (fItem == null || fItem.fPreferredHeight == -1)
		return getNativePreferredHeight(width);

	int h = fItem.fPreferredHeight;

	int minHeight = getMinimumHeight();

	if (minHeight > h)
		return minHeight;

	return h;
}
int getNativePreferredHeight(int width) {	return getMinimumHeight(); }

int getNativePreferredWidth(int height) { return getMinimumWidth(); }

abstract int getMinimumWidth();
abstract int getMinimumHeight();


public int getLayout() {
	if (fItem == null) {
		return Item.LAYOUT_LEFT;
	}

	return fItem.getLayout();
}



/**
 * Without an item the peer neither shrinks nor expands vertically.
 */
public boolean canVShrink() {
	if (fItem == null) {
		return false;
	}

	return checkFlag(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK);
}

public boolean canVExpand() {
	if (fItem == null) {
		return false;
	}

	return checkFlag(Item.LAYOUT_2 | Item.LAYOUT_VEXPAND);
}

/**
 * Without an item, shrinking is the only flexibility allowed.
 */
public boolean canShrink() {
	if (fItem == null) {
		return true;
	}

	return checkFlag(Item.LAYOUT_2 | Item.LAYOUT_SHRINK);
}

public boolean canExpand() {
	if (fItem == null) {
		return false;
	}

	return checkFlag(Item.LAYOUT_2 | Item.LAYOUT_EXPAND);
}

/**
 * Every bit in flags must be set. Because LAYOUT_2 is in each mask, the shrink and expand bits
 * count only for items using LAYOUT_2 semantics.
 */
private boolean checkFlag(int flags) {
	if ((fItem.getLayout() & flags) == flags)
		return true;

	return false;
}


public int getVAlignment() {
	if (fItem == null) {
		return Item.LAYOUT_TOP;
	}

	// Yields 0 when the layout names no vertical alignment.
	return fItem.getLayout() & MASK_ALIGNMENT_V;
}


public int getHAlignment() {
	if (fItem == null) {
		return Item.LAYOUT_LEFT;
	}

	return fItem.getLayout() & MASK_ALIGNMENT_H;
}

/**
 * Requires a non-null item; unlike the layout queries there is no fallback.
 */
public boolean wantsNewlineAfter() {
	return fItem.wantsNewlineAfter();
}

public boolean wantsNewlineBefore() {
	return fItem.wantsNewlineBefore();
}
public Rectangle getBounds () {
	RECT r = getWindowBounds();
	// Converts edge coordinates to a size: left 10 and right 50 give width 40.
	return new Rectangle(r.left, r.top, r.right - r.left, r.bottom - r.top);
}
}
