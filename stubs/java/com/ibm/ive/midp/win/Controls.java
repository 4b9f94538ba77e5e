/*
 * Part of the stand-in for Win32 (see OS): the system window classes the runtime creates or
 * subclasses (the dialog class, STATIC, EDIT, BUTTON, SysListView32, SysDateTimePick32), their
 * plain drawing, and image lists and menus.
 */
package com.ibm.ive.midp.win;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

final class Controls {
	static final class ImageList {
		int width, height;
		Vector images = new Vector();
		ImageList(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
	static final class Menu {
		Vector items = new Vector();
	}
	static final class Edit {
		int start, end, limit = 30000;
	}
	static final class ListView {
		Vector items = new Vector();
		int extendedStyle, smallImages, stateImages, hot = -1;
	}
	static final class Item {
		String text = ""; //$NON-NLS-1$
		int image, state;
	}
	static final class DateTime {
		Calendar calendar = Calendar.getInstance();
		String format = ""; //$NON-NLS-1$
	}

	static final int DIALOG = 0x100, STATIC = 0x104, EDIT = 0x108, BUTTON = 0x10C, LISTVIEW = 0x110, DATETIME = 0x114;
	static final Color FACE = new Color(Gdi.rgb(OS.GetSysColor(OS.COLOR_3DFACE)));
	static final Color HIGHLIGHT = new Color(Gdi.rgb(OS.GetSysColor(OS.COLOR_HIGHLIGHT)));

static void registerSystemClasses() {
	register("#32770", DIALOG, OS.COLOR_3DFACE); //$NON-NLS-1$
	register("STATIC", STATIC, OS.COLOR_3DFACE); //$NON-NLS-1$
	register("EDIT", EDIT, OS.COLOR_WINDOW); //$NON-NLS-1$
	register("BUTTON", BUTTON, OS.COLOR_3DFACE); //$NON-NLS-1$
	register("SysListView32", LISTVIEW, OS.COLOR_WINDOW); //$NON-NLS-1$
	register("SysDateTimePick32", DATETIME, OS.COLOR_WINDOW); //$NON-NLS-1$
}

static void register(String name, int proc, int color) {
	WNDCLASS wc = new WNDCLASS();
	wc.lpfnWndProc = proc;
	wc.hbrBackground = OS.CreateSolidBrush(OS.GetSysColor(color));
	wc.lpszClassName = OS.allocString(name);
	OS.RegisterClassW(wc);
}

/** True for the window procedure of a system class. */
static boolean isSystemProc(int address) {
	return address >= DIALOG && address <= DATETIME && address % 4 == 0;
}

/** Calls the window procedure of a system class. */
static int call(int address, int hwnd, int msg, int wParam, int lParam) {
	Win win = OS.win(hwnd);
	switch (address) {
		case STATIC: return staticProc(win, msg, wParam, lParam);
		case EDIT: return editProc(win, msg, wParam, lParam);
		case BUTTON: return buttonProc(win, msg, wParam, lParam);
		case LISTVIEW: return listProc(win, msg, wParam, lParam);
		case DATETIME: return dateTimeProc(win, msg, wParam, lParam);
	}
	return OS.DefWindowProcW(hwnd, msg, wParam, lParam);
}

static void created(Win win) {
	if ("EDIT".equals(win.className)) win.data = new Edit(); //$NON-NLS-1$
	if ("SysListView32".equals(win.className)) win.data = new ListView(); //$NON-NLS-1$
	if ("SysDateTimePick32".equals(win.className)) win.data = new DateTime(); //$NON-NLS-1$
}

/** A painting Graphics2D on the window's surface, cleared to its background. */
static Graphics2D beginPaint(Win win, PAINTSTRUCT ps) {
	OS.BeginPaint(win.handle, ps);
	Graphics2D g = win.surface().createGraphics();
	g.setColor(new Color(Gdi.rgb(win.background)));
	g.fillRect(0, 0, win.clientWidth(), win.clientHeight());
	g.setFont(Gdi.font(Gdi.dc(ps.hdc)));
	return g;
}

static void endPaint(Win win, PAINTSTRUCT ps, Graphics2D g) {
	g.dispose();
	OS.EndPaint(win.handle, ps);
}

static boolean focused(Win win) {
	return OS.GetFocus() == win.handle;
}

/** Splits text at line breaks, and at spaces where a line is wider than width. */
static Vector wrap(String text, FontMetrics metrics, int width) {
	Vector lines = new Vector();
	String[] paragraphs = text.replace("\r\n", "\n").split("\n", -1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	for (int p = 0; p < paragraphs.length; p++) {
		String rest = paragraphs[p];
		while (metrics.stringWidth(rest) > width && rest.length() > 1) {
			int cut = rest.length();
			while (cut > 1 && metrics.stringWidth(rest.substring(0, cut)) > width) cut--;
			int space = rest.lastIndexOf(' ', cut);
			if (space > 0) cut = space;
			lines.addElement(rest.substring(0, cut));
			rest = rest.substring(space > 0 ? cut + 1 : cut);
		}
		lines.addElement(rest);
	}
	return lines;
}

static int staticProc(Win win, int msg, int wParam, int lParam) {
	switch (msg) {
		case OS.WM_PAINT: {
			PAINTSTRUCT ps = new PAINTSTRUCT();
			Graphics2D g = beginPaint(win, ps);
			int type = win.style & 0x1f;
			if (type == OS.SS_BITMAP) {
				Object bitmap = win.data instanceof Integer ? Gdi.get(((Integer) win.data).intValue()) : null;
				if (bitmap instanceof Gdi.Bitmap) g.drawImage(((Gdi.Bitmap) bitmap).image, 0, 0, null);
			} else if (type != 13) {
				FontMetrics metrics = g.getFontMetrics();
				Vector lines = type == 12 ? wrap(win.text, metrics, Integer.MAX_VALUE) : wrap(win.text, metrics, win.clientWidth());
				g.setColor(Color.black);
				for (int i = 0; i < lines.size(); i++) {
					String line = (String) lines.elementAt(i);
					int x = 0;
					if (type == OS.SS_CENTER) x = (win.clientWidth() - metrics.stringWidth(line)) / 2;
					if (type == OS.SS_RIGHT) x = win.clientWidth() - metrics.stringWidth(line);
					g.drawString(line, x, i * metrics.getHeight() + metrics.getAscent());
				}
			}
			endPaint(win, ps, g);
			return 0;
		}
		case OS.STM_SETIMAGE: {
			int old = win.data instanceof Integer ? ((Integer) win.data).intValue() : 0;
			// wParam, which in Win32 names the image type, is ignored. Painting draws the stored
			// handle only when it refers to a bitmap.
			win.data = new Integer(lParam);
			OS.InvalidateRect(win.handle, null, true);
			return old;
		}
		case OS.WM_SETTEXT:
			OS.InvalidateRect(win.handle, null, true);
			break;
	}
	return OS.DefWindowProcW(win.handle, msg, wParam, lParam);
}

static int editProc(Win win, int msg, int wParam, int lParam) {
	Edit edit = (Edit) win.data;
	int length = win.text.length();
	switch (msg) {
		case OS.WM_SETTEXT:
			win.text = String.valueOf(OS.objectParam(lParam));
			edit.start = edit.end = Math.min(edit.end, win.text.length());
			OS.InvalidateRect(win.handle, null, true);
			return 1;
		case OS.EM_GETSEL: {
			// Win32 passes the two EM_GETSEL outputs as separate pointers in wParam and lParam.
			// Here both arrive as one object array in lParam.
			Object[] params = (Object[]) OS.objectParam(lParam);
			if (params != null) {
				if (params[0] != null) ((int[]) params[0])[0] = Math.min(edit.start, edit.end);
				if (params[1] != null) ((int[]) params[1])[0] = Math.max(edit.start, edit.end);
			}
			return Math.min(edit.start, edit.end) | Math.max(edit.start, edit.end) << 16;
		}
		case OS.EM_SETSEL:
			edit.start = wParam < 0 ? length : Math.min(wParam, length);
			edit.end = lParam < 0 || lParam > length ? length : lParam;
			if (wParam == -1) edit.start = edit.end;
			OS.InvalidateRect(win.handle, null, true);
			return 0;
		case OS.EM_REPLACESEL:
			replace(win, edit, String.valueOf(OS.objectParam(lParam)));
			return 0;
		case OS.EM_LIMITTEXT:
			// Win32 treats a zero wParam as the largest possible limit. Here it resets to 30000.
			edit.limit = wParam == 0 ? 30000 : wParam;
			return 0;
		case OS.EM_SETREADONLY:
			if (wParam != 0) win.style |= OS.ES_READONLY;
			else win.style &= ~OS.ES_READONLY;
			return 1;
		case OS.EM_LINEFROMCHAR: {
			int at = wParam < 0 ? Math.min(edit.start, edit.end) : Math.min(wParam, length);
			int line = 0;
			for (int i = win.text.indexOf('\n'); i >= 0 && i < at; i = win.text.indexOf('\n', i + 1)) line++;
			return line;
		}
		case OS.EM_LINEINDEX: {
			int line = wParam < 0 ? editProc(win, OS.EM_LINEFROMCHAR, -1, 0) : wParam;
			int index = 0;
			for (int i = 0; i < line; i++) {
				index = win.text.indexOf('\n', index);
				if (index < 0) return -1;
				index++;
			}
			return index;
		}
		case OS.WM_CHAR:
			if ((win.style & OS.ES_READONLY) != 0) return 0;
			if (wParam == 8) {
				if (edit.start == edit.end && edit.start > 0) edit.start--;
				replace(win, edit, ""); //$NON-NLS-1$
			} else if (wParam >= ' ' || wParam == '\t') {
				replace(win, edit, String.valueOf((char) wParam));
			} else if (wParam == '\r' && (win.style & OS.ES_MULTILINE) != 0) {
				replace(win, edit, "\r\n"); //$NON-NLS-1$
			}
			return 0;
		case OS.WM_KEYDOWN:
			switch (wParam) {
				// The arrows always collapse the selection. Unlike a Win32 edit, Shift does not
				// extend it, and Up and Down are not handled.
				case OS.VK_LEFT: edit.start = edit.end = Math.max(0, Math.min(edit.start, edit.end) - 1); break;
				case OS.VK_RIGHT: edit.start = edit.end = Math.min(length, Math.max(edit.start, edit.end) + 1); break;
				case OS.VK_HOME: edit.start = edit.end = 0; break;
				case OS.VK_END: edit.start = edit.end = length; break;
				case OS.VK_DELETE:
					if ((win.style & OS.ES_READONLY) == 0) {
						if (edit.start == edit.end && edit.end < length) edit.end++;
						replace(win, edit, ""); //$NON-NLS-1$
					}
					break;
				default:
					return 0;
			}
			OS.InvalidateRect(win.handle, null, true);
			return 0;
		case OS.WM_COPY:
		case OS.WM_CUT:
			if (edit.start != edit.end) {
				// The text goes to OS.gClipboard, a static field, not to the system clipboard that
				// a Win32 edit uses.
				OS.gClipboard = win.text.substring(Math.min(edit.start, edit.end), Math.max(edit.start, edit.end));
				if (msg == OS.WM_CUT && (win.style & OS.ES_READONLY) == 0) replace(win, edit, ""); //$NON-NLS-1$
			}
			return 0;
		case OS.WM_PASTE:
			if ((win.style & OS.ES_READONLY) == 0 && OS.gClipboard != null) replace(win, edit, OS.gClipboard);
			return 0;
		case OS.WM_CLEAR:
			if ((win.style & OS.ES_READONLY) == 0) replace(win, edit, ""); //$NON-NLS-1$
			return 0;
		case OS.WM_SETFOCUS:
		case OS.WM_KILLFOCUS:
			OS.InvalidateRect(win.handle, null, true);
			return 0;
		case OS.WM_LBUTTONDOWN:
			// Only the focus changes. A Win32 edit also moves the caret to the clicked character,
			// and dragging selects text.
			OS.SetFocus(win.handle);
			return 0;
		case OS.WM_PAINT: {
			PAINTSTRUCT ps = new PAINTSTRUCT();
			Graphics2D g = beginPaint(win, ps);
			FontMetrics metrics = g.getFontMetrics();
			boolean multi = (win.style & OS.ES_MULTILINE) != 0;
			Vector lines = multi ? wrap(win.text, metrics, win.clientWidth() - 4) : wrap(win.text.replace('\n', ' '), metrics, Integer.MAX_VALUE);
			g.setColor((win.style & OS.ES_READONLY) != 0 ? Color.darkGray : Color.black);
			for (int i = 0; i < lines.size(); i++) {
				g.drawString((String) lines.elementAt(i), 2, 1 + i * metrics.getHeight() + metrics.getAscent());
			}
			if (focused(win)) {
				String before = win.text.substring(0, Math.min(edit.end, length));
				int line = multi ? wrap(before, metrics, win.clientWidth() - 4).size() - 1 : 0;
				Vector prefix = multi ? wrap(before, metrics, win.clientWidth() - 4) : wrap(before, metrics, Integer.MAX_VALUE);
				int x = 2 + metrics.stringWidth((String) prefix.lastElement());
				g.drawLine(x, 1 + line * metrics.getHeight(), x, line * metrics.getHeight() + metrics.getHeight());
			}
			endPaint(win, ps, g);
			return 0;
		}
	}
	return OS.DefWindowProcW(win.handle, msg, wParam, lParam);
}

static void replace(Win win, Edit edit, String text) {
	int start = Math.min(edit.start, edit.end), end = Math.max(edit.start, edit.end);
	String result = win.text.substring(0, start) + text + win.text.substring(end);
	if (result.length() > edit.limit) return;
	// No EN_CHANGE or EN_UPDATE goes to the parent here, unlike a Win32 edit control.
	win.text = result;
	edit.start = edit.end = start + text.length();
	OS.InvalidateRect(win.handle, null, true);
}

static int buttonProc(Win win, int msg, int wParam, int lParam) {
	switch (msg) {
		case OS.WM_LBUTTONUP:
			// A button-up clicks even when the press began elsewhere. Win32 sends BN_CLICKED only
			// when press and release both happen on the button.
			click(win);
			return 0;
		case OS.WM_KEYDOWN:
			// Space and Enter both click on key-down here. A Win32 push button clicks when Space
			// is released.
			if (wParam == OS.VK_SPACE || wParam == OS.VK_RETURN) {
				click(win);
				return 0;
			}
			break;
		case OS.WM_SETFOCUS:
		case OS.WM_KILLFOCUS:
		case OS.WM_SETTEXT:
			OS.InvalidateRect(win.handle, null, true);
			break;
		case OS.WM_PAINT: {
			PAINTSTRUCT ps = new PAINTSTRUCT();
			Graphics2D g = beginPaint(win, ps);
			// Every button is drawn as a push button. The style bits that make Win32 buttons into
			// check boxes, radio buttons or group boxes are not read.
			g.setColor(Color.darkGray);
			g.drawRect(0, 0, win.clientWidth() - 1, win.clientHeight() - 1);
			FontMetrics metrics = g.getFontMetrics();
			g.setColor(Color.black);
			g.drawString(win.text, (win.clientWidth() - metrics.stringWidth(win.text)) / 2,
					(win.clientHeight() - metrics.getHeight()) / 2 + metrics.getAscent());
			if (focused(win)) {
				g.setColor(Color.gray);
				g.drawRect(2, 2, win.clientWidth() - 5, win.clientHeight() - 5);
			}
			endPaint(win, ps, g);
			return 0;
		}
	}
	return OS.DefWindowProcW(win.handle, msg, wParam, lParam);
}

static void click(Win win) {
	if (win.parent != null) OS.SendMessageW(win.parent.handle, OS.WM_COMMAND, win.id & 0xffff, win.handle);
}

static final int ROW_HEIGHT = 18;

static int listProc(Win win, int msg, int wParam, int lParam) {
	ListView list = (ListView) win.data;
	switch (msg) {
		// Columns are not kept. LVM_INSERTCOLUMN reports index 0 and LVM_SETCOLUMNWIDTH reports
		// failure, where Win32 returns the new column's index and TRUE.
		case OS.LVM_INSERTCOLUMN:
		case OS.LVM_SETCOLUMNWIDTH:
			return 0;
		case OS.LVM_SETEXTENDEDLISTVIEWSTYLE:
			list.extendedStyle = (list.extendedStyle & ~wParam) | (lParam & wParam);
			return 0;
		case OS.LVM_GETBKCOLOR:
			return win.background;
		case OS.LVM_APPROXIMATEVIEWRECT:
			// Win32 puts the width in the low word and the height in the high word. Here the width
			// is 0 and the height is rows times ROW_HEIGHT, so 5 items give 90 << 16.
			return (wParam * ROW_HEIGHT) << 16;
		case OS.LVM_GETIMAGELIST:
			return wParam == 2 ? list.stateImages : list.smallImages;
		case OS.LVM_SETIMAGELIST: {
			int old = wParam == 2 ? list.stateImages : list.smallImages;
			if (wParam == 2) list.stateImages = lParam;
			else list.smallImages = lParam;
			OS.InvalidateRect(win.handle, null, true);
			return old;
		}
		case OS.LVM_GETITEMCOUNT:
			return list.items.size();
		case OS.LVM_GETNEXTITEM:
			// The flags in lParam are ignored and only selected items are found. Win32 can also
			// search by focus and by other flags.
			for (int i = wParam + 1; i < list.items.size(); i++) {
				if ((((Item) list.items.elementAt(i)).state & OS.LVIS_SELECTED) != 0) return i;
			}
			return -1;
		case OS.LVM_INSERTITEM: {
			LVITEM lv = (LVITEM) OS.objectParam(lParam);
			int index = Math.max(0, Math.min(lv.iItem, list.items.size()));
			Item item = new Item();
			list.items.insertElementAt(item, index);
			setItem(win, list, item, index, lv, false);
			return index;
		}
		case OS.LVM_SETITEM: {
			LVITEM lv = (LVITEM) OS.objectParam(lParam);
			if (lv.iItem < 0 || lv.iItem >= list.items.size()) return 0;
			setItem(win, list, (Item) list.items.elementAt(lv.iItem), lv.iItem, lv, true);
			return 1;
		}
		case OS.LVM_SETITEMSTATE: {
			LVITEM lv = (LVITEM) OS.objectParam(lParam);
			lv.mask = OS.LVIF_STATE;
			if (wParam == -1) {
				for (int i = 0; i < list.items.size(); i++) setItem(win, list, (Item) list.items.elementAt(i), i, lv, true);
			} else if (wParam < list.items.size()) {
				setItem(win, list, (Item) list.items.elementAt(wParam), wParam, lv, true);
			}
			return 1;
		}
		case OS.LVM_GETITEM: {
			LVITEM lv = (LVITEM) OS.objectParam(lParam);
			if (lv.iItem < 0 || lv.iItem >= list.items.size()) return 0;
			Item item = (Item) list.items.elementAt(lv.iItem);
			// LVIF_TEXT is not served: the item text is not copied into pszText as Win32 does.
			if ((lv.mask & OS.LVIF_IMAGE) != 0) lv.iImage = item.image;
			if ((lv.mask & OS.LVIF_STATE) != 0) lv.state = item.state & lv.stateMask;
			return 1;
		}
		case OS.LVM_DELETEITEM:
			// Win32 returns FALSE for an index out of range and sends LVN_DELETEITEM. Here the
			// result is always 1 and no notification goes out.
			if (wParam >= 0 && wParam < list.items.size()) list.items.removeElementAt(wParam);
			OS.InvalidateRect(win.handle, null, true);
			return 1;
		case OS.LVM_DELETEALLITEMS:
			list.items.removeAllElements();
			OS.InvalidateRect(win.handle, null, true);
			return 1;
		case OS.WM_KEYDOWN: {
			int current = listProc(win, OS.LVM_GETNEXTITEM, -1, OS.LVNI_SELECTED);
			int focus = current;
			for (int i = 0; i < list.items.size(); i++) {
				if ((((Item) list.items.elementAt(i)).state & OS.LVIS_FOCUSED) != 0) focus = i;
			}
			switch (wParam) {
				case OS.VK_UP:
				case OS.VK_DOWN:
					int next = Math.max(0, Math.min(list.items.size() - 1, focus + (wParam == OS.VK_UP ? -1 : 1)));
					if (list.items.size() > 0) select(win, list, next);
					return 0;
				case OS.VK_SPACE:
					if (focus >= 0) toggle(win, list, focus);
					return 0;
				case OS.VK_RETURN:
					if (focus >= 0) notify(win, OS.LVN_ITEMACTIVATE, focus, 0, 0);
					return 0;
			}
			break;
		}
		case OS.WM_LBUTTONDOWN: {
			OS.SetFocus(win.handle);
			int index = (lParam >> 16) / ROW_HEIGHT;
			if (index >= 0 && index < list.items.size()) {
				select(win, list, index);
				if ((list.extendedStyle & 0x4) != 0 && (lParam & 0xffff) < ROW_HEIGHT) toggle(win, list, index);
				else if ((list.extendedStyle & OS.LVS_EX_ONECLICKACTIVATE) != 0) notify(win, OS.LVN_ITEMACTIVATE, index, 0, 0);
			}
			return 0;
		}
		case OS.WM_SETFOCUS:
		case OS.WM_KILLFOCUS:
			OS.InvalidateRect(win.handle, null, true);
			return 0;
		case OS.WM_PAINT: {
			PAINTSTRUCT ps = new PAINTSTRUCT();
			Graphics2D g = beginPaint(win, ps);
			FontMetrics metrics = g.getFontMetrics();
			ImageList state = (ImageList) Gdi.get(list.stateImages), small = (ImageList) Gdi.get(list.smallImages);
			for (int i = 0; i < list.items.size(); i++) {
				Item item = (Item) list.items.elementAt(i);
				int y = i * ROW_HEIGHT, x = 2;
				if ((item.state & OS.LVIS_SELECTED) != 0) {
					g.setColor(HIGHLIGHT);
					g.fillRect(0, y, win.clientWidth(), ROW_HEIGHT);
				}
				int stateIndex = (item.state >> 12) & 0xf;
				if ((list.extendedStyle & 0x4) != 0 && stateIndex > 0) {
					if (state != null && stateIndex - 1 < state.images.size()) {
						g.drawImage((BufferedImage) state.images.elementAt(stateIndex - 1), x, y + 1, null);
					} else {
						drawCheck(g, new Rectangle(x, y + 2, 13, 13), false, stateIndex == 2);
					}
					x += 16;
				}
				// Image index 0 is not drawn here, though Win32 draws it as the list's first
				// image.
				if (small != null && item.image > 0 && item.image < small.images.size()) {
					g.drawImage((BufferedImage) small.images.elementAt(item.image), x, y + 1, null);
				}
				if (small != null) x += small.width + 2;
				g.setColor((item.state & OS.LVIS_SELECTED) != 0 ? Color.white : Color.black);
				g.drawString(item.text, x, y + (ROW_HEIGHT - metrics.getHeight()) / 2 + metrics.getAscent());
			}
			endPaint(win, ps, g);
			return 0;
		}
	}
	return OS.DefWindowProcW(win.handle, msg, wParam, lParam);
}

static void setItem(Win win, ListView list, Item item, int index, LVITEM lv, boolean tell) {
	if ((lv.mask & OS.LVIF_TEXT) != 0) item.text = OS.readString(lv.pszText);
	if ((lv.mask & OS.LVIF_IMAGE) != 0) item.image = lv.iImage;
	if ((lv.mask & OS.LVIF_STATE) != 0) {
		int old = item.state;
		item.state = (item.state & ~lv.stateMask) | (lv.state & lv.stateMask);
		if ((win.style & OS.LVS_SINGLESEL) != 0 && (item.state & OS.LVIS_SELECTED) != 0 && (old & OS.LVIS_SELECTED) == 0) {
			for (int i = 0; i < list.items.size(); i++) {
				Item other = (Item) list.items.elementAt(i);
				if (other != item && (other.state & (OS.LVIS_SELECTED | OS.LVIS_FOCUSED)) != 0) {
					int was = other.state;
					other.state &= ~(OS.LVIS_SELECTED | OS.LVIS_FOCUSED);
					if (tell) notify(win, OS.LVN_ITEMCHANGED, i, other.state, was);
				}
			}
		}
		if (tell && old != item.state) notify(win, OS.LVN_ITEMCHANGED, index, item.state, old);
	}
	OS.InvalidateRect(win.handle, null, true);
}

static void select(Win win, ListView list, int index) {
	LVITEM lv = new LVITEM();
	lv.mask = OS.LVIF_STATE;
	lv.stateMask = lv.state = OS.LVIS_SELECTED | OS.LVIS_FOCUSED;
	setItem(win, list, (Item) list.items.elementAt(index), index, lv, true);
}

/** Switches the check box (state image 1 or 2) of an item. */
static void toggle(Win win, ListView list, int index) {
	if ((list.extendedStyle & 0x4) == 0) return;
	Item item = (Item) list.items.elementAt(index);
	LVITEM lv = new LVITEM();
	lv.mask = OS.LVIF_STATE;
	lv.stateMask = OS.LVIS_STATEIMAGEMASK;
	lv.state = (item.state & OS.LVIS_STATEIMAGEMASK) == 0x2000 ? 0x1000 : 0x2000;
	setItem(win, list, item, index, lv, true);
}

/** Sends WM_NOTIFY with an NMLISTVIEW in memory to the parent. */
static int notify(Win win, int code, int item, int newState, int oldState) {
	if (win.parent == null) return 0;
	int block = OS.alloc(NMLISTVIEW.sizeof);
	OS.writeInts(block, new int[] {win.handle, win.id, code, item, 0, newState, oldState, OS.LVIF_STATE, 0, 0, 0});
	try {
		return OS.SendMessageW(win.parent.handle, OS.WM_NOTIFY, win.id, block);
	} finally {
		OS.HeapFree(0, 0, block);
	}
}

static int dateTimeProc(Win win, int msg, int wParam, int lParam) {
	DateTime dt = (DateTime) win.data;
	switch (msg) {
		case OS.DTM_SETFORMATW:
			dt.format = OS.readString(lParam);
			OS.InvalidateRect(win.handle, null, true);
			return 1;
		case OS.DTM_SETSYSTEMTIME: {
			char[] st = (char[]) OS.objectParam(lParam);
			if (wParam == OS.GDT_VALID && st != null) {
				dt.calendar.set(st[0], st[1] - 1, st[3], st[4], st[5], st[6]);
				dt.calendar.set(Calendar.MILLISECOND, st[7]);
			}
			OS.InvalidateRect(win.handle, null, true);
			return 1;
		}
		case OS.WM_KEYDOWN:
			// The arrows, and the + and - keys, change the day of a date or the minute of a time.
			if (wParam == OS.VK_UP || wParam == OS.VK_DOWN || wParam == 0x6B || wParam == 0x6D) {
				// Win32 steps whichever field is selected. Here only the day or the minute moves,
				// chosen by whether the format holds an hour letter.
				boolean time = dt.format.indexOf('H') >= 0 || dt.format.indexOf('h') >= 0;
				dt.calendar.add(time ? Calendar.MINUTE : Calendar.DAY_OF_MONTH, wParam == OS.VK_UP || wParam == 0x6B ? 1 : -1);
				dateNotify(win, dt, OS.DTN_DATETIMECHANGE);
				OS.InvalidateRect(win.handle, null, true);
				return 0;
			}
			break;
		case OS.WM_LBUTTONDOWN:
			// No drop-down calendar opens here, unlike a Win32 date picker.
			OS.SetFocus(win.handle);
			return 0;
		case OS.WM_SETFOCUS:
		case OS.WM_KILLFOCUS:
			dateNotify(win, dt, msg == OS.WM_SETFOCUS ? OS.NM_SETFOCUS : OS.NM_KILLFOCUS);
			OS.InvalidateRect(win.handle, null, true);
			return 0;
		case OS.WM_PAINT: {
			PAINTSTRUCT ps = new PAINTSTRUCT();
			Graphics2D g = beginPaint(win, ps);
			FontMetrics metrics = g.getFontMetrics();
			String text = dateText(dt);
			g.setColor(Color.black);
			g.drawString(text, 2, (win.clientHeight() - metrics.getHeight()) / 2 + metrics.getAscent());
			if (focused(win)) {
				g.setColor(Color.gray);
				g.drawRect(0, 0, win.clientWidth() - 1, win.clientHeight() - 1);
			}
			endPaint(win, ps, g);
			return 0;
		}
	}
	return OS.DefWindowProcW(win.handle, msg, wParam, lParam);
}

/** The value in the picker's format (Win32's "tt" is the AM/PM marker). */
static String dateText(DateTime dt) {
	try {
		// Only tt is translated. Win32's ddd and dddd are day names, but SimpleDateFormat reads
		// them as the day of the month padded to three or four digits.
		SimpleDateFormat format = new SimpleDateFormat(dt.format.replace("tt", "a")); //$NON-NLS-1$ //$NON-NLS-2$
		format.setTimeZone(dt.calendar.getTimeZone());
		return format.format(dt.calendar.getTime());
	} catch (IllegalArgumentException e) {
		return dt.format;
	}
}

/** WM_NOTIFY to the parent: NMHDR, dwFlags and the SYSTEMTIME as eight words. */
static void dateNotify(Win win, DateTime dt, int code) {
	if (win.parent == null) return;
	Calendar c = dt.calendar;
	int block = OS.alloc(12 + 4 + 16);
	OS.writeInts(block, new int[] {win.handle, win.id, code, OS.GDT_VALID,
			c.get(Calendar.YEAR) | (c.get(Calendar.MONTH) + 1) << 16,
			(c.get(Calendar.DAY_OF_WEEK) - 1) | c.get(Calendar.DAY_OF_MONTH) << 16,
			c.get(Calendar.HOUR_OF_DAY) | c.get(Calendar.MINUTE) << 16,
			c.get(Calendar.SECOND) | c.get(Calendar.MILLISECOND) << 16});
	try {
		OS.SendMessageW(win.parent.handle, OS.WM_NOTIFY, win.id, block);
	} finally {
		OS.HeapFree(0, 0, block);
	}
}

static void drawCheck(Graphics2D g, Rectangle r, boolean radio, boolean checked) {
	int size = Math.min(r.width, r.height) - 2;
	int x = r.x + (r.width - size) / 2, y = r.y + (r.height - size) / 2;
	g.setColor(Color.white);
	if (radio) g.fillOval(x, y, size, size);
	else g.fillRect(x, y, size, size);
	g.setColor(Color.darkGray);
	if (radio) g.drawOval(x, y, size, size);
	else g.drawRect(x, y, size, size);
	if (checked) {
		g.setColor(Color.black);
		if (radio) g.fillOval(x + size / 4 + 1, y + size / 4 + 1, size / 2, size / 2);
		else {
			g.drawLine(x + 2, y + size / 2, x + size / 2, y + size - 2);
			g.drawLine(x + size / 2, y + size - 2, x + size - 2, y + 2);
		}
	}
}

static BufferedImage copy(BufferedImage image, int x, int width, int height) {
	BufferedImage copy = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
	Graphics2D g = copy.createGraphics();
	g.drawImage(image, -x, 0, null);
	g.dispose();
	return copy;
}
}
