package javax.microedition.lcdui;

import com.ibm.ive.midp.Callback;
import com.ibm.ive.midp.Rectangle;
import com.ibm.ive.midp.Util;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.RECT;
import com.ibm.ive.midp.win.SCROLLINFO;
import com.ibm.ive.midp.win.TCHAR;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class FormPeer extends DisplayablePeer {
	
	/**
	 * Private message handled in windowProc. It always runs createWidgets first and then
	 * updateScrollbar.
	 */
	private static final int MESSAGE_LAYOUT		= 1025;
	private static final int FORM_MARGIN	   	= 2;
	private static final int ROW_SPACING		= 0;
	
	/**
	 * Vector of Row objects
	 */
	private Vector fRows;
	
	/**
	 * The total height of all the widgets arranged on the form. This
	 * can be larger than the visible region (essentially the size
	 * of the screen), in which case the form is scrollable.
	 */
	private int fDesiredHeight;
	
	private int fCurrentRow = 0;
	
	/** 
	 * The peers for the form's Labels are stored in this hashtable
	 * so they can be reused when the layout changes.
	 */
	private Hashtable fLabelLookup;
	
	/**
	 * The peers for other item types are stored in this hashtable
	 */
	private Hashtable fItemPeerLookup;
	
	/**
	 * Position within its row of the peer that last accepted traversal
	 */
	private int fCurrentPosition = 0;

	/**
	 * The amount scrolled
	 */
	private int fAmountScrolled = 0;
	
	/**
	 * Is the scrollbar visible
	 */
	private boolean fScrollBarVisible;
	
	/**
	 * The item that has focus
	 */
	private Item fSelectedItem;
	
	private Screen fScreen;

	public FormPeer(ShellPeer shellHandle, Screen screen, int x, int y, int width, int height){
		super(shellHandle, screen, x, y, width, height);
		setScrollBarVisible(false);

		screen.fFormPeer = this;
		fScreen = screen;

		// fDesiredHeight must be computed before updateScrollbar, which compares it with the
		// visible height.
		fDesiredHeight = createWidgets(width);
		updateScrollbar(height);
		scrollSelectedItemIntoView();
	}
	
	protected void scrollSelectedItemIntoView(){
		if (fScreen.getDisplayableType() == Displayable.TYPE_FORM){
			Form form = (Form) fScreen;
			Item currentItem = form.fCurrentItem;
			if (currentItem != null){
				// we have a new value for the currentItem, scroll it into view
				IItemPeer peer = getPeer(currentItem);
				Rectangle bounds = peer.getBounds();
				// x and y stay 0, so the whole item is the region to bring into view. For example,
				// an item at y 300 and 40 high on a 200px form scrolls by min(300, 140) = 140.
				int[] visRect = new int[4];
				visRect[2] = bounds.width;
				visRect[3] = bounds.height;
				RECT rect = new RECT();
				rect.left = bounds.x;
				rect.top = bounds.y;
				rect.right = bounds.x + bounds.width;
				rect.bottom = bounds.y + bounds.height;
				scrollForm(visRect, rect);
				Util.bodyUnimplemented();
			}
			// Cleared even when it was null, so a pending item is scrolled to only once.
			form.fCurrentItem = null;
		}
	}
	public void setFocus(){
		if (getItemCount() == 0 || fRows == null){
			// it's an empty form, just set the shell peer as the owner
			// of the focus if necessary			
			super.setFocus();
			return;
		}
		
		// first check to see if the current focused window is a
		// child of this form (e.g. the editable textfield of a StringItem)
		// if so return
		int focusedWindow = OS.GetFocus();
		while (focusedWindow != 0){
			if (focusedWindow == this.fHandle){
				return;
			}
			focusedWindow = OS.GetParent(focusedWindow);
		}
		int lastFocusedPeer = 0;
		// retrieve the last focused window
		if (OS.IsSP) {
			if (fShell.fLastFocusBeforeSymbolScreen != 0){
				lastFocusedPeer = fShell.fLastFocusBeforeSymbolScreen;
				fShell.fLastFocusBeforeSymbolScreen = 0;
			}
		}
		
		int lastPosiblePosition = getHeight() + fAmountScrolled;
		
		int rowCount = fRows.size();

		for (int i = 0; i < rowCount; i++){
			// set the focus to the first item that the user can access	(in the screen )
			Row currentRow =  (Row)fRows.elementAt(i);
			// Rows starting above the scroll offset are skipped even when they are partly visible.
			if (currentRow.fY  >= fAmountScrolled ){
				// it should be visible so could contain the focusable item
				if (currentRow.fY > lastPosiblePosition)
					// all further rows are even lower
					// don't bother looking
					break;
				else {
					int peerCount = currentRow.fPeers.size();
					for (int c = 0; c < peerCount; c++){
						ItemPeer peer = (ItemPeer) currentRow.fPeers.elementAt(c);
						// When a saved handle exists, only that peer is tried. If it is not in a
						// visible row, focus falls through to super.setFocus.
						if (lastFocusedPeer != 0){
							if (lastFocusedPeer == peer.fHandle){
								traverseItem(peer, ItemPeer.TRAVERSE_DOWN);
								return;
							}
						} else if ((traverseItem(peer, ItemPeer.TRAVERSE_DOWN))) {
							return;
						}
					}
				}
			}	
		}
		// none accepted traversal
		super.setFocus();
		return;
	}
	
	public void dispose(){
		if (fRows != null){
			for (int i = 0; i < fRows.size(); i++){
				Row row = (Row)fRows.elementAt(i);
				for (int j = 0; j < row.fPeers.size(); j++){
					((ItemPeer) row.fPeers.elementAt(j)).dispose();
				}
			}
		}
		// Removes the back-reference set in the constructor.
		fScreen.fFormPeer = null;
		super.dispose();
	}

	
	private void setScrollBarVisible(boolean visible){
		fScrollBarVisible = visible;
		if (OS.IsWinCE) {
			
			// To hide on WinCE the range is shrunk to nMax 1 and the page is made 2, so the page
			// covers the whole range.
			if (!visible){
				final int SMALL_AMOUNT = 1;
				SCROLLINFO info = new SCROLLINFO();
				info.cbSize = SCROLLINFO.sizeof;
				info.fMask = OS.SIF_RANGE | OS.SIF_PAGE | OS.SIF_DISABLENOSCROLL;
				OS.GetScrollInfo(fHandle, OS.SB_VERT, info);	
				if (info.nMax - info.nMin - SMALL_AMOUNT >= 0){
					// shrink the range so the scrollbar can be hidden
					info.nMax = SMALL_AMOUNT;
					info.nPage = SMALL_AMOUNT;
					
					if (info.nPage != 0)
						// adjust the page value to hide it
						info.nPage = info.nPage+1;
					OS.SetScrollInfo(fHandle, OS.SB_VERT, info, false);
				}
			}
			
			SCROLLINFO info = new SCROLLINFO();
			info.cbSize = SCROLLINFO.sizeof;
			info.fMask = OS.SIF_RANGE | OS.SIF_PAGE;
			if (visible)
				info.fMask |= OS.SIF_DISABLENOSCROLL;
			OS.GetScrollInfo(fHandle, OS.SB_VERT, info);
			// When the page exactly covers the range, the range is set one wider without redraw
			// and then restored with redraw, so only the final state is painted.
			if (info.nPage == info.nMax - info.nMin +1){
				// this will disable it
				int max = info.nMax;
				info.nMax += 1;
				OS.SetScrollInfo(fHandle, OS.SB_VERT, info, false);
				info.nMax = max;
				OS.SetScrollInfo(fHandle, OS.SB_VERT, info, true);
			}
				
		} else {
			OS.ShowScrollBar(fHandle, OS.SB_VERT, visible);
		}	
	}	
	
	Callback getWindowCallback() {
		// 4 is the number of arguments windowProc takes.
		return new Callback(this, "windowProc", 4);		 //$NON-NLS-1$
	}
	
	/**
	 * The scroll range is 0..fDesiredHeight with one page per view height. Showing the bar narrows
	 * the client area, so the rows are laid out again.
	 */
	void updateScrollbar(int height){
		if (fDesiredHeight > height){
			// need to scroll, just refresh scrollbar values
			SCROLLINFO info = new SCROLLINFO();
			info.cbSize = SCROLLINFO.sizeof;
			info.fMask = OS.SIF_RANGE | OS.SIF_PAGE;
			info.nMin = 0;
			info.nMax = fDesiredHeight;
			info.nPage = height;
			OS.SetScrollInfo(fHandle, OS.SB_VERT, info, true);
			if (!fScrollBarVisible){
				this.setScrollBarVisible(true);
				// screen smaller now, layout again; the range follows the new height
				fDesiredHeight = createWidgets(getWidth());
				updateScrollbar(height);
			}
		} else {
			// Already hidden and nothing to scroll: leave the layout as it is.
			if (!fScrollBarVisible){
				return;
			}
			setScrollBarVisible(false);
			
			// Content that fits is shown from the top.
			fAmountScrolled = 0;
			createWidgets(getWidth());
		}
	}
	
	void layout(){
		// SendMessageW calls windowProc before returning, so the relayout has finished when
		// append, set, delete or insert return.
		OS.SendMessageW(fHandle, MESSAGE_LAYOUT, 0, 0);
	}
	
	public void append(Item item){
		layout();
	}	
	
	public void set(int index, Item newItem, Item oldItem){
		disposeOfItem(oldItem);
		// TODO optimize this
		Util.bodyUnimplemented();
		layout();
	}
	
	public void deleteAll(){
		if (fLabelLookup != null) {
			for (Enumeration e = fLabelLookup.elements(); e.hasMoreElements();)
				((LabelPeer)e.nextElement()).dispose();
			fLabelLookup = null;
		}
		if (fItemPeerLookup == null)
			return;
		// dispose of all the item peers
		Enumeration e = fItemPeerLookup.elements();
		while (e.hasMoreElements()){
			IItemPeer peer = (IItemPeer) e.nextElement();
			peer.dispose();
		}
		fItemPeerLookup = null;
		
		// everything is gone: the rows too, even when the scroll bar stays hidden
		fDesiredHeight = createWidgets(getWidth());
		updateScrollbar(getHeight());
	}
	
	public void delete(int index, Item deletedItem){
		disposeOfItem(deletedItem);
		// update the row cache
		// TODO optimize this to not recompute the entire thing
		Util.bodyUnimplemented();
		layout();
	}
	
	public void insert(int index, Item item){
		// update the row cache
		// TODO optimize this to not recompute the entire thing
		Util.bodyUnimplemented();
		layout();
	}
	
	protected void disposeOfItem(Item item) {
		LabelPeer label = fLabelLookup == null ? null : (LabelPeer)fLabelLookup.remove(item);
		if (label != null)
			label.dispose();
		// kill the peer (if any) associated with the deletedItem
		if (fItemPeerLookup == null)
			return;
		IItemPeer peer = (IItemPeer)fItemPeerLookup.get(item);
		if (peer != null){
			peer.dispose();
			fItemPeerLookup.remove(item);
		}	
	}
	
	int getItemCount(){
		return ((Form)fDisplayable).size();
	}
	
	Item getItem(int index){
		return ((Form)fDisplayable).get(index);
	}
		
	/**
	 * Rebuilds every row from scratch and returns the total content height. Peers and labels are
	 * reused through the two lookups.
	 */
	protected int createWidgets(int width){
		if (getItemCount() == 0){
			// empty form
			// return no shift
			fRows = new Vector();
			// erase amount that has been scrolled
			fAmountScrolled = 0;
			return 0;
		}

		// the whole thing needs to be recreated
		
		/*
		 * Freeze the screen while we run the layout.
		 * This will prevent the user from seeing an undrawn
		 * intermediate state.
		 */
		OS.SendMessageW(fHandle, OS.WM_SETREDRAW, 0, 0);
		
		fRows = new Vector();
		
		// we always have one row to start with
		int rowWidth = width - FORM_MARGIN;
		int firstRowAlignment = getItem(0).getHAlignment();
		// A first alignment of LAYOUT_DEFAULT is replaced by LAYOUT_LEFT, so the first row always
		// has a nonzero alignment.
		if (firstRowAlignment == Item.LAYOUT_DEFAULT) firstRowAlignment = Item.LAYOUT_LEFT;

		Row currentRow = new Row(FORM_MARGIN, 0, rowWidth, firstRowAlignment);
		currentRow.fY = 0;
		fRows.addElement(currentRow);
		for(int i = 0; i < getItemCount(); i++){
			Item item = getItem(i);
			// find the next item that should be on this row
			currentRow = addItemToRow(currentRow, item);
		}

		// addItemToRow leaves the last row open, so it is finished here. Its bottom edge is the
		// form height.
		currentRow.layoutPeers();
		int desiredHeight = currentRow.fY + currentRow.fCurrentHeight;

		// It may happen that we had scrolled down the form
		// (increasing fAmountScrolled) but then delete the only
		// item we had on the screen. We should then scroll
		// up so that we can see everything still on the screen.
		int oldAmountScrolled = fAmountScrolled;
		fAmountScrolled = 0;
		if (desiredHeight > getHeight() && (oldAmountScrolled + getHeight()) > desiredHeight){
			oldAmountScrolled = desiredHeight - getHeight();
		}
		scrollWindow(oldAmountScrolled, false);
		
		OS.SendMessageW(fHandle, OS.WM_SETREDRAW, 1, 0);
		// Outside WinCE, RDW_ALLCHILDREN also repaints the child controls drawn while redraw was
		// off.
		if (OS.IsWinCE)
			OS.InvalidateRect (fHandle, null, true);
		else {
			int flags = OS.RDW_FRAME | OS.RDW_INVALIDATE | OS.RDW_ERASE | OS.RDW_ALLCHILDREN;
			OS.RedrawWindow(fHandle, null, 0, flags);
		}
		return desiredHeight;
	}

	
	/**
	 * Add an item to the current row.
	 * May create a new row. 
	 * 
	 * An item has been appended at the end of Form<br>
	 * The previous row contains items that this item cannot be filled with<br>
	 * The current row may be full, if so,<p>
	 * 	create a new row<br>
	 * Otherwise,<p>
	 *  add this item
	 * 
	 * @param currentRow
	 * @param formItem
	 * @return the row that following items are added to
	 */
	protected Row addItemToRow(Row currentRow, Item formItem){
	    // If there's a label, put it on its own line
		if (formItem.getLabel() != null){
			// A labelled item always starts below its own label row.
			currentRow = addLabelRow(currentRow, formItem);
		} else {
			// may have been a label, delete the label only
			// if the item requires it
			if (fLabelLookup != null) {
				LabelPeer labelPeer = (LabelPeer)fLabelLookup.get(formItem);
				if (labelPeer != null) {
					labelPeer.dispose();
					fLabelLookup.remove(formItem);
				}
			}
			// if there's a preceding newline
			if (getNewlineBefore(formItem, currentRow.fAlignment)){
				// On an empty row no new row is made. Only the item's alignment is adopted.
				if (currentRow.getPeerCount() != 0){
					// we have some items, e.g. a previous label
					// start a new row
					int height = currentRow.layoutPeers();
					currentRow = currentRow.createNextRow(height + ROW_SPACING);
					fRows.addElement(currentRow);
				} else {
					// we are on an empty row
					// simply set the alignment
					if (formItem.getHAlignment() != Item.LAYOUT_DEFAULT){
						currentRow.fAlignment = formItem.getHAlignment();
					}
				}
			}		
		}
		
		// now we want to add the actual control
		// if necessary, add to a new row
		// e.g. a 120x88 Canvas cannot fit on a 90px row
		IItemPeer peer = getPeer(formItem);

		// An item may split into several peers. Each peer after the first starts a new row.
		Vector peers = peer.getPeers(currentRow.getSpaceLeft(), currentRow.fMaxWidth);
		for (int c = 0; c < peers.size(); c++){
			ItemPeer currentPeer = (ItemPeer) peers.elementAt(c);
			if (c != 0){
				// start a new row
				int height = currentRow.layoutPeers();
				currentRow = currentRow.createNextRow(height + ROW_SPACING);
				fRows.addElement(currentRow);
			}

			// A peer wider than the remaining space moves to a fresh row.
			if (!currentRow.addPeer(currentPeer)){
				// it didn't fit, start a new row
				int height = currentRow.layoutPeers();
				currentRow = currentRow.createNextRow(height + ROW_SPACING);
				fRows.addElement(currentRow);
				currentRow.addPeer(currentPeer);
			}
		}
		
		// check for newline after	
		if (getNewlineAfter(formItem, 0)){
			// An empty row is never closed, so no blank row is added.
			if (currentRow.getPeerCount() != 0){
				// be careful not to add one in the first row 
				// when  we are not room for it
				int height = currentRow.layoutPeers();
				currentRow = currentRow.createNextRow(height + ROW_SPACING);
				fRows.addElement(currentRow);
			}
		}
		return currentRow;
	}
	
	/**
	 * Add a new row containing only the label associated with an item<P>
	 * 
	 * @param currentRow 
	 * @param formItem
	 * @return the row following the label row
	 */
	protected Row addLabelRow(Row currentRow, Item formItem){
		// we need to add a new line because we have a label for this item
		if (currentRow.getPeerCount() != 0){
			int height = currentRow.layoutPeers();
			currentRow = currentRow.createNextRow(height + ROW_SPACING);
			fRows.addElement(currentRow);
		}
		LabelPeer labelPeer = getLabel(formItem);
		int labelWidth = currentRow.fMaxWidth;
		// The label spans the full row width, and its row is closed so the item starts on the next
		// row.
		int labelHeight = labelPeer.getPreferredHeight(labelWidth);
		labelPeer.setBounds(currentRow.fX, currentRow.fY, labelWidth, labelHeight);
		currentRow.addPeer(labelPeer);
		// now finalize this current row (probably just the label)
		// as we know we may be put on a whole new row
		int height = currentRow.layoutPeers();
		currentRow = currentRow.createNextRow(height + ROW_SPACING);
		fRows.addElement(currentRow);
		return currentRow;
	}

	private LabelPeer getLabel(Item formItem){
		if (fLabelLookup == null)
			fLabelLookup = new Hashtable();
		LabelPeer peer = (LabelPeer)fLabelLookup.get(formItem);
		if (peer != null) {
			// we already have one, reuse it
			peer.setText(formItem.getLabel());
			return peer;
		}

		// Styles are 0 for default or left, SS_RIGHT for right and SS_CENTER for center. Other
		// alignments keep 0.
		int style = 0;
		switch(formItem.getHAlignment()){
			case Item.LAYOUT_DEFAULT:
			case Item.LAYOUT_LEFT:
				style = 0;
				break;
			case Item.LAYOUT_RIGHT:
				style = OS.SS_RIGHT;
				break;
			case Item.LAYOUT_CENTER:	
				style = OS.SS_CENTER;
				break;
		}
		
		peer = new LabelPeer(this, formItem.getLabel(), style, null);
		fLabelLookup.put(formItem, peer);
		return peer;	
	}
		
	private boolean getNewlineBefore(Item formItem, int  horizontalLayout){
		// enforce justification
		if (formItem.getHAlignment() != Item.LAYOUT_DEFAULT && formItem.getHAlignment() != horizontalLayout)
			return true;
		switch(formItem.getType()){
			case Item.TYPE_CHOICEGROUP:
				return true;
			case Item.TYPE_DATEFIELD:
			case Item.TYPE_TEXTFIELD:
			case Item.TYPE_GAUGE:
				if ((formItem.getLayout() & Item.LAYOUT_2) == 0){
					return true;
				}
				break;
			default:
				if ((formItem.getLayout() & Item.LAYOUT_NEWLINE_BEFORE) == Item.LAYOUT_NEWLINE_BEFORE){
					return true;
				}
				return false;
		}			
		// default to true
		return true;
	}
	
	private boolean getNewlineAfter(Item formItem, int  horizontalLayout){
		switch(formItem.getType()){
			case Item.TYPE_CHOICEGROUP:
				return true;
			case Item.TYPE_DATEFIELD:
			case Item.TYPE_TEXTFIELD:
			case Item.TYPE_GAUGE:

				if ((formItem.getLayout() & Item.LAYOUT_2) == 0){
					return true;
				}
				break;
			default:
				if ((formItem.getLayout() & Item.LAYOUT_NEWLINE_AFTER) == Item.LAYOUT_NEWLINE_AFTER){
					return true;
				}
				return false;
		}			
		// default to true
		return true;
	}

	/**
	 * One peer per Item is cached, so a relayout reuses the existing widgets.
	 */
	private IItemPeer getPeer(Item formItem){
		if (fItemPeerLookup == null) {
			fItemPeerLookup = new Hashtable();
		}
		IItemPeer peer = (IItemPeer) fItemPeerLookup.get(formItem);
		if (peer != null){
			return peer;
		}
		peer = PeerFactory.createPeer(this, formItem, fShell.fCurrentDisplay);
		fItemPeerLookup.put(formItem, peer);
		return peer;
	}

	int windowProc (int hWnd, int msg, int wParam, int lParam) {
		switch (msg) {
			case MESSAGE_LAYOUT:
				fDesiredHeight = createWidgets(getWidth());
				updateScrollbar(getHeight());
				return 0;
			
			case OS.WM_SIZE: {
				handleSizeChanged(lParam);
				break;
			 }
			case OS.WM_VSCROLL: {		
				SCROLLINFO info = new SCROLLINFO();
				info.cbSize = SCROLLINFO.sizeof;
				info.fMask = OS.SIF_RANGE | OS.SIF_POS | OS.SIF_PAGE | OS.SIF_TRACKPOS;
				OS.GetScrollInfo(hWnd, OS.SB_VERT, info);
				int savedPos = info.nPos;
				// compute the new position from the scroll request
				int code = wParam & 0xFFFF;
				switch (code) {
					case OS.SB_LINEUP:			info.nPos -= 1; break;
					case OS.SB_LINEDOWN:		info.nPos += 1; break;
					case OS.SB_PAGEUP:			info.nPos -= info.nPage; break;
					case OS.SB_PAGEDOWN:		info.nPos += info.nPage; break;
					case OS.SB_THUMBTRACK:		info.nPos = info.nTrackPos; break;
					case OS.SB_LEFT:			info.nPos = info.nMin; break;
					case OS.SB_RIGHT:			info.nPos = info.nMax; break;
				}
				// Only the position is written back. Reading it again returns the value the
				// control clamped into the range, so the content moves by the real change. For
				// example, with nMax 500 and a page of 200 the top position is 301, so a page down
				// from 250 asks for 450 but scrolls by 51.
				info.fMask = OS.SIF_POS;
				OS.SetScrollInfo(hWnd, OS.SB_VERT, info, true);
				OS.GetScrollInfo(hWnd, OS.SB_VERT, info);
				scrollWindow(info.nPos - savedPos, false);
				break;
			}
		}
		// The default procedure also runs for WM_SIZE and WM_VSCROLL. Only the layout message
		// returns early.
		return OS.DefWindowProcW(hWnd, msg, wParam, lParam);
	}
	
	/**
	 * A positive change moves the content up and adds to fAmountScrolled. Pass false when the
	 * caller has already set the scrollbar position.
	 */
	void scrollWindow(int verticalChange, boolean updateScrollBars){
		if (updateScrollBars){
			SCROLLINFO info = new SCROLLINFO();
			info.cbSize = SCROLLINFO.sizeof;
			info.fMask = OS.SIF_POS;
			OS.GetScrollInfo(fHandle, OS.SB_VERT, info);
			info.nPos += verticalChange;
			OS.SetScrollInfo(fHandle, OS.SB_VERT, info, true);
		}

		if (verticalChange == 0){
			// don't update if there's no change
			return;
		}
		this.fAmountScrolled += verticalChange;
		OS.ScrollWindowEx(fHandle, 0, -verticalChange, null, null, 0, null, 7);
		OS.UpdateWindow(fHandle);
	}
	
	TCHAR getWindowClass () {
		return getMidpWindowClass();
	}
		
	int widgetStyle() {
		return super.widgetStyle() | OS.WS_VSCROLL | OS.WS_CLIPCHILDREN;
	}
	
	void setBounds (int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		updateScrollbar(height);
	}

	/**
	 * Always returns true. When no peer takes traversal, the form scrolls toward the next row
	 * instead.
	 */
	public boolean handleTraversalEvent(boolean up){

		if (fRows == null){
			// the form is still initializing
			return true;
		} 

		int viewWidth = getWidth();
		int viewHeight = getHeight();
		
		int currentRowNum = 0;
		int currentPosition = -1;
		
		int lastVisiblePosition = getHeight() + fAmountScrolled;
		
		// First find the row that contains the top visible item
		Row currentRow = null;
		for (int i = 0; i < fRows.size(); i++){
			currentRow = (Row) fRows.elementAt(i);
			if (currentRow.fY < lastVisiblePosition && currentRow.fY + currentRow.fCurrentHeight > fAmountScrolled){
				// this row has a selectable item
				currentRowNum = i;
				break;
			}
		}
		int focusedItemHandle = getFocusedItemHandle();
		// then get the current position of the focus item
		boolean focusedItemFound = false;
		for (int i =  currentRowNum; i < fRows.size() && !focusedItemFound; i++){
			currentRow = (Row) fRows.elementAt(i);
			
			if (currentRow.fY > lastVisiblePosition){
				// no more visible items
				// ignore this row and the previous row as well
				currentRowNum--;
				break;
			}
			for (int c = 0; c < currentRow.fPeers.size(); c++){
				ItemPeer peer = (ItemPeer) currentRow.fPeers.elementAt(c);
				if (peer.fHandle == focusedItemHandle){
					// we have our traversal starting point
					currentPosition = c;
					focusedItemFound = true;
					break;
				}
			}
			
			if (!focusedItemFound){
				currentRowNum++;	
			}
		}
	
		// If focus was found in no row, the search loop leaves the index one past the end.
		if (currentRowNum == fRows.size())
			currentRowNum = fRows.size() -1;
		
		int direction = (up) ? ItemPeer.TRAVERSE_UP : ItemPeer.TRAVERSE_DOWN;
		int rowIncrement = (up) ? -1 : 1;
		
		if (focusedItemFound){
			if (traverseThroughRow(currentRow, currentPosition, direction)){
				return true;
			} else {
				// on the way out
				currentRowNum += rowIncrement;
			}
		}
		
		// didn't find an item in our current row traversal direction
		// loop through rows until we find one
		for (; currentRowNum < fRows.size() && currentRowNum >=0; currentRowNum += rowIncrement){
			currentRow =  (Row) fRows.elementAt(currentRowNum);
			// try a row up and see if it is accepted
			// if we don't find anything, then keep going
			// no need to check if the current row is visible
			// as if we are not visible we will try to scroll
			// to the bottom anyway
			int rowStart = (up) ? currentRow.fPeers.size() -1 : 0;
			boolean foundItem = traverseThroughRow(currentRow, rowStart, direction);
			if (foundItem){
				return true;
			}
			
			if (up) {
				if (currentRow.fY < fAmountScrolled ){
					// scroll so that the item is just below the
					// top of the view port
					scrollWindow(currentRow.fY - fAmountScrolled, true);
					return true;
				}
			} else {
				// For example, a row at y 380 and 60 high in a view of 0..400 scrolls by min(40,
				// 380) = 40.
				if (currentRow.fY + currentRow.fCurrentHeight > lastVisiblePosition){
					// scroll down so that the item 
					// desired traversal off screen if possible
					int change = (currentRow.fY + currentRow.fCurrentHeight) - lastVisiblePosition;
					// make sure we don't jump off the top of the screen!
					change = Math.min(change, currentRow.fY - fAmountScrolled);	
					scrollWindow(change, true);
					return true;
				}
			}
		}
		return true;
	}
	
	/**
	 * TRAVERSE_DOWN walks forward to the end of the row. Any other direction walks back to index 0.
	 */
	boolean traverseThroughRow(Row row, int start, int direction){
		int end = -1;
		int increment = -1;
		if (direction == ItemPeer.TRAVERSE_DOWN){
			end = row.fPeers.size();
			increment = 1;
		}
		
		for (int i = start; i!= end; i += increment){
			ItemPeer peer = ((ItemPeer) row.fPeers.elementAt(i));
			boolean wantsTraversal = traverseItem(peer, direction);
			if (wantsTraversal){
				fCurrentPosition = i;
				return true;
			}
		}
		// didn't find any on this row
		return false;
	}

	/**
	 * Walks up the window hierarchy until it finds
	 * this form.
	 * 
	 * @return the handle of the widget that corresponds to the focused
	 * Item (or 0 if no focused item)
	 */
	int getFocusedItemHandle(){
		// Returns the direct child of this form that holds focus, or 0 when focus is outside the
		// form.
		int currentHandle = OS.GetFocus();
		int lastHandle = 0;
		while (currentHandle != 0){
			if (currentHandle == fHandle){
				return lastHandle;
			}	
			lastHandle = currentHandle;
			currentHandle = OS.GetParent(currentHandle);
		}
		return 0;
	}

	boolean isRowVisible(Row currentRow){
		if (currentRow.fY < fAmountScrolled)
			// item is hidden above the top of the visible region
			return false;

		if (currentRow.fY + currentRow.fCurrentHeight > getHeight() + fAmountScrolled)
			// item is hidden below the bottom of the visible region
			return false;
		
		return true;
	}
	
	Item getSelectedItem(){
		return fSelectedItem;
	}
	
	void setSelectedItem(Item item){
		if (fSelectedItem == item)
			return;
		fSelectedItem = item;
		rebuildMenus();
	}
	
	protected boolean traverseItem(ItemPeer peer, int direction){
		// give the item a visible rectangle limited to
		// the visible size and see what happens
		int formWidth = getWidth();
		int formHeight = getHeight();
		// get the bounds of the item in its parent's coordinate space
		RECT childRect = peer.getWindowBounds();
		int childHeight = childRect.bottom - childRect.top;
		int childWidth = childRect.right - childRect.left;
		int [] visibleRect = new int[4];
		
		visibleRect[0] = 0;
		// The y offset is the part of the child hidden above the form's top. For example, with a
		// child top of -30, a height of 100 and a form of 200, visibleRect is y 30, height min(70,
		// 200) = 70.
		visibleRect[1] = Math.max(0, childRect.top * -1);
		visibleRect[2] = Math.min(childWidth, formWidth);
		visibleRect[3] = Math.min(childHeight - visibleRect[1], formHeight);

		// The peer may rewrite visibleRect. The form scrolls only if the returned rectangle still
		// lies inside the item.
		boolean internalTraversal = peer.traverse(direction, formWidth, formHeight, visibleRect);
		if (internalTraversal){
			// it wanted traversal
			if (checkVisRect(visibleRect, childWidth, childHeight)){
				// this method will scroll if necessary
				scrollForm(visibleRect, childRect);
			}
		}
		return internalTraversal;
	}
	
	
	/**
	 * An item above the top scrolls the form down by the overlap. An item below the bottom scrolls
	 * it up, but by at most currentY so the item's top stays visible.
	 */
	protected void scrollForm(int[] visibleRect, RECT itemBounds){
		int scrollAmount = 0;		
		int currentY = visibleRect[1] + itemBounds.top;
		if (currentY < 0){
			scrollAmount = currentY;
		} else {
			int currentBottom = currentY + visibleRect[3];
			int formHeight = getHeight();
			if (currentBottom > formHeight){
				scrollAmount = currentBottom - formHeight;
				scrollAmount = Math.min(currentY, scrollAmount);
			}
		}
		if (scrollAmount != 0){
			// we need to scroll the window
			scrollWindow(scrollAmount, true);
		}
	}
	
	protected boolean checkVisRect(int[] visibleRect, int itemWidth, int itemHeight){
		int x = visibleRect[0]; 
		int y = visibleRect[1];
		int width = visibleRect[2];
		int height = visibleRect[3];
		// A rectangle with a negative value, or one reaching past the item, is rejected.
		if (x < 0 || y < 0 || width < 0 || height < 0)
			return false;
		if (x + width <= itemWidth  && y + height <= itemHeight){
			// total visible space does not exceed total
			// width/height of the item
			return true;
		}
		return false;
	}
		
	/**
	 * Forwards the back event to the focused window when the
	 * selected item requires it.
	 * 
	 * @see javax.microedition.lcdui.DisplayablePeer#handleBackKey(int, int, int)
	 */
	void handleBackKey(int msg, int wparam, int lparam) {
		if (fSelectedItem != null && fSelectedItem.getType() == Item.TYPE_TEXTFIELD){
			OS.SHSendBackToFocusWindow(msg, wparam, lparam);
		}else{
			super.handleBackKey(msg, wparam, lparam);			
		}
	}
}
