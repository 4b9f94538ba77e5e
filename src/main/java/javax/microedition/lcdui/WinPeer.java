package javax.microedition.lcdui;

import com.ibm.ive.midp.Callback;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.RECT;
import com.ibm.ive.midp.win.TCHAR;
import com.ibm.ive.midp.win.WNDCLASS;

import java.util.Hashtable;

/**
 * The base of every native peer. The window is created in the constructor, at the given bounds in
 * the parent's client area; a peer whose getWindowClass is null has no window and keeps only its
 * bounds. A peer that returns a callback from getWindowCallback subclasses its window with it,
 * and passes what it does not handle on to fDefaultProc.
 */
abstract class WinPeer {
	int fHandle;
	WinPeer fParent;
	private int fStyle;
	private Callback fCallback;
	int fDefaultProc;
	private int fBrush;
	private int fX, fY, fWidth, fHeight;
	static final Hashtable gPeers = new Hashtable();
	private static TCHAR gMidpClass;

WinPeer(WinPeer parent, int style) {
	fParent = parent;
	fStyle = style;
	createWidget(0, 0, 0, 0);
}

WinPeer(WinPeer parent, int x, int y, int width, int height) {
	fParent = parent;
	fX = x;
	fY = y;
	fWidth = width;
	fHeight = height;
	createWidget(x, y, width, height);
}

void createWidget(int x, int y, int width, int height) {
	TCHAR windowClass = getWindowClass();
	if (windowClass == null) return;
	fHandle = OS.CreateWindowEx(widgetExtStyle(), windowClass, null, widgetStyle(), x, y, width, height,
			fParent == null ? 0 : fParent.fHandle, 0, 0, 0);
	// A child's id is its own handle, so notifications name their sender either way.
	if (fParent != null) OS.SetWindowLongW(fHandle, OS.GWL_ID, fHandle);
	gPeers.put(new Integer(fHandle), this);
	fCallback = getWindowCallback();
	if (fCallback != null) fDefaultProc = OS.SetWindowLongW(fHandle, OS.GWL_WNDPROC, fCallback.getAddress());
}

abstract TCHAR getWindowClass();

Callback getWindowCallback() {
	return null;
}

int widgetStyle() {
	return OS.WS_CHILD | OS.WS_VISIBLE | OS.WS_CLIPSIBLINGS | fStyle;
}

int widgetExtStyle() {
	return 0;
}

/**
 * The window class of the runtime's own windows, registered on first use from the dialog class.
 */
TCHAR getMidpWindowClass() {
	if (gMidpClass == null) gMidpClass = registerClass(AppManager.getMidletWindowClassName(), OS.COLOR_3DFACE);
	return gMidpClass;
}

static TCHAR registerClass(String name, int color) {
	TCHAR className = new TCHAR(0, name, true);
	WNDCLASS windowClass = new WNDCLASS();
	OS.GetClassInfo(0, new TCHAR(0, "#32770", true), windowClass); //$NON-NLS-1$
	windowClass.hbrBackground = OS.CreateSolidBrush(OS.GetSysColor(color));
	int bytes = className.length() * TCHAR.sizeof;
	windowClass.lpszClassName = OS.HeapAlloc(OS.GetProcessHeap(), OS.HEAP_ZERO_MEMORY, bytes);
	OS.MoveMemory(windowClass.lpszClassName, className, bytes);
	OS.RegisterClassW(windowClass);
	return className;
}

static WinPeer findPeer(int handle) {
	return (WinPeer) gPeers.get(new Integer(handle));
}

void setBounds(int x, int y, int width, int height) {
	fX = x;
	fY = y;
	fWidth = width;
	fHeight = height;
	if (fHandle != 0) OS.SetWindowPos(fHandle, 0, x, y, width, height, OS.SWP_NOZORDER);
}

int getWidth() {
	if (fHandle == 0) return fWidth;
	RECT rect = new RECT();
	OS.GetClientRect(fHandle, rect);
	return rect.right - rect.left;
}

int getHeight() {
	if (fHandle == 0) return fHeight;
	RECT rect = new RECT();
	OS.GetClientRect(fHandle, rect);
	return rect.bottom - rect.top;
}

/**
 * The window's rectangle in its parent's client coordinates, as scrolled.
 */
RECT getWindowBounds() {
	RECT rect = new RECT();
	if (fHandle == 0) {
		OS.SetRect(rect, fX, fY, fX + fWidth, fY + fHeight);
		return rect;
	}
	OS.GetWindowRect(fHandle, rect);
	OS.MapWindowPoints(0, OS.GetParent(fHandle), rect, 2);
	return rect;
}

void setFocus() {
	if (fHandle != 0) OS.SetFocus(fHandle);
}

void setText(String text) {
	if (fHandle != 0) OS.SetWindowTextW(fHandle, new TCHAR(getCodePage(), text, true));
}

int getCodePage() {
	return 0;
}

/**
 * The brush that paints this peer's background.
 */
int getBackgroundColor() {
	if (fBrush == 0) fBrush = OS.CreateSolidBrush(defaultBackground());
	return fBrush;
}

int defaultBackground() {
	return OS.GetSysColor(OS.COLOR_3DFACE);
}

public void dispose() {
	if (fHandle != 0) {
		gPeers.remove(new Integer(fHandle));
		OS.DestroyWindow(fHandle);
		fHandle = 0;
	}
	if (fCallback != null) {
		fCallback.dispose();
		fCallback = null;
	}
	if (fBrush != 0) {
		OS.DeleteObject(fBrush);
		fBrush = 0;
	}
}
}
