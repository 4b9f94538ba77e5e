package javax.microedition.lcdui;

import com.ibm.ive.midp.Callback;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.RECT;
import com.ibm.ive.midp.win.SIZE;
import com.ibm.ive.midp.win.TCHAR;

import java.util.Vector;

/**
 * A STATIC control showing text: a form item's label, a piece of a StringItem, or a message.
 * Styles 0, SS_CENTER and SS_RIGHT wrap the text left, centred or right; 12 keeps it on one
 * line. It is created as wide as its text. A label of an item with commands takes the focus, which
 * selects the item; Return or a click on it runs the item's default command.
 */
class LabelPeer extends ItemPeer {
	private static final TCHAR gClass = new TCHAR(0, "STATIC", true); //$NON-NLS-1$
	private int fStyle;
	private String fText;
	private int fFont;
	private FormPeer fForm;

LabelPeer(WinPeer parent, String text, int style, Item item) {
	super(parent, item, style);
	fStyle = style;
	fText = text == null ? "" : text; //$NON-NLS-1$
	fForm = parent instanceof FormPeer ? (FormPeer) parent : null;
	fFont = (item instanceof StringItem ? ((StringItem) item).getFont() : Font.getDefaultFont()).fPeer.getHandle();
	OS.SendMessageW(fHandle, OS.WM_SETFONT, fFont, 0);
	setText(fText);
	setBounds(0, 0, getWidth(fText, fHandle, fFont), getNativePreferredHeight(Integer.MAX_VALUE));
}

TCHAR getWindowClass() {
	return gClass;
}

Callback getWindowCallback() {
	return new Callback(this, "windowProc", 4); //$NON-NLS-1$
}

/**
 * The width of text in the font, measured on the window's DC.
 */
static int getWidth(String text, int hwnd, int font) {
	int hdc = OS.GetDC(hwnd);
	int old = OS.SelectObject(hdc, font);
	SIZE size = new SIZE();
	char[] chars = text.toCharArray();
	OS.GetTextExtentPoint32W(hdc, chars, chars.length, size);
	OS.SelectObject(hdc, old);
	OS.ReleaseDC(hwnd, hdc);
	return size.cx;
}

void setText(String text) {
	fText = text == null ? "" : text; //$NON-NLS-1$
	super.setText(fText);
}

/** The height of the text wrapped at width (one line for style 12). */
int getNativePreferredHeight(int width) {
	int hdc = OS.GetDC(fHandle);
	int old = OS.SelectObject(hdc, fFont);
	RECT rect = new RECT();
	OS.SetRect(rect, 0, 0, Math.max(1, width), 0);
	char[] chars = fText.length() == 0 ? new char[] {' '} : fText.toCharArray();
	OS.DrawTextW(hdc, chars, chars.length, rect, OS.DT_CALCRECT | (fStyle == 12 ? OS.DT_SINGLELINE : OS.DT_WORDBREAK));
	OS.SelectObject(hdc, old);
	OS.ReleaseDC(fHandle, hdc);
	return rect.bottom;
}

int getNativePreferredWidth(int height) {
	return getWidth(fText, fHandle, fFont);
}

int getMinimumWidth() {
	return 1;
}

int getMinimumHeight() {
	return getNativePreferredHeight(Integer.MAX_VALUE);
}

public int getHAlignment() {
	if (fItem != null) return super.getHAlignment();
	return fStyle == OS.SS_CENTER ? Item.LAYOUT_CENTER : fStyle == OS.SS_RIGHT ? Item.LAYOUT_RIGHT : Item.LAYOUT_LEFT;
}

public Vector getPeers(int spaceLeftInRow, int fullWidth) {
	Vector peers = new Vector();
	peers.addElement(this);
	return peers;
}

private boolean isFocusable() {
	return fForm != null && fItem != null && fItem.fCommands != null && fItem.fCommands.size() > 0;
}

/** Runs the item's default command on the serial thread, as selecting the item does; false if it has none. */
private boolean fireDefaultCommand() {
	final Item item = fItem;
	if (!isFocusable() || item.fDefaultCommand == null) return false;
	AppManager.postSerialRunnable(new Runnable() {
		public void run() {
			item.fireCommand(item.fDefaultCommand);
		}
	});
	return true;
}

/** Takes the focus, unless this label or another piece of its item has it. */
public boolean traverse(int direction, int width, int height, int[] visRect) {
	WinPeer focused = findPeer(OS.GetFocus());
	if (!isFocusable() || focused instanceof LabelPeer && ((LabelPeer) focused).fItem == fItem) return false;
	setFocus();
	visRect[0] = 0;
	visRect[1] = 0;
	visRect[2] = getWidth();
	visRect[3] = getHeight();
	return true;
}

int windowProc(int hwnd, int msg, int wParam, int lParam) {
	switch (msg) {
		case OS.WM_SETFOCUS:
			if (isFocusable()) fForm.setSelectedItem(fItem);
			OS.InvalidateRect(hwnd, null, true);
			break;
		case OS.WM_KILLFOCUS:
			OS.InvalidateRect(hwnd, null, true);
			break;
		case OS.WM_LBUTTONUP:
			if (isFocusable()) setFocus();
			if (fireDefaultCommand()) return 0;
			break;
		case OS.WM_KEYDOWN:
			if (wParam == OS.VK_RETURN && fireDefaultCommand()) return 0;
			break;
		case OS.WM_PAINT: {
			int result = OS.CallWindowProcW(fDefaultProc, hwnd, msg, wParam, lParam);
			if (OS.GetFocus() == hwnd) {
				int hdc = OS.GetDC(hwnd);
				RECT rect = new RECT();
				OS.GetClientRect(hwnd, rect);
				OS.DrawFocusRect(hdc, rect);
				OS.ReleaseDC(hwnd, hdc);
			}
			return result;
		}
	}
	return OS.CallWindowProcW(fDefaultProc, hwnd, msg, wParam, lParam);
}
}
