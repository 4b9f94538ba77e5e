/*
 * Shows a choice group as a one-line popup that expands into three rows (the previous, current and
 * next element) when the select key is released or the item is tapped. While expanded, navigation
 * changes only fLocalSelection. Collapsing through toggleExpansion commits that value to the
 * shared ChoiceImpl and notifies an owning Form. ChoiceImpl calls back through the IChoicePeer
 * methods, which repaint so paint re-reads elements from fGroup. sizeChanged stores the content
 * size and scroll-arrow metrics that both drawing and pointer hit testing depend on.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * Popup choice item.
 */
class PopupChoice extends CustomItem implements IChoicePeer
{
	/**
	 * Holds the elements and the committed selection; the constructor registers this object as its
	 * peer so model changes call back here.
	 */
	protected ChoiceImpl fGroup;
	protected ChoiceGroup fChoiceGroup;
	/**
	 * While true the content height triples and selection changes go to fLocalSelection instead of
	 * fGroup.
	 */
	boolean fExpanded = false;
	boolean fHasFocus = false;
	Display fDisplay;
	/**
	 * Pending selection while expanded: copied from the group on expand, committed on collapse via
	 * toggleExpansion.
	 */
	int fLocalSelection;
	
	private static final int FOCUS_BORDER = 2;
	private static final int FOCUS_PADDING = 4;
	private static final int SPACE_AFTER_IMAGE = 2; 
		
	/**
	 * Content size and scroll column start, set by sizeChanged and used by pointerPressed for hit
	 * testing.
	 */
	private int fWidth;
	private int fHeight;
	private int fScrollX;
	
	/**
	 * These stay 0 without pointer events, so subtracting them in drawItem and drawExpanded has no
	 * effect.
	 */
	private int fScrollArrowWidth = 0;	
	private int fScrollArrowHeight = 0;
		
	/**
	 * Convenience constructor.
	 */
	public PopupChoice(ChoiceGroup group, Display display)
	{
		super(null);
		fChoiceGroup = group;
		fGroup = fChoiceGroup.fChoice;
		fGroup.fPeer = this;
		fDisplay = display;
	}
	
	/**
	 * @see javax.microedition.lcdui.CustomItem#getMinContentHeight()
	 */
	protected int getMinContentHeight()
	{
		int size = fGroup.size();

		// no elements --> measure out of system font.
		int height = 0;
		// Uses the tallest element font, or the default font when empty; e.g. fonts of 12 and 16
		// give 16 + 4 = 20 collapsed and 48 + 4 = 52 expanded.
		if (size != 0) {
			for (int i = 0; i < size; i++)
			{
				Font font = fGroup.getFont(i);
				int fontHeight = font.getHeight();
				if (fontHeight > height)
					height = fontHeight;
			}
		} else {
			height = Font.getDefaultFont().getHeight();
		}
		
		if (fExpanded)
			height = height * 3;
			
		return height + FOCUS_BORDER * 2;
	}

	/**
	 * @see javax.microedition.lcdui.CustomItem#getMinContentWidth()
	 */
	protected int getMinContentWidth()
	{
		// Horizontal size comes from LAYOUT_EXPAND in getLayout rather than from content.
		return 1;
	}

	/**
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentHeight(int)
	 */
	protected int getPrefContentHeight(int width)
	{
		int height = 0;
		
		int size = fGroup.size();
		for (int i = 0; i < size; i++)
		{
			Image image = fGroup.getImageSnapshot(i);
			if (image != null)
			{
				int imageHeight = image.getHeight();
				if (imageHeight > height)
					height = imageHeight;
			}
		}
		
		// Result is the larger of tripled-or-plain image height and the minimum; e.g. a 30 px
		// image with minimum 20 gives 30 collapsed.
		if (fExpanded)
			height = height * 3;

		int minHeight = getMinContentHeight();
		if (minHeight > height)
			height = minHeight;
		
		return height;
	}

	/**
	 * @see javax.microedition.lcdui.CustomItem#getPrefContentWidth(int)
	 */
	protected int getPrefContentWidth(int height)
	{
		return 1;
	}

	/**
	 * @see javax.microedition.lcdui.CustomItem#paint(javax.microedition.lcdui.Graphics, int, int)
	 */
	protected void paint(Graphics graphics, int width, int height)
	{
		graphics.setColor(fDisplay.getColor(Display.COLOR_BACKGROUND));
		graphics.fillRect(0, 0, width, height);
		
		if (fHasFocus)
		{
			graphics.setColor(0,0,0);
			graphics.drawRect(0,0,width-1,height-1);
		}
		
		// Content is inset by the border on every side, so both dimensions lose twice the border.
		width -= FOCUS_BORDER * 2;
		height -= FOCUS_BORDER * 2;
		
		int x = FOCUS_BORDER;
		int y = FOCUS_BORDER;
		
		if (!fExpanded)
		{
			drawCollapsed(graphics, x, y, width, height);
		}
		else
		{
			drawExpanded(graphics, x, y, width, height);
		}
	}
	
	protected void drawEmpty(Graphics g, int x, int y, int width, int height)
	{
		// Placeholder bar half as wide and a quarter as tall, centred; e.g. 100 x 20 gives a 50 x
		// 5 bar at x+25, y+7.
		int barHeight = height / 4;
		int barWidth = width / 2;
		
		g.setColor(fDisplay.getColor(Display.COLOR_FOREGROUND));
		g.fillRect(x + (width - barWidth) / 2, y + (height - barHeight) / 2, barWidth, barHeight);
	}
	
	/**
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void drawExpanded(Graphics g, int x, int y, int width, int height)
	{
		// Three equal rows with the current selection in the middle, highlighted.
		int itemHeight = height / 3;
		int selectedItem = getSelectedIndex();

		// Draw the preceding (above) item		
		g.setClip(x,y,width,itemHeight);
		// The first element has nothing above it, so a placeholder fills that row.
		if (selectedItem != 0)
			drawItem(selectedItem-1, g, x, y, width, itemHeight, false);
		else
			drawEmpty(g, x,y,width,itemHeight);

		// Draw the hightlighted item
		g.setColor(fDisplay.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND));
		g.setClip(x, y + itemHeight, width, itemHeight);
		g.fillRect(x, y + itemHeight, width - fScrollArrowWidth - 2, itemHeight);
		drawItem(selectedItem, g, x, y + itemHeight, width, itemHeight, true);
			
		// Draw the item below
		g.setClip(x,y + 2*itemHeight,width,itemHeight);
		// Likewise the last element gets a placeholder below it.
		if (selectedItem != fGroup.size()-1)
			drawItem(selectedItem+1, g, x, y + 2*itemHeight, width, itemHeight, false);
		else
			drawEmpty(g, x, y + (2*itemHeight), width, itemHeight);
		
		// Arrows sit in a right-hand column of fScrollArrowWidth; the mid-height line marks the
		// halves that pointerPressed maps to previous and next.
		if (Device.hasPointerEvents())
		{
			// Draw the "scrolling buttons"
			g.setClip(width - fScrollArrowWidth, 0, width, height);
			g.setColor(fDisplay.getColor(Display.COLOR_FOREGROUND));
			int x1 = width - fScrollArrowWidth/2;
			int y1 = 1;
			int x2 = width - fScrollArrowWidth;
			int y2 = y1 + fScrollArrowHeight;
			int x3 = width - 1;
			int y3 = y2;
			g.fillTriangle(x1, y1, x2, y2, x3, y3);
			g.drawLine(x2, height/2, width, height/2);
			y1 = height - 1;
			y2 = y1 - fScrollArrowHeight;
			y3 = y2;
			g.fillTriangle(x1, y1, x2, y2, x3, y3);
		}
	}

	/**
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void drawCollapsed(Graphics g, int x, int y, int width, int height)
	{
		// With no elements there is nothing to show, so only the placeholder is drawn.
		if (fGroup.size() == 0)
		{
			drawEmpty(g, x,y,width,height);
			return;
		}
		
		int halfHeight = height / 2;
		
		// draw arrow
		int arrowWidth = halfHeight;
		// The arrow is a right-pointing triangle half the content height wide, at the right edge.
		int arrowStart = width - arrowWidth + x;
		g.setClip(arrowStart, y, height, height);
		g.setColor(0, 0, 0);
		g.fillTriangle(arrowStart, y, arrowStart, height, width, halfHeight);
		
		// Clip keeps the item text out of the arrow area.
		g.setClip(x,y,width - arrowWidth, height);
		int selectedIndex = getSelectedIndex();
		drawItem(selectedIndex, g, x, y, width - arrowWidth, height, false);
	}

	/**
	 * @param index
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param selected 
	 */
	protected void drawItem(int index, Graphics g, int x, int y, int width, int height, boolean selected)
	{
		Image image = fGroup.getImageSnapshot(index);
		int imageWidth = 0;
		if (image != null)
		{
			g.drawImage(image, x, y, 0);
			imageWidth = image.getWidth();
		}
		// Text is clipped between the image and the scroll column.
		g.setClip(x + imageWidth, y, width - imageWidth - fScrollArrowWidth, height);

		Font newFont = fGroup.getFont(index);
		int fontHeight = newFont.getHeight();
		g.setFont(newFont);
		
		// Centres text vertically; e.g. row height 20 and font height 12 give y + 4.
		int textY = y + (height - fontHeight) / 2;
		if (selected)
		{
			g.setColor(fDisplay.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND));
		}
		else
		{
			g.setColor(fDisplay.getColor(Display.COLOR_FOREGROUND));
		}
		
		g.drawString(fGroup.getString(index), x + imageWidth + SPACE_AFTER_IMAGE, textY, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * The popup always expands horizontally and uses MIDP 2 layout rules.
	 * 
	 * @see javax.microedition.lcdui.Item#getLayout()
	 */
	public int getLayout()
	{
		return super.getLayout() | Item.LAYOUT_EXPAND | Item.LAYOUT_2;
	}
	
	/**
	 * If not focused, take focus.
	 * 
	 * @see javax.microedition.lcdui.CustomItem#traverse(int, int, int, int[])
	 */
	protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout)
	{
		// The first traversal only takes focus and keeps it, without changing the selection.
		if (!fHasFocus)
		{
			fHasFocus = true;
			repaint();
			return true;
		}
		
		// traversal while collapsed: 
		if (!fExpanded)
		{
			switch (dir)
			{
				// - UP or DOWN leaves item
				case Canvas.UP:
				// Returning false lets the form move focus to a neighbouring item.
				case Canvas.DOWN:
					return false;
					
				// - LEFT --> previous
				case Canvas.LEFT:
					selectPrevious();
					break;
					
				// - RIGHT --> next
				case Canvas.RIGHT:
					selectNext();
					break;
					
				default:
					break;
			}
			return true;
		}
		
		// traversal while expanded:
		// - UP --> previous, DOWN --> next
		// - everything else is handled without leaving the item

		switch (dir)
		{	
			case Canvas.UP:
				selectPrevious();
				break;
								
			case Canvas.DOWN:
				selectNext();
				break;
				
			default:
				break;
		}
		return true;
	}

	protected void selectIndex(int index)
	{
		// Collapsed changes go straight to the group, so LEFT and RIGHT take effect at once
		// without fireStateChanged.
		if (fExpanded)
		{
			fLocalSelection = index;
		}
		else
		{
			fGroup.updateSelectionIndex(index);
		}
		repaint();
	}
	
	protected int getSelectedIndex()
	{
		if (fExpanded)
		{
			return fLocalSelection;
		}
		
		return fGroup.getSelectedIndex();
	}
	
	protected void selectNext()
	{
		int currentSelection = getSelectedIndex();
		// No wrap-around: stepping stops at either end.
		if (currentSelection == fGroup.size()-1)
			return;
		currentSelection++;
		selectIndex(currentSelection);
	}
	
	protected void selectPrevious()
	{
		int currentSelection = getSelectedIndex();
		if (currentSelection == 0)
			return;
		currentSelection--;
		selectIndex(currentSelection);
	}

	/**
	 * Toggles the expansion when the select key (-5) is released.
	 * 
	 * @see javax.microedition.lcdui.CustomItem#keyReleased(int)
	 */
	protected void keyReleased(int keyCode)
	{
		if (keyCode == -5)
			toggleExpansion();
	}
	
	/**
	 * Set index on expanded choice.
	 * 
	 * @see javax.microedition.lcdui.CustomItem#pointerPressed(int, int)
	 */
	protected void pointerPressed(int x, int y)
	{
		if (fExpanded) {
			// Taps right of fScrollX step the selection (upper half previous, lower half next) and
			// keep the popup open.
			if (x > fScrollX) {
				if (y < fHeight / 2) {
					selectPrevious();					
				} else {
					selectNext();
				}
				repaint();
				return;
			}
			// Row from y; e.g. fHeight 60 gives 20 px rows, so y = 25 is row 1, the middle one,
			// which collapses; rows 0 and 2 are ignored.
			int expandedSelection = y / (fHeight / 3);
			if (expandedSelection != 1) 
				return;
		} 			
		toggleExpansion();
	}
	
	private void toggleExpansion()
	{
		if (fExpanded)
		{
			// fExpanded must be cleared first so selectIndex commits to fGroup instead of writing
			// the local field again.
			fExpanded = false;
			selectIndex(fLocalSelection);
			fireStateChanged();
		}
		else
		{
			// don't expand empty choices (since they don't have a selected item...)
			if (fGroup.size() == 0)
				return;
			// Copied before setting fExpanded so getSelectedIndex still reads the group.
			fLocalSelection = getSelectedIndex();
			fExpanded = true;
		}
		// Height changes threefold either way, so layout must be redone, not just repainted.
		invalidate();
	}

	/**
	 * @see javax.microedition.lcdui.CustomItem#sizeChanged(int, int)
	 */
	protected void sizeChanged(int width, int height) {
		fWidth = width;
		fHeight = height;			
		if (Device.hasPointerEvents())
		{
			// E.g. height 60 gives arrows 20 wide and 10 tall.
			fScrollArrowWidth = height/3;
			fScrollArrowHeight = height/6;
		}		
		// Without pointer events this equals the width.
		fScrollX = width - fScrollArrowWidth;
	}

	/**
	 * Drops the focus and collapses the popup.
	 * 
	 * @see javax.microedition.lcdui.CustomItem#traverseOut()
	 */
	protected void traverseOut()
	{
		super.traverseOut();
		fHasFocus = false;
		
		// Collapsing here drops fLocalSelection without committing it or firing a state change;
		// invalidate because the height shrinks.
		if (fExpanded)
		{
			fExpanded = false;
			invalidate();
		}
		else
		{
			repaint();
		}
	}

	/*
	 * @see javax.microedition.lcdui.IChoicePeer#delete(int)
	 */
	public void delete(int index)
	{
		// Element data is read from fGroup during paint, so notifications only need a repaint.
		repaint();
	}

	/*
	 * @see javax.microedition.lcdui.IChoicePeer#deleteAll()
	 */
	public void deleteAll()
	{
		repaint();
	}

	/*
	 * @see javax.microedition.lcdui.IChoicePeer#insert(int, java.lang.String, javax.microedition.lcdui.Image)
	 */
	public void insert(int index, String elementName, Image snapshot)
	{
		repaint();		
	}

	/*
	 * @see javax.microedition.lcdui.IChoicePeer#set(int, java.lang.String, javax.microedition.lcdui.Image)
	 */
	public void set(int index, String elementName, Image snapshot)
	{
		repaint();
	}

	/*
	 * @see javax.microedition.lcdui.IChoicePeer#setFont(int, javax.microedition.lcdui.Font)
	 */
	public void setFont(int index, Font font)
	{
		repaint();
	}

	/*
	 * @see javax.microedition.lcdui.IChoicePeer#setSelectedIndex(int, boolean)
	 */
	public void setSelectedIndex(int index, boolean selected)
	{
		// When expanded, the group is updated as well as the local selection so both agree;
		// deselection calls are ignored.
		if (selected)
		{
			if (fExpanded)
				fGroup.updateSelectionIndex(index);
			
			selectIndex(index);
			repaint();
		}
	}

	Item getSelectedItem()
	{
		return fChoiceGroup;
	}

	/*
	 * @see javax.microedition.lcdui.IChoicePeer#fireStateChanged()
	 */
	public void fireStateChanged()
	{
		Screen screen = fChoiceGroup.getScreen();
		// Only a Form owner is notified; other screens or no screen get nothing.
		if ((screen != null) && (screen.getDisplayableType() == Displayable.TYPE_FORM))
		{
			Form form = (Form)screen;
			form.callItemStateChanged(fChoiceGroup);
		}
	}
}
