/*
 * Stand-in for Win32, the host this runtime was written for, which does not exist here: a plain
 * Java emulation of the subset of the Win32 API that the runtime calls. Windows, message queues,
 * focus, painting and the system controls (EDIT, STATIC, BUTTON, SysListView32,
 * SysDateTimePick32, the dialog class) are kept in Java (Win, Controls); GDI draws with Java2D
 * into BufferedImages (Gdi); Screen composes a top-level window into an image and, where a
 * display is present, shows it in an AWT frame. Constants have Win32's values.
 */
package com.ibm.ive.midp.win;

import com.ibm.ive.midp.Callback;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class OS {
	public static final boolean IsWinCE = false, IsPPC = false, IsSP = false, IsUnicode = true,
			IsDBLocale = false;

	public static final int WM_CREATE = 0x0001, WM_DESTROY = 0x0002, WM_MOVE = 0x0003,
			WM_SIZE = 0x0005, WM_SETFOCUS = 0x0007, WM_KILLFOCUS = 0x0008,
			WM_SETREDRAW = 0x000B, WM_SETTEXT = 0x000C, WM_GETTEXTLENGTH = 0x000E,
			WM_PAINT = 0x000F, WM_CLOSE = 0x0010, WM_QUIT = 0x0012, WM_SETFONT = 0x0030, WM_GETFONT = 0x0031,
			WM_NOTIFY = 0x004E, WM_KEYDOWN = 0x0100,
			WM_KEYUP = 0x0101, WM_CHAR = 0x0102, WM_COMMAND = 0x0111, WM_VSCROLL = 0x0115,
			WM_MOUSEMOVE = 0x0200, WM_LBUTTONDOWN = 0x0201, WM_LBUTTONUP = 0x0202, WM_CUT = 0x0300,
			WM_COPY = 0x0301, WM_PASTE = 0x0302, WM_CLEAR = 0x0303, WM_HOTKEY = 0x0312;
	public static final int VK_BACK = 0x08, VK_TAB = 0x09, VK_RETURN = 0x0D, VK_ESCAPE = 0x1B, VK_SPACE = 0x20,
			VK_END = 0x23, VK_HOME = 0x24, VK_LEFT = 0x25, VK_UP = 0x26,
			VK_RIGHT = 0x27, VK_DOWN = 0x28, VK_DELETE = 0x2E, VK_F8 = 0x77, VK_F9 = 0x78, MK_LBUTTON = 0x0001;
	public static final int EM_GETSEL = 0x00B0, EM_SETSEL = 0x00B1, EM_LINEINDEX = 0x00BB,
			EM_REPLACESEL = 0x00C2,
			EM_LIMITTEXT = 0x00C5, EM_LINEFROMCHAR = 0x00C9, EM_SETREADONLY = 0x00CF, ES_MULTILINE = 0x0004,
			ES_READONLY = 0x0800, GWL_STYLE = -16, GWL_WNDPROC = -4,
			GWL_ID = -12;
	public static final int STM_SETIMAGE = 0x0172, IMAGE_BITMAP = 0, SS_CENTER = 0x0001, SS_RIGHT = 0x0002,
			SS_BITMAP = 0x000E;
	public static final int LVM_GETBKCOLOR = 0x1000, LVM_GETIMAGELIST = 0x1002, LVM_SETIMAGELIST = 0x1003,
			LVM_GETITEMCOUNT = 0x1004, LVM_GETITEM = 0x104B, LVM_SETITEM = 0x104C, LVM_INSERTITEM = 0x104D,
			LVM_DELETEITEM = 0x1008, LVM_DELETEALLITEMS = 0x1009, LVM_GETNEXTITEM = 0x100C,
			LVM_INSERTCOLUMN = 0x1061, LVM_SETCOLUMNWIDTH = 0x101E, LVM_SETITEMSTATE = 0x102B,
			LVM_SETEXTENDEDLISTVIEWSTYLE = 0x1036, LVM_APPROXIMATEVIEWRECT = 0x1040, LVN_ITEMCHANGED = -101,
			LVN_ITEMACTIVATE = -114, LVNI_SELECTED = 0x0002, LVIF_TEXT = 0x1, LVIF_IMAGE = 0x2,
			LVIF_STATE = 0x8,
			LVIS_FOCUSED = 0x1, LVIS_SELECTED = 0x2, LVIS_STATEIMAGEMASK = 0xF000, LVCF_FMT = 0x1,
			LVCF_WIDTH = 0x2, LVCFMT_LEFT = 0, LVS_REPORT = 0x1, LVS_SINGLESEL = 0x4,
			LVS_SHAREIMAGELISTS = 0x40,
			LVS_NOCOLUMNHEADER = 0x4000, LVS_EX_ONECLICKACTIVATE = 0x40;
	public static final int DTM_SETSYSTEMTIME = 0x1002, DTM_SETFORMATW = 0x1032, DTN_DATETIMECHANGE = -759,
			NM_SETFOCUS = -7, NM_KILLFOCUS = -8, GDT_VALID = 0;
	public static final int WS_OVERLAPPED = 0, WS_POPUP = 0x80000000, WS_CHILD = 0x40000000,
			WS_VISIBLE = 0x10000000, WS_CLIPSIBLINGS = 0x04000000, WS_CLIPCHILDREN = 0x02000000,
			WS_CAPTION = 0x00C00000, WS_BORDER = 0x00800000, WS_SYSMENU = 0x00080000, WS_VSCROLL = 0x00200000,
			WS_TABSTOP = 0x00010000, WS_EX_CLIENTEDGE = 0x00000200, HWND_MESSAGE = -3;
	public static final int SB_VERT = 1, SB_LINEUP = 0, SB_LINEDOWN = 1, SB_PAGEUP = 2, SB_PAGEDOWN = 3,
			SB_THUMBTRACK = 5, SB_LEFT = 6, SB_RIGHT = 7, SIF_RANGE = 0x1, SIF_PAGE = 0x2, SIF_POS = 0x4,
			SIF_DISABLENOSCROLL = 0x8, SIF_TRACKPOS = 0x10, RDW_INVALIDATE = 0x1, RDW_ERASE = 0x4,
			RDW_ALLCHILDREN = 0x80, RDW_UPDATENOW = 0x100, RDW_FRAME = 0x400, SW_HIDE = 0, SWP_NOSIZE = 0x1,
			SWP_NOMOVE = 0x2, SWP_NOZORDER = 0x4, SWP_DRAWFRAME = 0x20, SWP_ASYNCWINDOWPOS = 0x4000;
	public static final int SRCCOPY = 0x00CC0020, SYSTEM_FONT = 13, WHITE_BRUSH = 0, NULL_BRUSH = 5,
			BLACK_PEN = 7, NULL_PEN = 8, HORZRES = 8, VERTRES = 10, BITSPIXEL = 12, LOGPIXELSY = 90,
			SM_CXVSCROLL = 2, SM_CXICON = 11, SM_CYICON = 12, SM_CXEDGE = 45, SM_CXSMICON = 49,
			SM_CYSMICON = 50, COLOR_WINDOW = 5, COLOR_WINDOWTEXT = 8, COLOR_HIGHLIGHT = 13,
			COLOR_HIGHLIGHTTEXT = 14, COLOR_3DFACE = 15, COLOR_BTNFACE = 15, DFC_BUTTON = 4,
			DFCS_BUTTONRADIO = 4, DFCS_CHECKED = 0x0400, PS_SOLID = 0, PS_DOT = 2,
			PS_NULL = 5, TRANSPARENT = 1, OPAQUE = 2, FW_NORMAL = 400, FW_BOLD = 700, NULLREGION = 1,
			SIMPLEREGION = 2, BI_RGB = 0, DIB_RGB_COLORS = 0,
			AC_SRC_OVER = 0, AC_SRC_ALPHA = 1, DT_CENTER = 1, DT_RIGHT = 2, DT_WORDBREAK = 0x10,
			DT_SINGLELINE = 0x20, DT_CALCRECT = 0x400;
	public static final int CF_TEXT = 1, CF_UNICODETEXT = 13, CP_ACP = 0, MB_PRECOMPOSED = 0x1,
			HEAP_ZERO_MEMORY = 0x8, MB_OK = 0, MF_STRING = 0, MF_POPUP = 0x10;
	static final int SCROLLBAR_WIDTH = 16;

	static final Hashtable gWindows = new Hashtable();
	static final Hashtable gClasses = new Hashtable();
	static final Hashtable gQueues = new Hashtable();
	static int gNextWindow = 0x1000;
	static int gFocus;

	/** A thread's message queue: posted messages, and messages sent to it from other threads. */
	static final class Queue {
		final LinkedList posted = new LinkedList();
		final LinkedList sent = new LinkedList();
		int[] current;
		boolean waiting;
	}
	static final class Sent {
		int hwnd, msg, wParam, lParam, result;
		boolean done;
		Queue from;
		RuntimeException failure;
	}


static Win win(int hwnd) {
	return hwnd == 0 ? null : (Win) gWindows.get(new Integer(hwnd));
}

static Queue queue(Thread thread) {
	synchronized (gQueues) {
		Queue queue = (Queue) gQueues.get(thread);
		if (queue == null) {
			queue = new Queue();
			gQueues.put(thread, queue);
		}
		return queue;
	}
}

/* ---------------------------------------------------------------- window classes and windows */

public static int RegisterClassW(WNDCLASS lpWndClass) {
	String name = readString(lpWndClass.lpszClassName);
	WNDCLASS copy = new WNDCLASS();
	copy.style = lpWndClass.style;
	copy.lpfnWndProc = lpWndClass.lpfnWndProc;
	copy.hbrBackground = lpWndClass.hbrBackground;
	gClasses.put(name, copy);
	// Win32 returns a class atom. Here the result is only the number of registered classes, and
	// the copy keeps just the style, the window procedure and the background brush of the
	// WNDCLASS.
	return gClasses.size();
}

public static boolean GetClassInfo(int hInstance, TCHAR className, WNDCLASS lpWndClass) {
	WNDCLASS wc = (WNDCLASS) gClasses.get(className.toString());
	if (wc == null) return false;
	lpWndClass.style = wc.style;
	lpWndClass.lpfnWndProc = wc.lpfnWndProc;
	lpWndClass.hbrBackground = wc.hbrBackground;
	return true;
}

public static int CreateWindowEx(int exStyle, TCHAR className, TCHAR windowName, int style, int x, int y,
		int width, int height, int hwndParent, int hMenu, int hInstance, int lpParam) {
	WNDCLASS wc = (WNDCLASS) gClasses.get(className.toString());
	if (wc == null) return 0;
	Win win = new Win();
	synchronized (gWindows) {
		win.handle = gNextWindow += 2;
		gWindows.put(new Integer(win.handle), win);
	}
	win.className = className.toString();
	win.exStyle = exStyle;
	win.style = style;
	win.text = windowName == null ? "" : windowName.toString(); //$NON-NLS-1$
	win.x = x;
	win.y = y;
	win.width = width;
	win.height = height;
	win.proc = wc.lpfnWndProc;
	win.thread = Thread.currentThread();
	win.id = (style & WS_CHILD) != 0 ? hMenu : 0;
	win.menu = (style & WS_CHILD) == 0 ? hMenu : 0;
	Object brush = Gdi.get(wc.hbrBackground);
	if (brush instanceof Gdi.Brush) win.background = ((Gdi.Brush) brush).color;
	Win parent = hwndParent == HWND_MESSAGE ? null : win(hwndParent);
	if (parent != null) {
		win.parent = parent;
		parent.children.addElement(win);
	}
	Controls.created(win);
	// WM_CREATE carries 0 here, not a CREATESTRUCT pointer, and no WM_NCCREATE comes first. A -1
	// result does not stop the creation as it does in Win32. Only a window destroyed during
	// WM_CREATE, checked next, makes CreateWindowEx return 0.
	SendMessageW(win.handle, WM_CREATE, 0, 0);
	if (win(win.handle) == null) return 0;
	win.update = new Rectangle(0, 0, win.clientWidth(), win.clientHeight());
	Screen.changed(win);
	return win.handle;
}

public static boolean DestroyWindow(int hwnd) {
	Win win = win(hwnd);
	if (win == null) return false;
	Object[] children = win.children.toArray();
	// Children are destroyed, with their WM_DESTROY, before the parent gets its own. In Win32 the
	// parent receives WM_DESTROY first and then its children. No WM_NCDESTROY is sent.
	for (int i = 0; i < children.length; i++) DestroyWindow(((Win) children[i]).handle);
	if (gFocus == hwnd) gFocus = 0;
	SendMessageW(hwnd, WM_DESTROY, 0, 0);
	gWindows.remove(new Integer(hwnd));
	if (win.parent != null) win.parent.children.removeElement(win);
	Screen.changed(win);
	return true;
}

public static boolean IsWindow(int hwnd) {
	return win(hwnd) != null;
}

public static int FindWindowW(String className, String windowName) {
	for (Enumeration e = gWindows.elements(); e.hasMoreElements();) {
		Win win = (Win) e.nextElement();
		if (win.parent == null && (className == null || className.equals(win.className))
				&& (windowName == null || windowName.equals(win.text))) return win.handle;
	}
	return 0;
}

public static int GetParent(int hwnd) {
	Win win = win(hwnd);
	return win == null || win.parent == null ? 0 : win.parent.handle;
}

public static int GetWindowLongW(int hwnd, int index) {
	Win win = win(hwnd);
	if (win == null) return 0;
	switch (index) {
		case GWL_STYLE: return win.style;
		case GWL_WNDPROC: return win.proc;
		case GWL_ID: return win.id;
	}
	// Other indexes, GWL_EXSTYLE and GWL_USERDATA among them, read as 0 here, and SetWindowLongW
	// does not store them. Win32 keeps and returns their values.
	return 0;
}

public static int SetWindowLongW(int hwnd, int index, int value) {
	Win win = win(hwnd);
	if (win == null) return 0;
	int old = GetWindowLongW(hwnd, index);
	switch (index) {
		case GWL_STYLE: win.style = value; break;
		case GWL_WNDPROC: win.proc = value; break;
		case GWL_ID: win.id = value; break;
	}
	return old;
}

public static boolean IsWindowVisible(int hwnd) {
	Win win = win(hwnd);
	return win != null && win.isVisible();
}

public static boolean ShowWindow(int hwnd, int cmdShow) {
	Win win = win(hwnd);
	if (win == null) return false;
	// No WM_SHOWWINDOW is sent. Every command other than SW_HIDE simply shows the window, with no
	// minimizing or maximizing.
	boolean was = (win.style & WS_VISIBLE) != 0;
	if (cmdShow == SW_HIDE) {
		win.style &= ~WS_VISIBLE;
	} else {
		win.style |= WS_VISIBLE;
		InvalidateRect(hwnd, null, true);
	}
	Screen.changed(win);
	return was;
}

public static boolean BringWindowToTop(int hwnd) {
	Win win = win(hwnd);
	if (win == null) return false;
	Screen.toFront(win);
	return true;
}

/** Brings the window up and, as its activation does, gives it the focus unless one of its windows has it. */
public static boolean SetForegroundWindow(int hwnd) {
	Win win = win(hwnd), focus = win(GetFocus());
	if (win != null && (focus == null || focus.root() != win.root())) SetFocus(hwnd);
	return BringWindowToTop(hwnd);
}

public static boolean SetWindowPos(int hwnd, int hwndInsertAfter, int x, int y, int cx, int cy, int flags) {
	Win win = win(hwnd);
	if (win == null) return false;
	// hwndInsertAfter is ignored, so the z-order never changes here, and no WM_WINDOWPOSCHANGING
	// or WM_WINDOWPOSCHANGED is sent as in Win32.
	boolean moved = (flags & SWP_NOMOVE) == 0 && (win.x != x || win.y != y);
	boolean sized = (flags & SWP_NOSIZE) == 0 && (win.width != cx || win.height != cy);
	if (moved) {
		win.x = x;
		win.y = y;
	}
	if (sized) {
		win.width = Math.max(0, cx);
		win.height = Math.max(0, cy);
	}
	// From another thread with SWP_ASYNCWINDOWPOS the window is told later, by posted messages.
	boolean async = (flags & SWP_ASYNCWINDOWPOS) != 0 && win.thread != Thread.currentThread();
	if (moved) {
		if (async) PostMessageW(hwnd, WM_MOVE, 0, (win.x & 0xffff) | (win.y << 16));
		else SendMessageW(hwnd, WM_MOVE, 0, (win.x & 0xffff) | (win.y << 16));
	}
	if (sized) {
		if (async) PostMessageW(hwnd, WM_SIZE, 0, (win.clientWidth() & 0xffff) | (win.clientHeight() << 16));
		else SendMessageW(hwnd, WM_SIZE, 0, (win.clientWidth() & 0xffff) | (win.clientHeight() << 16));
		InvalidateRect(hwnd, null, true);
	}
	if (moved || sized) Screen.changed(win);
	return true;
}

public static boolean GetWindowRect(int hwnd, RECT rect) {
	Win win = win(hwnd);
	if (win == null) return false;
	int left = win.screenX() - win.clientX(), top = win.screenY() - win.clientY();
	SetRect(rect, left, top, left + win.width, top + win.height);
	return true;
}

/** Maps a rectangle from the client coordinates of one window (0: the screen) to another's. */
public static int MapWindowPoints(int hwndFrom, int hwndTo, RECT rect, int count) {
	Win from = win(hwndFrom), to = win(hwndTo);
	int dx = (from == null ? 0 : from.screenX()) - (to == null ? 0 : to.screenX());
	int dy = (from == null ? 0 : from.screenY()) - (to == null ? 0 : to.screenY());
	// count is ignored and both corners of the rectangle are always moved. Win32 maps only count
	// points, so a count of 1 would leave right and bottom alone.
	rect.left += dx;
	rect.right += dx;
	rect.top += dy;
	rect.bottom += dy;
	return (dx & 0xffff) | (dy << 16);
}

public static boolean GetClientRect(int hwnd, RECT rect) {
	Win win = win(hwnd);
	if (win == null) return false;
	SetRect(rect, 0, 0, win.clientWidth(), win.clientHeight());
	return true;
}

public static boolean SetWindowTextW(int hwnd, TCHAR text) {
	return SendMessageW(hwnd, WM_SETTEXT, 0, text == null ? "" : text.toString()) != 0; //$NON-NLS-1$
}

public static int GetWindowTextLengthW(int hwnd) {
	return SendMessageW(hwnd, WM_GETTEXTLENGTH, 0, 0);
}

public static int GetWindowText(int hwnd, TCHAR buffer, int count) {
	Win win = win(hwnd);
	if (win == null || count <= 0) return 0;
	// The text field is read directly. Win32 sends WM_GETTEXT to windows of the calling process,
	// so a procedure handling that message is bypassed here.
	String text = win.text;
	int length = Math.min(text.length(), count - 1);
	for (int i = 0; i < length; i++) buffer.chars[i] = text.charAt(i);
	buffer.chars[length] = 0;
	return length;
}

/* ---------------------------------------------------------------- messages */

static int callProc(int proc, int hwnd, int msg, int wParam, int lParam) {
	if (Controls.isSystemProc(proc)) return Controls.call(proc, hwnd, msg, wParam, lParam);
	return Callback.call(proc, hwnd, msg, wParam, lParam);
}

/** Messages that carry a Java object in place of a pointer (WM_SETTEXT). */
static final Hashtable gObjectParams = new Hashtable();
static int gNextObjectParam = 0x60000000;

static int SendMessageW(int hwnd, int msg, int wParam, Object object) {
	int key;
	synchronized (gObjectParams) {
		// The lParam passed on is a key into gObjectParams, not an address as in Win32. It
		// resolves through objectParam only until this call returns.
		key = gNextObjectParam += 4;
		gObjectParams.put(new Integer(key), object);
	}
	try {
		return SendMessageW(hwnd, msg, wParam, key);
	} finally {
		gObjectParams.remove(new Integer(key));
	}
}

static Object objectParam(int lParam) {
	return gObjectParams.get(new Integer(lParam));
}

public static int SendMessageW(int hwnd, int msg, int wParam, int lParam) {
	Win win = win(hwnd);
	if (win == null) return 0;
	Thread current = Thread.currentThread();
	// When the owning thread has ended, the procedure runs on the calling thread instead. Win32
	// cannot deliver to a window whose thread is gone.
	if (win.thread == current || !win.thread.isAlive()) return callProc(win.proc, hwnd, msg, wParam, lParam);
	Sent sent = new Sent();
	sent.hwnd = hwnd;
	sent.msg = msg;
	sent.wParam = wParam;
	sent.lParam = lParam;
	sent.from = queue(current);
	Queue target = queue(win.thread);
	synchronized (target) {
		target.sent.addLast(sent);
		target.notifyAll();
	}
	// While waiting, messages that other threads send to this one are still handled.
	while (true) {
		synchronized (sent.from) {
			if (sent.done) break;
			if (sent.from.sent.isEmpty()) {
				try {
					sent.from.wait(50);
				} catch (InterruptedException e) {
				}
			}
		}
		if (!win.thread.isAlive() && !sent.done) return 0;
		handleSent(sent.from);
	}
	if (sent.failure != null) throw sent.failure;
	return sent.result;
}

public static int SendMessageW(int hwnd, int msg, int[] wParam, int[] lParam) {
	// Win32 passes wParam and lParam as two separate pointers. Here both arrays travel together as
	// one object in lParam, and wParam is 0.
	return SendMessageW(hwnd, msg, 0, new Object[] {wParam, lParam});
}

public static int SendMessageW(int hwnd, int msg, int wParam, char[] lParam) {
	return SendMessageW(hwnd, msg, wParam, (Object) lParam);
}

public static int SendMessageW(int hwnd, int msg, int wParam, LVCOLUMN lParam) {
	return SendMessageW(hwnd, msg, wParam, (Object) lParam);
}

public static int SendMessageW(int hwnd, int msg, int wParam, LVITEM lParam) {
	return SendMessageW(hwnd, msg, wParam, (Object) lParam);
}

/** Runs the messages sent to this thread's queue; true when there was one. */
static boolean handleSent(Queue queue) {
	boolean any = false;
	while (true) {
		Sent sent;
		synchronized (queue) {
			if (queue.sent.isEmpty()) return any;
			sent = (Sent) queue.sent.removeFirst();
		}
		any = true;
		try {
			Win win = win(sent.hwnd);
			sent.result = win == null ? 0 : callProc(win.proc, sent.hwnd, sent.msg, sent.wParam, sent.lParam);
		} catch (RuntimeException e) {
			sent.failure = e;
		} finally {
			synchronized (sent.from) {
				sent.done = true;
				sent.from.notifyAll();
			}
		}
	}
}

public static boolean PostMessageW(int hwnd, int msg, int wParam, int lParam) {
	Win win = win(hwnd);
	if (hwnd != 0 && win == null) return false;
	post(win == null ? Thread.currentThread() : win.thread, new int[] {hwnd, msg, wParam, lParam, 0});
	return true;
}

static void post(Thread thread, int[] message) {
	Queue queue = queue(thread);
	synchronized (queue) {
		queue.posted.addLast(message);
		queue.notifyAll();
	}
}

/** Wakes the thread's GetMessageW to look for paint work. */
static void wake(Win win) {
	Queue queue = queue(win.thread);
	synchronized (queue) {
		queue.notifyAll();
	}
}

public static boolean GetMessageW(MSG msg, int hwnd, int min, int max) {
	// The hwnd, min and max filters are ignored, so every message of the thread's queue is
	// returned. Win32 honours the filters.
	Queue queue = queue(Thread.currentThread());
	while (true) {
		handleSent(queue);
		int[] message = null;
		synchronized (queue) {
			if (!queue.posted.isEmpty()) message = (int[]) queue.posted.removeFirst();
		}
		if (message == null) {
			Win paint = paintable(Thread.currentThread());
			if (paint != null) message = new int[] {paint.handle, WM_PAINT, 0, 0, 0};
		}
		if (message != null) {
			queue.current = message;
			msg.hwnd = message[0];
			msg.message = message[1];
			msg.wParam = message[2];
			msg.lParam = message[3];
			msg.time = (int) System.currentTimeMillis();
			return msg.message != WM_QUIT;
		}
		synchronized (queue) {
			if (queue.posted.isEmpty() && queue.sent.isEmpty()) {
				queue.waiting = true;
				try {
					queue.wait(100);
				} catch (InterruptedException e) {
				}
				queue.waiting = false;
			}
		}
	}
}

static Win paintable(Thread thread) {
	for (Enumeration e = gWindows.elements(); e.hasMoreElements();) {
		Win win = (Win) e.nextElement();
		if (win.thread == thread && win.update != null && win.redraw && win.isVisible()) return win;
	}
	return null;
}

/**
 * Posts the character of a key press, as typed without modifiers; a frame's key gives its own. It
 * is read next, before the input queued behind the key press, as posted messages come before input.
 */
public static boolean TranslateMessage(MSG msg) {
	if (msg.message != WM_KEYDOWN) return false;
	Queue queue = queue(Thread.currentThread());
	int[] current = queue.current;
	int ch = current != null && current[4] != 0 ? current[4] : MapVirtualKeyW(msg.wParam, 2);
	if (ch == 0 || ch == VK_DELETE && (current == null || current[4] == 0)) return false;
	synchronized (queue) {
		queue.posted.addFirst(new int[] {msg.hwnd, WM_CHAR, ch, msg.lParam, 0});
	}
	return true;
}

public static int DispatchMessageW(MSG msg) {
	Win win = win(msg.hwnd);
	if (win == null) return 0;
	return callProc(win.proc, msg.hwnd, msg.message, msg.wParam, msg.lParam);
}

public static int CallWindowProcW(int proc, int hwnd, int msg, int wParam, int lParam) {
	return callProc(proc, hwnd, msg, wParam, lParam);
}

public static int DefWindowProcW(int hwnd, int msg, int wParam, int lParam) {
	Win win = win(hwnd);
	if (win == null) return 0;
	switch (msg) {
		case WM_PAINT: {
			PAINTSTRUCT ps = new PAINTSTRUCT();
			BeginPaint(hwnd, ps);
			EndPaint(hwnd, ps);
			return 0;
		}
		case WM_SETTEXT:
			win.text = String.valueOf(objectParam(lParam));
			Screen.changed(win);
			return 1;
		case WM_GETTEXTLENGTH:
			return win.text.length();
		case WM_SETFONT:
			win.font = wParam;
			return 0;
		case WM_GETFONT:
			return win.font;
		case WM_SETREDRAW:
			win.redraw = wParam != 0;
			if (win.redraw) wake(win);
			return 0;
		case WM_CLOSE:
			DestroyWindow(hwnd);
			return 0;
		case WM_KEYDOWN:
		case WM_KEYUP:
		case WM_CHAR:
			// Unhandled keys go to the parent, as a dialog's would.
			if (win.parent != null) return SendMessageW(win.parent.handle, msg, wParam, lParam);
			return 0;
	}
	return 0;
}

public static boolean RegisterHotKey(int hwnd, int id, int modifiers, int vk) {
	// Nothing is recorded and success is always reported.
	return true;
}

public static boolean UnregisterHotKey(int hwnd, int id) {
	return true;
}

/** Virtual key to its character (type 2): digits, letters as lower case, and a few others. */
public static int MapVirtualKeyW(int code, int mapType) {
	if (mapType != 2) return 0;
	if (code >= '0' && code <= '9') return code;
	// For type 2 Win32 gives the upper-case letter, so 'A' stays 0x41. Here it becomes 'a'.
	if (code >= 'A' && code <= 'Z') return code + 32;
	if (code >= 0x60 && code <= 0x69) return '0' + code - 0x60;
	switch (code) {
		case VK_BACK: return 8;
		case VK_TAB: return 9;
		case VK_RETURN: return 13;
		case VK_ESCAPE: return 27;
		case VK_SPACE: return ' ';
		case 0x6A: return '*';
		case 0xDE: return '#';
		case 0xBE: return '.';
		case 0xBC: return ',';
		case 0xBD: return '-';
	}
	return 0;
}

public static void SHNavigateBack() {
}

public static void SHSendBackToFocusWindow(int msg, int wParam, int lParam) {
}

/* ---------------------------------------------------------------- focus */

public static int SetFocus(int hwnd) {
	int old = gFocus;
	if (hwnd == old || hwnd != 0 && win(hwnd) == null) return old;
	gFocus = hwnd;
	if (win(old) != null) SendMessageW(old, WM_KILLFOCUS, hwnd, 0);
	if (hwnd != 0) SendMessageW(hwnd, WM_SETFOCUS, old, 0);
	Screen.changed(win(hwnd));
	return old;
}

public static int GetFocus() {
	return win(gFocus) == null ? 0 : gFocus;
}

/* ---------------------------------------------------------------- painting and scrolling */

public static boolean InvalidateRect(int hwnd, RECT rect, boolean erase) {
	Win win = win(hwnd);
	if (win == null) return false;
	Rectangle area = rect == null ? new Rectangle(0, 0, win.clientWidth(), win.clientHeight()) : Gdi.rect(rect);
	invalidate(win, area);
	return true;
}

static void invalidate(Win win, Rectangle area) {
	area = area.intersection(new Rectangle(0, 0, win.clientWidth(), win.clientHeight()));
	if (area.isEmpty()) return;
	// The update area is kept as one bounding rectangle, not an exact region as in Win32. Two
	// invalid 10×10 spots at (0,0) and (90,90) therefore give an update area of (0,0,100,100), and
	// everything between them repaints. The erase flag is not kept.
	win.update = win.update == null ? area : win.update.union(area);
	wake(win);
}

public static boolean InvalidateRgn(int hwnd, int hrgn, boolean erase) {
	Win win = win(hwnd);
	if (win == null) return false;
	if (hrgn == 0) return InvalidateRect(hwnd, null, erase);
	invalidate(win, ((Gdi.Region) Gdi.get(hrgn)).area.getBounds());
	return true;
}

public static boolean RedrawWindow(int hwnd, RECT rect, int hrgn, int flags) {
	Win win = win(hwnd);
	if (win == null) return false;
	if ((flags & RDW_INVALIDATE) != 0) {
		if (hrgn != 0) InvalidateRgn(hwnd, hrgn, true);
		else InvalidateRect(hwnd, rect, true);
		if ((flags & RDW_ALLCHILDREN) != 0) {
			for (int i = 0; i < win.children.size(); i++) {
				RedrawWindow(((Win) win.children.elementAt(i)).handle, null, 0, flags & ~RDW_UPDATENOW);
			}
		}
	}
	if ((flags & RDW_UPDATENOW) != 0) UpdateWindow(hwnd);
	return true;
}

/** Sends WM_PAINT now when the window has something to paint. */
public static boolean UpdateWindow(int hwnd) {
	Win win = win(hwnd);
	if (win == null) return false;
	if (win.update != null && win.isVisible() && win.redraw) SendMessageW(hwnd, WM_PAINT, 0, 0);
	return true;
}

public static boolean GetUpdateRect(int hwnd, RECT rect, boolean erase) {
	Win win = win(hwnd);
	if (win == null || win.update == null) {
		if (rect != null) SetRect(rect, 0, 0, 0, 0);
		return false;
	}
	if (rect != null) SetRect(rect, win.update.x, win.update.y, win.update.x + win.update.width, win.update.y + win.update.height);
	return true;
}

public static int GetUpdateRgn(int hwnd, int hrgn, boolean erase) {
	Win win = win(hwnd);
	Gdi.Region region = (Gdi.Region) Gdi.get(hrgn);
	if (win == null || region == null) return 0;
	region.area = win.update == null ? new Area() : new Area(win.update);
	return win.update == null ? NULLREGION : SIMPLEREGION;
}

public static int BeginPaint(int hwnd, PAINTSTRUCT ps) {
	Win win = win(hwnd);
	if (win == null) return 0;
	Rectangle area = win.update == null ? new Rectangle() : win.update;
	win.update = null;
	int hdc = GetDC(hwnd);
	Gdi.dc(hdc).clip = new Area(area);
	ps.hdc = hdc;
	// fErase is always 0 and no WM_ERASEBKGND is sent, whereas Win32's BeginPaint sends it when an
	// erase is pending.
	ps.fErase = 0;
	ps.left = area.x;
	ps.top = area.y;
	ps.right = area.x + area.width;
	ps.bottom = area.y + area.height;
	return hdc;
}

public static boolean EndPaint(int hwnd, PAINTSTRUCT ps) {
	ReleaseDC(hwnd, ps.hdc);
	Screen.changed(win(hwnd));
	return true;
}

public static int ScrollWindowEx(int hwnd, int dx, int dy, RECT scroll, RECT clip, int hrgnUpdate, RECT update, int flags) {
	Win win = win(hwnd);
	if (win == null) return 0;
	// Every child moves whatever the flags, and no pixels are copied: the whole client area is
	// invalidated. Win32 moves children only with SW_SCROLLCHILDREN and repaints just the
	// uncovered strip.
	for (int i = 0; i < win.children.size(); i++) {
		Win child = (Win) win.children.elementAt(i);
		child.x += dx;
		child.y += dy;
		SendMessageW(child.handle, WM_MOVE, 0, (child.x & 0xffff) | (child.y << 16));
	}
	InvalidateRect(hwnd, null, true);
	Screen.changed(win);
	return SIMPLEREGION;
}

public static boolean GetScrollInfo(int hwnd, int bar, SCROLLINFO info) {
	Win win = win(hwnd);
	if (win == null) return false;
	if ((info.fMask & SIF_RANGE) != 0) {
		info.nMin = win.scrollMin;
		info.nMax = win.scrollMax;
	}
	if ((info.fMask & SIF_PAGE) != 0) info.nPage = win.scrollPage;
	if ((info.fMask & SIF_POS) != 0) info.nPos = win.scrollPos;
	if ((info.fMask & SIF_TRACKPOS) != 0) info.nTrackPos = win.scrollPos;
	return true;
}

/** Keeps the position within nMin..nMax - nPage + 1. */
public static int SetScrollInfo(int hwnd, int bar, SCROLLINFO info, boolean redraw) {
	Win win = win(hwnd);
	if (win == null) return 0;
	if ((info.fMask & SIF_RANGE) != 0) {
		win.scrollMin = info.nMin;
		win.scrollMax = info.nMax;
	}
	if ((info.fMask & SIF_PAGE) != 0) win.scrollPage = info.nPage;
	if ((info.fMask & SIF_POS) != 0) win.scrollPos = info.nPos;
	int top = Math.max(win.scrollMin, win.scrollMax - Math.max(0, win.scrollPage - 1));
	win.scrollPos = Math.max(win.scrollMin, Math.min(win.scrollPos, top));
	Screen.changed(win);
	return win.scrollPos;
}

public static boolean ShowScrollBar(int hwnd, int bar, boolean show) {
	Win win = win(hwnd);
	if (win == null) return false;
	if (win.scrollBar != show) {
		win.scrollBar = show;
		SendMessageW(hwnd, WM_SIZE, 0, (win.clientWidth() & 0xffff) | (win.clientHeight() << 16));
		InvalidateRect(hwnd, null, true);
		Screen.changed(win);
	}
	return true;
}

/* ---------------------------------------------------------------- GDI */

public static int GetDC(int hwnd) {
	return Gdi.createDC(win(hwnd));
}

public static int ReleaseDC(int hwnd, int hdc) {
	return DeleteDC(hdc) ? 1 : 0;
}

public static int CreateCompatibleDC(int hdc) {
	return Gdi.createDC(null);
}

public static boolean DeleteDC(int hdc) {
	Gdi.DC dc = Gdi.dc(hdc);
	if (dc == null) return false;
	if (dc.window != null) Screen.changed(dc.window);
	Gdi.gObjects.remove(new Integer(hdc));
	return true;
}

public static int GetDeviceCaps(int hdc, int index) {
	switch (index) {
		// These values are fixed and the same for every DC: 1024×768, 24 bits per pixel, 96 dots
		// per inch.
		case HORZRES: return 1024;
		case VERTRES: return 768;
		case BITSPIXEL: return 24;
		case LOGPIXELSY: return 96;
	}
	return 0;
}

/** A bitmap of black pixels. */
public static int CreateCompatibleBitmap(int hdc, int width, int height) {
	// Win32 gives a bitmap in the DC's format, which for a fresh memory DC is monochrome. Here
	// every bitmap is 32-bit ARGB.
	Gdi.Bitmap bitmap = new Gdi.Bitmap(width, height);
	Graphics2D g = bitmap.image.createGraphics();
	g.setColor(java.awt.Color.black);
	g.fillRect(0, 0, width, height);
	g.dispose();
	return Gdi.add(bitmap);
}

/** A 32-bit bitmap whose pixels start transparent. */
public static int CreateDIBSection(int hdc, BITMAPINFOHEADER bmi, int usage, int[] bits, int section, int offset) {
	// The bits argument is left untouched, so the caller receives no pixel pointer as Win32's
	// ppvBits would give. Bottom-up orientation is dropped by taking the absolute height.
	return Gdi.add(new Gdi.Bitmap(bmi.biWidth, Math.abs(bmi.biHeight)));
}

/** Reads lines of a 32-bit top-down bitmap as 0xAARRGGBB. */
public static int GetDIBits(int hdc, int hbitmap, int start, int lines, int[] bits, BITMAPINFOHEADER bmi, int usage) {
	Object o = Gdi.get(hbitmap);
	if (!(o instanceof Gdi.Bitmap)) return 0;
	BufferedImage image = ((Gdi.Bitmap) o).image;
	bmi.biWidth = image.getWidth();
	// The header is always rewritten as 32-bit top-down, whatever format the caller asked for.
	bmi.biHeight = -image.getHeight();
	bmi.biBitCount = 32;
	if (bits == null) return image.getHeight();
	lines = Math.min(lines, image.getHeight() - start);
	image.getRGB(0, start, image.getWidth(), lines, bits, 0, image.getWidth());
	return lines;
}

public static int SetDIBits(int hdc, int hbitmap, int start, int lines, int[] bits, BITMAPINFOHEADER bmi, int usage) {
	Object o = Gdi.get(hbitmap);
	if (!(o instanceof Gdi.Bitmap)) return 0;
	BufferedImage image = ((Gdi.Bitmap) o).image;
	lines = Math.min(lines, image.getHeight() - start);
	// bits is always read as top-down 0xAARRGGBB and bmi is ignored. Win32 follows the header's
	// format and treats a positive biHeight as bottom-up.
	image.setRGB(0, start, image.getWidth(), lines, bits, 0, image.getWidth());
	return lines;
}

public static int SelectObject(int hdc, int object) {
	Gdi.DC dc = Gdi.dc(hdc);
	Object o = Gdi.get(object);
	if (dc == null || o == null) return 0;
	int old;
	if (o instanceof Gdi.Bitmap) {
		old = dc.bitmap;
		dc.bitmap = object;
	} else if (o instanceof Gdi.Pen) {
		old = dc.pen;
		dc.pen = object;
	} else if (o instanceof Gdi.Brush) {
		old = dc.brush;
		dc.brush = object;
	} else if (o instanceof Gdi.GFont) {
		old = dc.font;
		dc.font = object;
	} else if (o instanceof Gdi.Region) {
		SelectClipRgn(hdc, object);
		return SIMPLEREGION;
	} else {
		return 0;
	}
	return old;
}

public static boolean DeleteObject(int object) {
	return Gdi.gObjects.remove(new Integer(object)) != null;
}

public static int GetStockObject(int object) {
	switch (object) {
		case WHITE_BRUSH: return Gdi.STOCK_WHITE_BRUSH;
		case NULL_BRUSH: return Gdi.STOCK_NULL_BRUSH;
		case BLACK_PEN: return Gdi.STOCK_BLACK_PEN;
		case NULL_PEN: return Gdi.STOCK_NULL_PEN;
		case SYSTEM_FONT: return Gdi.STOCK_SYSTEM_FONT;
	}
	return 0;
}

public static int CreateSolidBrush(int color) {
	Gdi.Brush brush = new Gdi.Brush();
	brush.color = color & 0xffffff;
	return Gdi.add(brush);
}

public static int CreatePen(int style, int width, int color) {
	Gdi.Pen pen = new Gdi.Pen();
	pen.style = style;
	pen.width = width;
	pen.color = color & 0xffffff;
	return Gdi.add(pen);
}

public static int CreateFontIndirectW(LOGFONT logfont) {
	Gdi.GFont font = new Gdi.GFont();
	font.font = Gdi.createFont(logfont);
	return Gdi.add(font);
}

public static int SetTextColor(int hdc, int color) {
	Gdi.DC dc = Gdi.dc(hdc);
	if (dc == null) return 0;
	int old = dc.textColor;
	dc.textColor = color & 0xffffff;
	return old;
}

public static int SetBkMode(int hdc, int mode) {
	Gdi.DC dc = Gdi.dc(hdc);
	if (dc == null) return 0;
	int old = dc.bkMode;
	dc.bkMode = mode;
	return old;
}

public static int CreateRectRgn(int left, int top, int right, int bottom) {
	Gdi.Region region = new Gdi.Region();
	region.area = new Area(new Rectangle(left, top, right - left, bottom - top));
	return Gdi.add(region);
}

public static boolean SetRectRgn(int hrgn, int left, int top, int right, int bottom) {
	Gdi.Region region = (Gdi.Region) Gdi.get(hrgn);
	if (region == null) return false;
	region.area = new Area(new Rectangle(left, top, right - left, bottom - top));
	return true;
}

/** Sets the DC's clip to a copy of the region; 0 removes it. */
public static int SelectClipRgn(int hdc, int hrgn) {
	Gdi.DC dc = Gdi.dc(hdc);
	if (dc == null) return 0;
	Gdi.Region region = (Gdi.Region) Gdi.get(hrgn);
	dc.clip = region == null ? null : new Area(region.area);
	return SIMPLEREGION;
}

public static boolean MoveToEx(int hdc, int x, int y, int point) {
	Gdi.DC dc = Gdi.dc(hdc);
	if (dc == null) return false;
	dc.curX = x;
	dc.curY = y;
	return true;
}

public static boolean LineTo(int hdc, int x, int y) {
	Gdi.lineTo(hdc, x, y);
	return true;
}

public static int SetPixel(int hdc, int x, int y, int color) {
	Graphics2D g = Gdi.graphics(hdc);
	if (g == null) return -1;
	g.setColor(new java.awt.Color(Gdi.rgb(color)));
	g.fillRect(x, y, 1, 1);
	g.dispose();
	return color;
}

public static boolean Rectangle(int hdc, int left, int top, int right, int bottom) {
	Gdi.shape(hdc, new Rectangle(left, top, right - left, bottom - top),
			new Rectangle(left, top, right - left - 1, bottom - top - 1));
	return true;
}

public static boolean RoundRect(int hdc, int left, int top, int right, int bottom, int width, int height) {
	Gdi.shape(hdc, new RoundRectangle2D.Float(left, top, right - left, bottom - top, width, height),
			new RoundRectangle2D.Float(left, top, right - left - 1, bottom - top - 1, width, height));
	return true;
}

public static boolean Ellipse(int hdc, int left, int top, int right, int bottom) {
	Gdi.shape(hdc, new Ellipse2D.Float(left, top, right - left, bottom - top),
			new Ellipse2D.Float(left, top, right - left - 1, bottom - top - 1));
	return true;
}

/** An arc of the ellipse in the box, counter-clockwise from the start to the end radial. */
public static boolean Arc(int hdc, int left, int top, int right, int bottom, int xStart, int yStart, int xEnd, int yEnd) {
	Gdi.shape(hdc, new Rectangle(), arc(left, top, right - 1, bottom - 1, xStart, yStart, xEnd, yEnd, Arc2D.OPEN));
	return true;
}

public static boolean Pie(int hdc, int left, int top, int right, int bottom, int xStart, int yStart, int xEnd, int yEnd) {
	// Only the brush fill is drawn. Win32 also outlines a pie with the pen.
	Gdi.shape(hdc, arc(left, top, right, bottom, xStart, yStart, xEnd, yEnd, Arc2D.PIE), null);
	return true;
}

static Arc2D arc(int left, int top, int right, int bottom, int xs, int ys, int xe, int ye, int type) {
	double cx = (left + right) / 2.0, cy = (top + bottom) / 2.0;
	double w = right - left, h = bottom - top;
	double start = Math.toDegrees(Math.atan2((cy - ys) * w, (xs - cx) * h));
	double end = Math.toDegrees(Math.atan2((cy - ye) * w, (xe - cx) * h));
	double extent = end - start;
	while (extent <= 0) extent += 360;
	if (xs == xe && ys == ye) extent = 360;
	return new Arc2D.Double(left, top, w, h, start, extent, type);
}

/** A polygon from x, y pairs, filled with the brush and outlined with the pen. */
public static boolean Polygon(int hdc, int[] points, int count) {
	java.awt.Polygon polygon = new java.awt.Polygon();
	for (int i = 0; i < count; i++) polygon.addPoint(points[2 * i], points[2 * i + 1]);
	Gdi.shape(hdc, polygon, polygon);
	return true;
}

public static int FillRect(int hdc, RECT rect, int hbrush) {
	Graphics2D g = Gdi.graphics(hdc);
	if (g == null) return 0;
	// Win32 also accepts a system color index plus one, such as COLOR_WINDOW + 1, in place of a
	// brush. Here such a value is not a handle, so nothing is filled.
	if (Gdi.useBrush(g, hbrush)) g.fill(Gdi.rect(rect));
	g.dispose();
	return 1;
}

public static boolean DrawFocusRect(int hdc, RECT rect) {
	Graphics2D g = Gdi.graphics(hdc);
	if (g == null) return false;
	// Win32 draws the focus rectangle with XOR, so a second call erases it. Here gray dots are
	// painted over the pixels each time.
	g.setColor(java.awt.Color.gray);
	g.setStroke(new java.awt.BasicStroke(1, 0, 0, 10, new float[] {1, 1}, 0));
	g.drawRect(rect.left, rect.top, rect.right - rect.left - 1, rect.bottom - rect.top - 1);
	g.dispose();
	return true;
}

/** Radio buttons and check boxes in the rectangle, checked with DFCS_CHECKED. */
public static boolean DrawFrameControl(int hdc, RECT rect, int type, int state) {
	Graphics2D g = Gdi.graphics(hdc);
	if (g == null) return false;
	Controls.drawCheck(g, Gdi.rect(rect), (state & 0xf) == DFCS_BUTTONRADIO, (state & DFCS_CHECKED) != 0);
	g.dispose();
	return true;
}

public static boolean BitBlt(int hdcDest, int x, int y, int width, int height, int hdcSrc, int xSrc, int ySrc, int rop) {
	// The raster operation is ignored and every call copies the source. Win32 applies rop, for
	// example SRCAND or PATCOPY.
	Gdi.blit(hdcDest, x, y, width, height, hdcSrc, xSrc, ySrc, false);
	Screen.changed(Gdi.dc(hdcDest) == null ? null : Gdi.dc(hdcDest).window);
	return true;
}

/** Draws the source over the destination through the source's alpha channel. */
public static boolean AlphaBlend(int hdcDest, int x, int y, int width, int height, int hdcSrc, int xSrc, int ySrc,
		int widthSrc, int heightSrc, int blendFunction) {
	// widthSrc and heightSrc are ignored, so nothing is stretched. The constant alpha in
	// blendFunction is not applied either; only per-pixel alpha is used.
	Gdi.blit(hdcDest, x, y, width, height, hdcSrc, xSrc, ySrc, true);
	Screen.changed(Gdi.dc(hdcDest) == null ? null : Gdi.dc(hdcDest).window);
	return true;
}

public static boolean TextOutW(int hdc, int x, int y, char[] string, int count) {
	Gdi.textOut(hdc, x, y, new String(string, 0, count));
	return true;
}

/** Draws, or with DT_CALCRECT measures, text in the rectangle, broken at words with DT_WORDBREAK. */
public static int DrawTextW(int hdc, char[] string, int count, RECT rect, int format) {
	Gdi.DC dc = Gdi.dc(hdc);
	if (dc == null) return 0;
	Font font = Gdi.font(dc);
	FontMetrics metrics = Gdi.metrics(font);
	String text = new String(string, 0, count < 0 ? string.length : count);
	// DT_SINGLELINE is not checked, so line breaks still start new lines. Win32 prints them as
	// ordinary characters on one line.
	Vector lines = Controls.wrap(text, metrics, (format & DT_WORDBREAK) != 0 ? rect.right - rect.left : Integer.MAX_VALUE);
	int height = lines.size() * metrics.getHeight();
	if ((format & DT_CALCRECT) != 0) {
		int width = 0;
		for (int i = 0; i < lines.size(); i++) width = Math.max(width, metrics.stringWidth((String) lines.elementAt(i)));
		if ((format & DT_WORDBREAK) == 0) rect.right = rect.left + width;
		rect.bottom = rect.top + height;
		return height;
	}
	for (int i = 0; i < lines.size(); i++) {
		String line = (String) lines.elementAt(i);
		int x = rect.left, w = metrics.stringWidth(line);
		if ((format & DT_CENTER) != 0) x = (rect.left + rect.right - w) / 2;
		if ((format & DT_RIGHT) != 0) x = rect.right - w;
		Gdi.textOut(hdc, x, rect.top + i * metrics.getHeight(), line);
	}
	return height;
}

public static boolean GetTextMetricsW(int hdc, TEXTMETRIC tm) {
	Gdi.DC dc = Gdi.dc(hdc);
	if (dc == null) return false;
	FontMetrics metrics = Gdi.metrics(Gdi.font(dc));
	tm.tmAscent = metrics.getAscent();
	tm.tmDescent = metrics.getDescent();
	tm.tmHeight = tm.tmAscent + tm.tmDescent;
	tm.tmExternalLeading = metrics.getLeading();
	tm.tmAveCharWidth = metrics.charWidth('x');
	tm.tmMaxCharWidth = metrics.getMaxAdvance();
	tm.tmWeight = Gdi.font(dc).isBold() ? FW_BOLD : FW_NORMAL;
	tm.tmItalic = Gdi.font(dc).isItalic() ? 1 : 0;
	return true;
}

public static boolean GetTextExtentPoint32W(int hdc, char[] string, int count, SIZE size) {
	Gdi.DC dc = Gdi.dc(hdc);
	if (dc == null) return false;
	FontMetrics metrics = Gdi.metrics(Gdi.font(dc));
	size.cx = metrics.charsWidth(string, 0, count);
	size.cy = metrics.getAscent() + metrics.getDescent();
	return true;
}

public static boolean GetTextExtentPoint32(int hdc, TCHAR string, int count, SIZE size) {
	return GetTextExtentPoint32W(hdc, string.chars, count, size);
}

public static boolean SetRect(RECT rect, int left, int top, int right, int bottom) {
	rect.left = left;
	rect.top = top;
	rect.right = right;
	rect.bottom = bottom;
	return true;
}

public static int GetSysColor(int index) {
	switch (index) {
		case COLOR_WINDOW: return 0xffffff;
		case COLOR_WINDOWTEXT: return 0;
		case COLOR_HIGHLIGHT: return 0x6a240a;
		case COLOR_HIGHLIGHTTEXT: return 0xffffff;
		case COLOR_3DFACE: return 0xc8d0d4;
	}
	return 0;
}

public static int GetSystemMetrics(int index) {
	switch (index) {
		case SM_CXVSCROLL: return SCROLLBAR_WIDTH;
		case SM_CXICON:
		case SM_CYICON: return 32;
		case SM_CXEDGE: return 2;
		case SM_CXSMICON:
		case SM_CYSMICON: return 16;
	}
	return 0;
}

/* ---------------------------------------------------------------- image lists */

public static int ImageList_Create(int cx, int cy, int flags, int initial, int grow) {
	return Gdi.add(new Controls.ImageList(cx, cy));
}

public static boolean ImageList_Destroy(int himl) {
	return DeleteObject(himl);
}

/** Adds the bitmap cut into images of the list's width; returns the first index. */
public static int ImageList_Add(int himl, int hbmImage, int hbmMask) {
	Controls.ImageList list = (Controls.ImageList) Gdi.get(himl);
	Object bitmap = Gdi.get(hbmImage);
	if (list == null || !(bitmap instanceof Gdi.Bitmap)) return -1;
	BufferedImage image = ((Gdi.Bitmap) bitmap).image;
	int first = list.images.size();
	for (int x = 0; x + list.width <= image.getWidth() || x == 0; x += list.width) {
		list.images.addElement(Controls.copy(image, x, list.width, list.height));
		if (list.width <= 0) break;
	}
	return first;
}

public static int ImageList_AddMasked(int himl, int hbmImage, int crMask) {
	// crMask is ignored: pixels of that color stay opaque. Win32 turns them transparent.
	return ImageList_Add(himl, hbmImage, 0);
}

public static boolean ImageList_Replace(int himl, int index, int hbmImage, int hbmMask) {
	Controls.ImageList list = (Controls.ImageList) Gdi.get(himl);
	Object bitmap = Gdi.get(hbmImage);
	if (list == null || !(bitmap instanceof Gdi.Bitmap) || index >= list.images.size()) return false;
	list.images.setElementAt(Controls.copy(((Gdi.Bitmap) bitmap).image, 0, list.width, list.height), index);
	return true;
}

public static boolean ImageList_Remove(int himl, int index) {
	Controls.ImageList list = (Controls.ImageList) Gdi.get(himl);
	if (list == null) return false;
	if (index == -1) list.images.removeAllElements();
	else if (index < list.images.size()) list.images.removeElementAt(index);
	return true;
}

public static boolean ImageList_GetIconSize(int himl, int[] cx, int[] cy) {
	Controls.ImageList list = (Controls.ImageList) Gdi.get(himl);
	if (list == null) return false;
	cx[0] = list.width;
	cy[0] = list.height;
	return true;
}

/* ---------------------------------------------------------------- menus */

public static int CreateMenu() {
	return Gdi.add(new Controls.Menu());
}

public static int CreatePopupMenu() {
	return CreateMenu();
}

public static boolean AppendMenuW(int hmenu, int flags, int idOrPopup, String text) {
	Controls.Menu menu = (Controls.Menu) Gdi.get(hmenu);
	if (menu == null) return false;
	menu.items.addElement(new Object[] {text, new Integer(idOrPopup), new Integer(flags)});
	return true;
}

public static boolean DestroyMenu(int hmenu) {
	Controls.Menu menu = (Controls.Menu) Gdi.get(hmenu);
	if (menu == null) return false;
	for (int i = 0; i < menu.items.size(); i++) {
		Object[] item = (Object[]) menu.items.elementAt(i);
		if ((((Integer) item[2]).intValue() & MF_POPUP) != 0) DestroyMenu(((Integer) item[1]).intValue());
	}
	return DeleteObject(hmenu);
}

public static boolean SetMenu(int hwnd, int hmenu) {
	Win win = win(hwnd);
	if (win == null) return false;
	boolean resized = (win.menu == 0) != (hmenu == 0);
	win.menu = hmenu;
	if (resized) SendMessageW(hwnd, WM_SIZE, 0, (win.clientWidth() & 0xffff) | (win.clientHeight() << 16));
	Screen.changed(win);
	return true;
}

public static boolean DrawMenuBar(int hwnd) {
	Screen.changed(win(hwnd));
	return true;
}

/* ---------------------------------------------------------------- memory and clipboard */

static final TreeMap gMemory = new TreeMap();
static int gNextAddress = 0x10000000;
static String gClipboard;

static synchronized int alloc(int bytes) {
	int address = gNextAddress;
	gNextAddress += (bytes + 15) & ~7;
	gMemory.put(new Integer(address), new byte[Math.max(0, bytes)]);
	return address;
}

/** The block holding address: [0] the block, [1] the offset within it. */
static synchronized Object[] block(int address) {
	Map.Entry entry = gMemory.floorEntry(new Integer(address));
	if (entry == null) return null;
	byte[] bytes = (byte[]) entry.getValue();
	int offset = address - ((Integer) entry.getKey()).intValue();
	if (offset >= bytes.length) return null;
	return new Object[] {bytes, new Integer(offset)};
}

static int readInt(int address) {
	Object[] b = block(address);
	if (b == null) return 0;
	byte[] bytes = (byte[]) b[0];
	int o = ((Integer) b[1]).intValue();
	return (bytes[o] & 0xff) | (bytes[o + 1] & 0xff) << 8 | (bytes[o + 2] & 0xff) << 16 | (bytes[o + 3] & 0xff) << 24;
}

static void writeInts(int address, int[] values) {
	Object[] b = block(address);
	byte[] bytes = (byte[]) b[0];
	int o = ((Integer) b[1]).intValue();
	for (int i = 0; i < values.length; i++) {
		for (int k = 0; k < 4; k++) bytes[o + 4 * i + k] = (byte) (values[i] >> (8 * k));
	}
}

/** The wide string at address, up to its terminating null. */
static String readString(int address) {
	Object[] b = block(address);
	if (b == null) return ""; //$NON-NLS-1$
	byte[] bytes = (byte[]) b[0];
	StringBuffer result = new StringBuffer();
	for (int o = ((Integer) b[1]).intValue(); o + 1 < bytes.length; o += 2) {
		char c = (char) ((bytes[o] & 0xff) | (bytes[o + 1] & 0xff) << 8);
		if (c == 0) break;
		result.append(c);
	}
	return result.toString();
}

static int allocString(String text) {
	int address = alloc((text.length() + 1) * 2);
	TCHAR chars = new TCHAR(0, text, true);
	MoveMemory(address, chars, chars.length() * 2);
	return address;
}

public static int GetProcessHeap() {
	return 1;
}

public static int HeapAlloc(int heap, int flags, int bytes) {
	// Every block starts zeroed, as Java arrays do, with or without HEAP_ZERO_MEMORY. Win32 leaves
	// memory undefined when that flag is absent.
	return alloc(bytes);
}

public static boolean HeapFree(int heap, int flags, int address) {
	synchronized (OS.class) {
		return gMemory.remove(new Integer(address)) != null;
	}
}

public static int GlobalSize(int hMem) {
	Object[] b = block(hMem);
	return b == null ? 0 : ((byte[]) b[0]).length;
}

public static int GlobalLock(int hMem) {
	return hMem;
}

public static boolean GlobalUnlock(int hMem) {
	return true;
}

public static void MoveMemory(int dest, TCHAR src, int bytes) {
	Object[] b = block(dest);
	byte[] block = (byte[]) b[0];
	int o = ((Integer) b[1]).intValue();
	for (int i = 0; i < bytes / 2 && i < src.chars.length; i++) {
		block[o + 2 * i] = (byte) src.chars[i];
		block[o + 2 * i + 1] = (byte) (src.chars[i] >> 8);
	}
}

public static void MoveMemory(TCHAR dest, int src, int bytes) {
	Object[] b = block(src);
	byte[] block = (byte[]) b[0];
	int o = ((Integer) b[1]).intValue();
	for (int i = 0; i < bytes / 2 && i < dest.chars.length; i++) {
		dest.chars[i] = (char) ((block[o + 2 * i] & 0xff) | (block[o + 2 * i + 1] & 0xff) << 8);
	}
}

public static void MoveMemory(byte[] dest, int src, int bytes) {
	Object[] b = block(src);
	System.arraycopy((byte[]) b[0], ((Integer) b[1]).intValue(), dest, 0, bytes);
}

public static void MoveMemory(char[] dest, int src, int bytes) {
	byte[] copy = new byte[bytes];
	MoveMemory(copy, src, bytes);
	for (int i = 0; i < bytes / 2; i++) dest[i] = (char) ((copy[2 * i] & 0xff) | (copy[2 * i + 1] & 0xff) << 8);
}

public static void MoveMemory(NMHDR dest, int src, int bytes) {
	dest.hwndFrom = readInt(src);
	dest.idFrom = readInt(src + 4);
	dest.code = readInt(src + 8);
}

public static void MoveMemory(NMLISTVIEW dest, int src, int bytes) {
	dest.hwndFrom = readInt(src);
	dest.idFrom = readInt(src + 4);
	dest.code = readInt(src + 8);
	dest.iItem = readInt(src + 12);
	dest.iSubItem = readInt(src + 16);
	dest.uNewState = readInt(src + 20);
	dest.uOldState = readInt(src + 24);
	dest.uChanged = readInt(src + 28);
	dest.x = readInt(src + 32);
	dest.y = readInt(src + 36);
	dest.lParam = readInt(src + 40);
}

public static int MultiByteToWideChar(int codePage, int flags, byte[] src, int srcLength, char[] dest, int destLength) {
	String text;
	try {
		// With destLength 0 Win32 returns the number of characters needed. Here the count is
		// capped at destLength, so the result is 0.
		text = new String(src, 0, srcLength, TCHAR.charsetName(codePage));
	} catch (java.io.UnsupportedEncodingException e) {
		return 0;
	}
	int count = Math.min(text.length(), destLength);
	text.getChars(0, count, dest, 0);
	return count;
}

public static boolean IsDBCSLeadByte(byte b) {
	return false;
}

public static boolean OpenClipboard(int hwnd) {
	return true;
}

public static boolean CloseClipboard() {
	return true;
}

public static int GetClipboardData(int format) {
	if (gClipboard == null) return 0;
	// The format is ignored and each call allocates a fresh UTF-16 copy, even for CF_TEXT, where
	// Win32 gives ANSI bytes. The block belongs to the caller, not to the clipboard.
	return allocString(gClipboard);
}

/* ---------------------------------------------------------------- locale */

/** The desktop's locale: 24-hour clock with ':', day-month-year dates with '/'. */
public static int GetLocaleInfo(int locale, int type, TCHAR buffer, int length) {
	String value;
	switch (type) {
		case 0x23: value = "1"; break; //$NON-NLS-1$ LOCALE_ITIME
		case 0x1E: value = ":"; break; //$NON-NLS-1$ LOCALE_STIME
		case 0x21: value = "1"; break; //$NON-NLS-1$ LOCALE_IDATE
		case 0x1D: value = "/"; break; //$NON-NLS-1$ LOCALE_SDATE
		default: return 0;
	}
	if (value.length() + 1 > length) return 0;
	value.getChars(0, value.length(), buffer.chars, 0);
	buffer.chars[value.length()] = 0;
	return value.length() + 1;
}

/* ---------------------------------------------------------------- device */

public static boolean MessageBeep(int type) {
	Screen.beep();
	return true;
}

/** No vibrator on the desktop. */
public static boolean vibrate(int duration) {
	return false;
}

public static void VibrateStop() {
}

/** No phone on the desktop. */
public static int dialPhone(String number, int dll) {
	return -1;
}

/** No other program takes requests here. */
public static boolean platformRequest(String url) {
	return false;
}

public static void EditSetSymbols(int hwnd, String symbols) {
}

public static void disposeSplashScreen() {
}

public static void printNativeResourceUsage() {
}

static {
	Controls.registerSystemClasses();
}
}
