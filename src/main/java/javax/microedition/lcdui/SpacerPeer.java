package javax.microedition.lcdui;

import com.ibm.ive.midp.win.TCHAR;

import java.util.Vector;

/**
 * Spacer Peer.
 */
class SpacerPeer extends ItemPeer implements IItemPeer {

	private Spacer fSpacer;
	/**
	 * Only the first constructor sets fForm and fSpacer; the second leaves both null.
	 */
	private FormPeer fForm;

	/**
	 * SpacerPeer constructor
	 */ 
	public SpacerPeer(FormPeer parent, Spacer spacer)
	{
		super(parent, spacer);
		fForm = parent;
		fSpacer = spacer;
		fSpacer.fPeer = this;
	}
	
	/**
	 * SpacerPeer constructor
	 */ 
	public SpacerPeer(WinPeer parent, Item item, int style)
	{
		super(parent, item, style);
	}
	
	/*
	 * A spacer has no native window class.
	 */
	TCHAR getWindowClass()
	{
		return null;
	}
	
	/**
	 * @see javax.microedition.lcdui.IItemPeer#setMinimumSize(int, int)
	 */
	public void setMinimumSize(int width, int height)
	{
		// The arguments are unused. Relayout reads fMinWidth and fMinHeight from the Spacer
		// itself.
		if (fForm != null)
			fForm.layout();
	}

	public Vector getPeers(int spaceLeftInRow, int fullWidth)
	{
		Vector vector = new Vector();
		// A spacer always contributes exactly itself, whatever space is left in the row.
		vector.addElement(this);
		return vector;
	}

	/**
	 * A spacer creates no widget.
	 */
	void createWidget(int x, int y, int width, int height)
	{
		// do nothing
	}

	/* 
	 * @see javax.microedition.lcdui.ItemPeer#dispose()
	 */
	public void dispose()
	{
		fSpacer.fPeer = null;
	}
	
	/**
	 * Returns the minimum height
	 */
	int getMinimumHeight()
	{
		return fSpacer.fMinHeight;
	}
	
	/**
	 * Returns the minimum width
	 */
	int getMinimumWidth()
	{
		return fSpacer.fMinWidth;
	}
	

	/**
	 * The preferred height is the minimum height.
	 */
	int getNativePreferredHeight(int width)
	{
		return getMinimumHeight();
	}

	/**
	 * The preferred width is the minimum width.
	 */
	int getNativePreferredWidth(int height)
	{
		return getMinimumWidth();
	}
	
	/* 
	 * Spacer cannot have focus.
	 */
	public boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) 
	{
		// Returning false lets focus pass over the spacer.
		return false;			
	}
}
