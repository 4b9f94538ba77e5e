/*
 * Shows a List screen through a native list-view control in report mode, with one headerless
 * column kept as wide as the client area. The constructor copies the model's existing elements
 * into the control. Later model edits (insert, set, delete, selection) are forwarded here as
 * native messages, and control notifications flow back through parentNotified into model selection
 * updates and the select command. Element images live in one small-image list whose index 0 is a
 * blank bitmap filled with the background color, so rows without an image use index 0. The control
 * is created with shared image lists, so this peer creates and destroys every image list itself.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Callback;
import com.ibm.ive.midp.win.LVCOLUMN;
import com.ibm.ive.midp.win.LVITEM;
import com.ibm.ive.midp.win.NMLISTVIEW;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.RECT;
import com.ibm.ive.midp.win.TCHAR;
import com.ibm.ive.midp.win.WNDCLASS;

/**
 * Implements the peer for a list.
 */
class ListPeer extends DisplayablePeer implements IChoicePeer
{
/**
 * Extended-style bit that gives each row a check box; its state images are what the two values
 * below select.
 */
final static int LVS_EX_CHECKBOXES		= 0x4;
/**
 * State-image index 2 shifted left 12 bits into the state field; it marks a row as checked.
 */
final static int LVS_BUTTON_CHECKED     = 0x2000;
/**
 * State-image index 1 shifted left 12 bits; it marks a row as unchecked and is the state given to
 * every new row.
 */
final static int LVS_BUTTON_UNCHECKED   = 0x1000;
final static int LVM_UPDATE			=	0x102A;
/**
 * The native class's own window procedure, read once in the static block; windowProc hands every
 * message on to it.
 */
final static int ListProc;

final static TCHAR ListClass = new TCHAR (0, "SysListView32", true);
private static Callback ListCallback;

static {
	// GetClassInfo fills lpfnWndProc for the already-registered list-view class, which becomes
	// ListProc.
	WNDCLASS lpWndClass = new WNDCLASS ();
	OS.GetClassInfo(0, ListClass, lpWndClass);
	ListProc = lpWndClass.lpfnWndProc;
}

List fList;
/**
 * Handle of the small-image list, or 0 while none exists; addImage creates it on first use.
 */
private int fImageList;
/**
 * Number of element images added and not yet deleted; the blank at index 0 is not counted.
 */
private int fImageCount;

boolean ignoreNotify = false;


/**
* Creates a new list with the specified attributes
 */
public ListPeer(ShellPeer parent, List list, int x, int y, int width, int height) {
	super(parent, list, x, y, width, height);


	// The column starts at the given width; adjustColumnWidth later sets it to the client width.
	LVCOLUMN column = new LVCOLUMN();
	column.mask = OS.LVCF_FMT|OS.LVCF_WIDTH;
	column.fmt = OS.LVCFMT_LEFT;
	column.cx = width;
	OS.SendMessageW(fHandle, OS.LVM_INSERTCOLUMN, 0, column);

	fList = list;
	// Registers this peer with the model so later model edits reach the control.
	fList.setPeer(this);

	int styleMask = 0;
	int style = 0;
	// full row select
	styleMask |= 0x20;
	style |= 0x20;

	// With one-click activation a single click raises LVN_ITEMACTIVATE, which parentNotified turns
	// into the select command.
	styleMask |= OS.LVS_EX_ONECLICKACTIVATE;
	style |= OS.LVS_EX_ONECLICKACTIVATE;

	int type = list.getType();

	// EXCLUSIVE lists also get check boxes; setRadioStateImages then swaps their state images for
	// radio buttons.
	if (type == List.MULTIPLE || type == List.EXCLUSIVE) {
		styleMask |= LVS_EX_CHECKBOXES;
		style |= LVS_EX_CHECKBOXES;
	}

	// wParam is the mask, so only the bits named in styleMask are changed.
	OS.SendMessageW(fHandle, OS.LVM_SETEXTENDEDLISTVIEWSTYLE, styleMask, style);

	if (type == List.EXCLUSIVE)
		setRadioStateImages();

	// Runs after setPeer and the style setup, so each copied row is inserted with its final style
	// and selection state.
	syncWithList(list);
}

/**
 * Builds a two-image state list, an empty radio at index 0 and a filled radio at index 1, matching
 * the unchecked and checked state values. Each image is square, with a side equal to one row's
 * height.
 */
void setRadioStateImages() {
	// The high word holds the height needed for the given item count
	int empty = OS.SendMessageW(fHandle, OS.LVM_APPROXIMATEVIEWRECT, 0, 0);
	int oneItem = OS.SendMessageW(fHandle, OS.LVM_APPROXIMATEVIEWRECT, 1, 0);
	// Row height is the difference between the high words for one row and for none; for example,
	// 20 and 4 give 16-pixel images.
	int width = (oneItem >> 16) - (empty >> 16);
	int height = width;

	int count = 2;

	int hStateList = OS.ImageList_Create(width, height, 0, count, count);
	int hDC = OS.GetDC(fHandle);
	int memDC = OS.CreateCompatibleDC(hDC);
	// Both images are drawn side by side into one bitmap that is count images wide.
	int hBitmap = OS.CreateCompatibleBitmap(hDC, width * count, height);
	int hOldBitmap = OS.SelectObject(memDC, hBitmap);


	// Draw empty radio image.
	RECT rect = new RECT();
	OS.SetRect(rect, 0, 0, width * count, height);
	// The whole strip is first filled with the list's background color, so the area around each
	// radio matches the row.
	int bkgColor = OS.SendMessageW(fHandle, OS.LVM_GETBKCOLOR, 0, 0);
	int hBrush = OS.CreateSolidBrush(bkgColor);
	OS.FillRect(memDC, rect, hBrush);
	OS.DeleteObject(hBrush);

	OS.SetRect(rect, 0, 0, width, height);
	OS.DrawFrameControl(memDC, rect, OS.DFC_BUTTON, OS.DFCS_BUTTONRADIO);

	// Draw filled radio image
	rect.left += width;
	rect.right += width;
	OS.DrawFrameControl(memDC, rect, OS.DFC_BUTTON, OS.DFCS_BUTTONRADIO | OS.DFCS_CHECKED);

	// The bitmap is selected out of the memory DC before it is handed to the image list.
	OS.SelectObject(memDC, hOldBitmap);
	OS.DeleteDC(memDC);
	OS.ReleaseDC(fHandle, hDC);
	// AddMasked cuts the strip into count images of the list's width.
	OS.ImageList_AddMasked(hStateList, hBitmap, 0);
	OS.DeleteObject(hBitmap);

	final int LVSIL_STATE = 2;
	int hOldStateList = OS.SendMessageW(fHandle, OS.LVM_GETIMAGELIST, LVSIL_STATE, 0);
	// Replaces the state list set up by the check-box style. Because image lists are shared, the
	// old list must be destroyed here.
	OS.SendMessageW(fHandle, OS.LVM_SETIMAGELIST, LVSIL_STATE, hStateList);

	if (hOldStateList != 0)
		OS.ImageList_Destroy(hOldStateList);
}

/**
 * Inserts every model element in order. Redraw is turned off only when there is at least one row
 * to add.
 */
void syncWithList(List list)
{
	int count = list.size();

	if (count == 0)
		return;

	OS.SendMessageW(fHandle, OS.WM_SETREDRAW, 0, 0);
	ChoiceImpl impl = fList.fChoice;

	for (int i = 0; i < count; i++)
		insert(i, impl.getString(i), impl.getImageSnapshot(i));

	OS.SendMessageW(fHandle, OS.WM_SETREDRAW, 1, 0);
}

/**
 * On focus, if rows exist but none is selected, row 0 is selected and focused before default
 * handling, so the keyboard has a current row.
 */
int windowProc (int hWnd, int msg, int wParam, int lParam)
{
	if (hWnd == 0)
		return 0;

	if (msg == OS.WM_SETFOCUS)
	{
		int count = OS.SendMessageW(hWnd, OS.LVM_GETITEMCOUNT, 0, 0);

		if (count == 0)
			return OS.CallWindowProcW(ListProc, hWnd, msg, wParam, lParam);

		int index = OS.SendMessageW(hWnd, OS.LVM_GETNEXTITEM, -1, OS.LVNI_SELECTED);

		if (index == -1) {
			LVITEM lvItem = new LVITEM();
			lvItem.mask = OS.LVIF_STATE;
			lvItem.state = OS.LVIS_SELECTED | OS.LVIS_FOCUSED;
			lvItem.stateMask = OS.LVIS_SELECTED | OS.LVIS_FOCUSED;
			OS.SendMessageW (hWnd, OS.LVM_SETITEM, 0, lvItem);
		}
	}

	return OS.CallWindowProcW(ListProc, hWnd, msg, wParam, lParam);
}

TCHAR getWindowClass ()
{
	return ListClass;
}

/**
 * Single selection in a report view without a header. LVS_SHAREIMAGELISTS stops the control from
 * destroying its image lists, which leaves that to this peer.
 */
int widgetStyle ()
{
	int bits = super.widgetStyle();
	bits |= OS.LVS_SINGLESEL |OS.LVS_REPORT ;

	/* No column header */
	bits |= OS.LVS_NOCOLUMNHEADER ;

	bits |= OS.WS_CLIPCHILDREN|OS.WS_TABSTOP|OS.LVS_SHAREIMAGELISTS;

	return bits;
}

/**
 * Detaches the list from the control before destroying it and resets the handle, so the next
 * addImage builds a new one.
 */
protected void destroyImageList() {

	final int LVSIL_SMALL = 1;
	OS.SendMessageW(fHandle, OS.LVM_SETIMAGELIST, LVSIL_SMALL, 0);
	OS.ImageList_Destroy(fImageList);
	fImageList = 0;
}

/**
 * The first image's size fixes the size for every image. Height is raised to the state-image
 * height, so an 8x8 image with 16-pixel radios gives an 8x16 list. A blank bitmap is added first,
 * so it occupies index 0.
 */
protected void createImageList(int width, int height) {

	/* Check here: we have to make sure the state image is at least as big as the small icon */
	final int LVSIL_STATE = 2;
	int stateImageList = OS.SendMessageW(fHandle, OS.LVM_GETIMAGELIST, LVSIL_STATE, 0);

	if(stateImageList != 0){
		int[] stateWidth = new int[1];
		int[] stateHeight = new int[1];
		OS.ImageList_GetIconSize (stateImageList, stateWidth, stateHeight);

		if(height < stateHeight[0])
			height = stateHeight[0];
	}

	fImageList = OS.ImageList_Create(width, height, 0, 1, 1);

	final int LVSIL_SMALL = 1;
	OS.SendMessageW(fHandle, OS.LVM_SETIMAGELIST, LVSIL_SMALL, fImageList);

	// Create the empty bitmap filled with the background color, and add it to the image list
	int hDC = OS.GetDC(fHandle);
	int memDC = OS.CreateCompatibleDC(hDC);
	int hBitmap = OS.CreateCompatibleBitmap(hDC, width, height);
	int hOldBitmap = OS.SelectObject(memDC, hBitmap);

	RECT rect = new RECT();
	OS.SetRect(rect, 0, 0, width, height);
	int bkgColor = OS.SendMessageW(fHandle, OS.LVM_GETBKCOLOR, 0, 0);
	int hBrush = OS.CreateSolidBrush(bkgColor);
	OS.FillRect(memDC, rect, hBrush);
	OS.DeleteObject(hBrush);

	OS.SelectObject(memDC, hOldBitmap);
	OS.DeleteDC(memDC);
	OS.ReleaseDC(fHandle, hDC);
	OS.ImageList_Add(fImageList, hBitmap, 0);
	OS.DeleteObject(hBitmap);
}

/**
 * Returns the new image's index in the list, which follows the blank at 0.
 */
protected int addImage(Image image) {
	fImageCount++;

	if (fImageList == 0)
		createImageList(image.getWidth(), image.getHeight());

	Image tempImage = resizeImage(image);
	return OS.ImageList_Add(fImageList, tempImage.fPeer.bmHandle, 0);
}

/**
 * Draws the image at 0,0 onto a new image of the list's icon size, so larger images are cropped at
 * the right and bottom.
 */
protected Image resizeImage (Image image) {
	// Create a temporary image which will contain the exact "small icon" size
	int[] height = new int[1];
	int[] width = new int[1];

	OS.ImageList_GetIconSize (fImageList, width, height);
	Image tempImage = Image.createUncachedImage(width[0], height[0]);
	Graphics graphics = tempImage.getGraphics();

	// Holds the source's lock and, when caching is on, pins it in the cache while it is drawn.
	synchronized(image.fPeer.fLock) {
		if (ImageCache.gUseCache)
			ImageCache.lock(image);

		graphics.drawImage (image, 0, 0, 0 /* default flags */);

		if (ImageCache.gUseCache)
			ImageCache.unlock(image);
	}

	graphics.dispose();
	// The bitmap is taken out of its DC before its handle goes to the image list.
	tempImage.fPeer.selectOutOfDC();
	return tempImage;
}

/**
 * ImageList_Remove closes the gap in the indices, so rows pointing past the deleted index shift
 * down by one. For example, deleting 2 from blank, a, b, c moves a row that used 3 to 2. When the
 * last image goes, the whole list is destroyed, and the next image sets a fresh size.
 */
protected void deleteImage(int deletedImage) {
	fImageCount--;

	// NOTE: we don't need to reset images between the deleted one and the max one... the max one could directly replace this one.
	if (fImageCount > 0) {
		LVITEM item = new LVITEM();
		item.mask = OS.LVIF_IMAGE;

		// The control's rows: on a delete the model has already lost its element.
		int count = OS.SendMessageW(fHandle, OS.LVM_GETITEMCOUNT, 0, 0);
		for (int i = 0; i < count; i++) {
			item.iItem = i;
			OS.SendMessageW(fHandle, OS.LVM_GETITEM, 0, item);

			if (item.iImage > deletedImage) {
				item.iImage--;
				OS.SendMessageW(fHandle, OS.LVM_SETITEM, 0, item);
			}
		}

		OS.ImageList_Remove(fImageList, deletedImage);
	}
	else {
		// Just destroy the image list. It will be recreated at the next addImage().
		destroyImageList();
	}
}

protected void replaceImage(int imageIndex, Image image) {
	Image tempImage = resizeImage(image);
	OS.ImageList_Replace(fImageList, imageIndex, tempImage.fPeer.bmHandle, 0);
}

/**
 * The row's image index is read before the row is removed; index 0 is the shared blank and is
 * never deleted.
 */
public void delete(int elementIndex) {
	if (fImageCount != 0) {
		LVITEM item = new LVITEM();
		item.mask = OS.LVIF_IMAGE;
		item.iItem = elementIndex;
		OS.SendMessageW(fHandle, OS.LVM_GETITEM, 0, item);

		if (item.iImage != 0)
			deleteImage(item.iImage);
	}

	OS.SendMessageW(fHandle, OS.LVM_DELETEITEM, elementIndex, 0);
	// Deleting the selected element selects the first in the model: the row shows it.
	if (fList.getType() != List.MULTIPLE && fList.getSelectedIndex() != -1)
		setSelectedIndex(fList.getSelectedIndex(), true);
	adjustColumnWidth();
}

public void deleteAll() {
	OS.SendMessageW(fHandle, OS.LVM_DELETEALLITEMS, 0, 0);

	if (fImageList != 0)
		destroyImageList();
	// The count is reset even when there was no list, keeping it in step with fImageList.
	fImageCount = 0;

	adjustColumnWidth();
}


/**
 * The text is copied into a zero-filled process-heap buffer that the item points to. The buffer is
 * freed once the control has taken the row. The new row starts unchecked, and then the model's
 * selection state for that index is applied.
 */
public void insert(int index, String string, Image image) {

	// Create the string
	int hHeap = OS.GetProcessHeap ();
	TCHAR buffer = new TCHAR (getCodePage(), string, true);
	int byteCount = buffer.length() * TCHAR.sizeof;
	int pszText = OS.HeapAlloc ( hHeap, OS.HEAP_ZERO_MEMORY, byteCount);
	OS.MoveMemory(pszText, buffer, byteCount);
	int imageIndex = 0;

	// Create an image index
	if (image !=  null) {
		imageIndex = addImage(image);
	}

	LVITEM item = new LVITEM();
	item.mask =  OS.LVIF_IMAGE| OS.LVIF_STATE| OS.LVIF_TEXT;
	item.pszText = pszText;
	item.iItem = index;
	item.iImage = imageIndex;
	item.iSubItem = 0;
	item.stateMask = OS.LVIS_STATEIMAGEMASK;
	item.state = OS.LVIS_STATEIMAGEMASK & LVS_BUTTON_UNCHECKED;
	OS.SendMessageW(fHandle, OS.LVM_INSERTITEM, 0, item);

	setSelectedIndex(index, fList.isSelected(index));

	OS.HeapFree ( hHeap, 0, pszText);

	adjustColumnWidth();
}


/**
 * Four cases for the image: none before and none now keeps 0; none before plus a new image adds
 * one; an old image with none now deletes it and sets 0; an old image plus a new one replaces it
 * at the same index.
 */
public void set(int elementIndex, String elementName, Image image) {

	int hHeap = OS.GetProcessHeap ();
	TCHAR buffer = new TCHAR (getCodePage(), elementName, true);
	int byteCount = buffer.length() * TCHAR.sizeof;
	int pszText = OS.HeapAlloc ( hHeap, OS.HEAP_ZERO_MEMORY, byteCount);
	OS.MoveMemory(pszText, buffer, byteCount);

	LVITEM item = new LVITEM();
	item.mask =  OS.LVIF_IMAGE;
	item.iItem = elementIndex;
	item.iSubItem = 0;

	// Get the old image index
	OS.SendMessageW(fHandle, OS.LVM_GETITEM, 0, item);

	if (item.iImage == 0) {
		if (image != null)
			item.iImage = addImage(image);
	}
	else {
		if (image == null) {
			deleteImage(item.iImage);
			item.iImage = 0;
		}
		else {
			replaceImage(item.iImage, image);
		}
	}

	item.mask |= OS.LVIF_TEXT;
	item.pszText = pszText;

	OS.SendMessageW(fHandle, OS.LVM_SETITEM, 0, item);
	OS.HeapFree ( hHeap, 0, pszText);
	OS.SendMessageW(fHandle, LVM_UPDATE, elementIndex, 0);
}


public void setFitPolicy(int policy)
{
	// Not supported
}

public void setFont(int index, Font font)
{
	// Not supported
}

public void setSelectedFlags(boolean[] selectedArrayToSet) {
	// Not supported
}

/**
 * IMPLICIT lists show selection as the row's selected and focused state; EXCLUSIVE and MULTIPLE
 * lists switch the row's state image between checked and unchecked.
 */
public void setSelectedIndex(int elementIndex, boolean isSelected) {
	LVITEM item = new LVITEM();
	item.mask |= OS.LVIF_STATE;

	if (fList.fChoice.fType == List.IMPLICIT) {
		item.stateMask = OS.LVIS_SELECTED | OS.LVIS_FOCUSED;
		item.state = isSelected ? OS.LVIS_SELECTED | OS.LVIS_FOCUSED: 0;
	}
	else {
		item.stateMask = OS.LVIS_STATEIMAGEMASK;
		item.state = isSelected ? LVS_BUTTON_CHECKED : LVS_BUTTON_UNCHECKED;
	}

	OS.SendMessageW(fHandle, OS.LVM_SETITEMSTATE, elementIndex, item);
}

public int size() { return 0; }


/**
 * Sizes the single column to the client width. It is called after each row insert or delete and
 * each bounds change.
 */
protected void adjustColumnWidth() {
	RECT rect = new RECT();
	OS.GetClientRect(fHandle, rect);
	int rectWidth = rect.right - rect.left;
	OS.SendMessageW(fHandle, OS.LVM_SETCOLUMNWIDTH, 0, rectWidth);
}

/**
 * For IMPLICIT lists, only a row gaining selection updates the model. For the other types, only
 * changes that land on exactly the checked or unchecked state image are passed on. An item change
 * returns 0 without calling super, while activation also falls through to super.
 */
int parentNotified(int code, int lParam) {
	if ( code == OS.LVN_ITEMCHANGED ) {
		NMLISTVIEW nmlistview = new NMLISTVIEW();
		OS.MoveMemory(nmlistview, lParam, NMLISTVIEW.sizeof);

		if (fList.getType() == List.IMPLICIT) {
			if ((nmlistview.uNewState & OS.LVIS_SELECTED) != 0)
				fList.updateSelectionIndex(nmlistview.iItem);
		}
		else {
			int bits = nmlistview.uNewState & OS.LVIS_STATEIMAGEMASK;
			if (bits == LVS_BUTTON_CHECKED ) {
				itemSelected(nmlistview.iItem);
			}
			else if (bits == LVS_BUTTON_UNCHECKED) {
				itemUnselected(nmlistview.iItem);
			}
		}

		return 0;
	}

	if ( code == OS.LVN_ITEMACTIVATE ) {
		fList.fireSelectCommand();
	}

	return super.parentNotified(code, lParam);
}

/**
 * On EXCLUSIVE lists the model is updated before the old row is unchecked. That way, the unchecked
 * notification for the old row no longer matches the model's selection, and itemUnselected does
 * not check it again.
 */
void itemSelected(int index) {
	if (fList.getType() == List.EXCLUSIVE) {
		int oldIndex = fList.getSelectedIndex();

		if (oldIndex == index)
			return;

		fList.updateSelectionIndex(index);

		if (oldIndex != -1)
			setSelectedIndex(oldIndex, false);
	}
	else if (fList.getType() == List.MULTIPLE) {
		fList.updateSelectionList(index, true);
	}
}

/**
 * On EXCLUSIVE lists, unchecking the selected row checks it again, so clicking the control cannot
 * leave the list with nothing checked.
 */
void itemUnselected(int index) {
	if (fList.getType() == List.EXCLUSIVE) {
		int oldIndex = fList.getSelectedIndex();

		if (oldIndex == index) {
			setSelectedIndex(index, true);
		}
	}

	if (fList.getType() == List.MULTIPLE) {
		fList.updateSelectionList(index, false);
	}
}


boolean wantsNotifyMessages() {
	return true;
}

/**
 * Binds windowProc, which takes four int arguments, as the native window procedure.
 */
Callback getWindowCallback () {
	return new Callback (this, "windowProc", 4); //$NON-NLS-1$
}

void setBounds(int x, int y, int width, int height) {
	super.setBounds(x, y, width, height);
	adjustColumnWidth();
}

public void	fireStateChanged() {}
public void dispose() {
	// Detaches from the model before the native window is destroyed, so later model changes are
	// not sent to a dead peer. The image lists are this peer's to destroy (LVS_SHAREIMAGELISTS).
	fList.setPeer(null);
	if (fImageList != 0)
		destroyImageList();
	// The state list is freed as well, including the radio list built by setRadioStateImages.
	final int LVSIL_STATE = 2;
	int hStateList = OS.SendMessageW(fHandle, OS.LVM_GETIMAGELIST, LVSIL_STATE, 0);
	if (hStateList != 0)
		OS.ImageList_Destroy(hStateList);
	super.dispose();
}
}
