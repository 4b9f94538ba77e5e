package javax.microedition.lcdui;

import com.ibm.ive.midp.Callback;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MIDletManager;
import com.ibm.ive.midp.win.NMHDR;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.TCHAR;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The top-level window of a running MIDlet. It shows the current displayable of its Display below
 * the ticker, with the displayable's title as caption and its commands in a menu bar: one popup
 * per row of getCommandStrategy. It reacts to the runtime's messages: 1025 the current
 * displayable changed, 1026 repaint part of a double-buffered canvas (x | y << 16, w | h << 16),
 * 1027 commands or full-screen mode changed, 1028 the ticker changed, 1029 paint a custom item
 * now (wParam its window), 1030 close (the MIDlet was destroyed on another thread).
 */
class ShellPeer extends WinPeer {
	private static final int FIRST_COMMAND_ID = 100;
	private static TCHAR gShellClass;
	private AppManager fAppManager;
	private MIDlet fMidlet;
	Display fCurrentDisplay;
	Displayable fDisplayable;
	private DisplayablePeer fPeer;
	private TickerPeer fTickerPeer;
	private Ticker fTicker;
	private int fMenu;
	private Vector fMenuCommands = new Vector();
	int fLastFocusBeforeSymbolScreen;
	private boolean fClosed;

ShellPeer(AppManager appManager, MIDlet midlet) {
	super(null, 0, 0, 0, 0);
	fAppManager = appManager;
	fMidlet = midlet;
}

TCHAR getWindowClass() {
	if (gShellClass == null) gShellClass = registerClass(AppManager.getFirstShellWindowClassName(), OS.COLOR_3DFACE);
	return gShellClass;
}

int widgetStyle() {
	return OS.WS_OVERLAPPED | OS.WS_CAPTION | OS.WS_SYSMENU | OS.WS_CLIPCHILDREN;
}

Callback getWindowCallback() {
	return new Callback(this, "windowProc", 4); //$NON-NLS-1$
}

void setDisplay(Display display) {
	fCurrentDisplay = display;
	display.fPeer = new DisplayPeer(this);
}

Display getDisplay() {
	return fCurrentDisplay;
}

Animator getAnimator() {
	return Animator.getAnimator(fCurrentDisplay);
}

/**
 * The display height left to a displayable before any shell exists.
 */
static int getMinDisplayableHeight() {
	return Device.getDisplayHeight();
}

int windowProc(int hwnd, int msg, int wParam, int lParam) {
	switch (msg) {
		case 1025:
			showCurrent();
			return 0;
		case 1026:
			if (fPeer instanceof CanvasPeer) {
				com.ibm.ive.midp.win.RECT rect = new com.ibm.ive.midp.win.RECT();
				OS.SetRect(rect, wParam & 0xffff, wParam >> 16, (wParam & 0xffff) + (lParam & 0xffff), (wParam >> 16) + (lParam >> 16));
				OS.InvalidateRect(fPeer.fHandle, rect, false);
				OS.UpdateWindow(fPeer.fHandle);
			}
			return 0;
		case 1027:
			rebuildMenus();
			layout();
			return 0;
		case 1028:
			updateTicker();
			return 0;
		case 1029:
			if (OS.IsWindow(wParam)) OS.UpdateWindow(wParam);
			return 0;
		case 1030:
			close();
			return 0;
		case OS.WM_COMMAND:
			commandSelected(wParam & 0xffff);
			return 0;
		case OS.WM_NOTIFY:
			if (fPeer != null && fPeer.wantsNotifyMessages()) {
				NMHDR header = new NMHDR();
				OS.MoveMemory(header, lParam, NMHDR.sizeof);
				return fPeer.parentNotified(header.code, lParam);
			}
			return 0;
		case OS.WM_SETFOCUS:
			if (fPeer != null) fPeer.setFocus();
			return 0;
		case OS.WM_SIZE:
			layout();
			break;
		case OS.WM_CLOSE:
			requestClose();
			return 0;
	}
	return OS.DefWindowProcW(hwnd, msg, wParam, lParam);
}

/**
 * Replaces the shown displayable with the Display's current one.
 */
private void showCurrent() {
	Displayable next = fCurrentDisplay.getCurrent();
	if (fClosed || next == null || (next == fDisplayable && fPeer != null)) return;
	final Displayable old = fDisplayable;
	if (old != null) {
		old.isClosing(fCurrentDisplay);
		if (fPeer instanceof CanvasPeer) {
			((CanvasPeer) fPeer).hideNotify();
			AppManager.postSerialRunnable(new Runnable() {
				public void run() {
					((Canvas) old).hideNotify();
				}
			});
		}
		if (fPeer != null) fPeer.dispose();
		fPeer = null;
	}
	fDisplayable = next;
	// The menu bar and the ticker come first, so the new peer is made at its final size.
	rebuildMenus();
	updateTicker();
	int[] area = displayArea();
	switch (next.getDisplayableType()) {
		case Displayable.TYPE_CANVAS:
			fPeer = new CanvasPeer(this, (Canvas) next, area[0], area[1], area[2], area[3]);
			break;
		case Displayable.TYPE_LIST:
			fPeer = new ListPeer(this, (List) next, area[0], area[1], area[2], area[3]);
			break;
		case Displayable.TYPE_FORM:
			fPeer = new FormPeer(this, (Form) next, area[0], area[1], area[2], area[3]);
			break;
		case Displayable.TYPE_ALERT:
			fPeer = new AlertPeer(this, (Alert) next, area[0], area[1], area[2], area[3]);
			break;
		case Displayable.TYPE_TEXTBOX:
			fPeer = new TextBoxPeer(this, (TextBox) next, area[0], area[1], area[2], area[3]);
			break;
	}
	layout();
	setText(next.getDisplayReadyTitle());
	next.isOpening(fCurrentDisplay);
	if (fPeer instanceof CanvasPeer) {
		((CanvasPeer) fPeer).showNotify();
		final Canvas canvas = (Canvas) next;
		AppManager.postSerialRunnable(new Runnable() {
			public void run() {
				canvas.showNotify();
				// A canvas is painted when it becomes visible.
				canvas.repaint();
			}
		});
	}
	fPeer.setFocus();
}

private boolean isFullScreen() {
	return fDisplayable != null && fDisplayable.getDisplayableType() == Displayable.TYPE_CANVAS
			&& ((Canvas) fDisplayable).isFullScreen();
}

/**
 * x, y, width and height of the displayable: the client area below the ticker.
 */
private int[] displayArea() {
	int top = fTickerPeer != null ? fTickerPeer.getTextHeight() + 2 : 0;
	return new int[] {0, top, getWidth(), getHeight() - top};
}

private void layout() {
	if (fPeer == null) return;
	int[] area = displayArea();
	if (fTickerPeer != null) fTickerPeer.setBounds(fTickerPeer.getX(), 1, getWidth(), area[1] - 2);
	fPeer.setBounds(area[0], area[1], area[2], area[3]);
}

/**
 * Shows the ticker of the current displayable, none on a full-screen canvas.
 */
private void updateTicker() {
	Ticker ticker = fDisplayable == null || isFullScreen() ? null : fDisplayable.getTicker();
	if (ticker != fTicker || (ticker != null && fTickerPeer == null)) {
		if (fTickerPeer != null) fTickerPeer.dispose();
		fTickerPeer = null;
		fTicker = ticker;
		if (ticker != null) {
			fTickerPeer = new TickerPeer(this, ticker, getAnimator());
			fTickerPeer.setBounds(getWidth(), 1, getWidth(), fTickerPeer.getTextHeight());
		}
	} else if (fTickerPeer != null) {
		fTickerPeer.setBounds(fTickerPeer.getX(), 1, getWidth(), fTickerPeer.getTextHeight());
	}
	layout();
}

/**
 * Builds the menu bar from the current displayable's commands; a full-screen canvas has none.
 */
void rebuildMenus() {
	int oldMenu = fMenu;
	fMenu = 0;
	fMenuCommands.removeAllElements();
	if (fDisplayable != null && !isFullScreen()) {
		fMenu = OS.CreateMenu();
		Object[][] rows = fDisplayable.getCommandStrategy();
		Vector all = fDisplayable.getAllCommands();
		for (int row = 0; row < rows.length; row++) {
			Vector commands = fDisplayable.getSortedCommands(all == null ? new Vector() : all, (int[]) rows[row][1]);
			if (commands.size() == 0) continue;
			int popup = OS.CreatePopupMenu();
			for (int i = 0; i < commands.size(); i++) {
				Command command = (Command) commands.elementAt(i);
				OS.AppendMenuW(popup, OS.MF_STRING, FIRST_COMMAND_ID + fMenuCommands.size(), command.getLabel());
				fMenuCommands.addElement(new Object[] {command, new Integer(row)});
			}
			OS.AppendMenuW(fMenu, OS.MF_POPUP, popup, (String) rows[row][0]);
		}
	}
	OS.SetMenu(fHandle, fMenu);
	if (oldMenu != 0) OS.DestroyMenu(oldMenu);
	OS.DrawMenuBar(fHandle);
}

void updateCommands() {
	OS.PostMessageW(fHandle, 1027, 0, 0);
}

private void commandSelected(int id) {
	int index = id - FIRST_COMMAND_ID;
	if (index < 0 || index >= fMenuCommands.size()) return;
	Object[] entry = (Object[]) fMenuCommands.elementAt(index);
	final Command command = (Command) entry[0];
	final int row = ((Integer) entry[1]).intValue();
	final Displayable displayable = fDisplayable;
	AppManager.postSerialRunnable(new Runnable() {
		public void run() {
			displayable.commandPressed(command, row);
		}
	});
}

boolean handleTraversalEvent(boolean up) {
	return fPeer != null && fPeer.handleTraversalEvent(up);
}

/**
 * Repaints part of the current canvas from its buffer, on the window's thread.
 */
void postRepaintMessage(int x, int y, int width, int height) {
	OS.PostMessageW(fHandle, 1026, (x & 0xffff) | (y << 16), (width & 0xffff) | (height << 16));
}

/**
 * The user closed the window: the MIDlet is destroyed.
 */
private void requestClose() {
	if (fAppManager.requestDestroyApp(fMidlet)) fAppManager.midletDestroyed(fMidlet);
}

/**
 * Closes the window. From the default Exit command the MIDlet is destroyed first; from the
 * runtime (the MIDlet was destroyed) it only goes. A second call does nothing.
 */
void close() {
	if (fClosed) return;
	if (MIDletManager.getAccessor(fMidlet).getState() != MIDletManager.MIDLET_DESTROYED) {
		AppManager.postSerialRunnable(new Runnable() {
			public void run() {
				requestClose();
			}
		});
		return;
	}
	if (Thread.currentThread() != AppManager.getUIThread()) {
		OS.SendMessageW(fHandle, 1030, 0, 0);
		return;
	}
	fClosed = true;
	// The displayable's peer goes with the window: disposing item peers would wait for the
	// serial event thread, which may already have stopped.
	if (fTickerPeer != null) fTickerPeer.dispose();
	fTickerPeer = null;
	if (fCurrentDisplay != null) getAnimator().shutdown(fCurrentDisplay);
	if (fMenu != 0) OS.DestroyMenu(fMenu);
	fMenu = 0;
	dispose();
}
}
