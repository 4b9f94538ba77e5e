/*
 * Before open is called, PermissionDialog's static message, choices and default index must be set,
 * and the window reads them when it builds its controls. A button's control id is FIRST_ID plus
 * its index, and windowProc maps the id back. choose stores the index in
 * PermissionDialog.gSelectedIndex under gLock. Storing it ends the message loop in open and wakes
 * any thread in waitForSelection.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Callback;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.win.MSG;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.RECT;
import com.ibm.ive.midp.win.TCHAR;

/**
 * The permission prompt: PermissionDialog's message and one button per choice, the default one
 * focused. It is modal: open runs the message loop until a button is chosen; closing the window
 * chooses the default.
 */
class DialogWindow extends WinPeer {
	/**
	 * Buttons are 22 pixels high with 4-pixel margins. Button ids start at 10, so id minus 10
	 * gives the choice index.
	 */
	private static final int BUTTON_HEIGHT = 22, MARGIN = 4, FIRST_ID = 10;
	private static final Object gLock = new Object();
	private static TCHAR gDialogClass;
	private int[] fButtons;

private DialogWindow() {
	// Height starts at 0, and createContents sets the real bounds once the contents are measured.
	super(null, 0, Device.getDialogY(), Device.getShellWidth(), 0);
}

TCHAR getWindowClass() {
	if (gDialogClass == null) gDialogClass = registerClass(AppManager.getMidletWindowClassName() + "-DIALOG", OS.COLOR_3DFACE); //$NON-NLS-1$
	return gDialogClass;
}

int widgetStyle() {
	return OS.WS_POPUP | OS.WS_CAPTION | OS.WS_VISIBLE;
}

Callback getWindowCallback() {
	return new Callback(this, "windowProc", 4); //$NON-NLS-1$
}

private void createContents() {
	String message = PermissionDialog.gCurrentMessage == null ? "" : PermissionDialog.gCurrentMessage; //$NON-NLS-1$
	// Example: a 240-pixel shell gives 240 - 6 - 8 = 226 pixels for the label and the buttons.
	int width = Device.getShellWidth() - 6 - 2 * MARGIN;
	// The label starts with zero height and is resized once the wrapped text has been measured.
	int label = OS.CreateWindowEx(0, new TCHAR(0, "STATIC", true), new TCHAR(0, message, true), //$NON-NLS-1$
			OS.WS_CHILD | OS.WS_VISIBLE, MARGIN, MARGIN, width, 0, fHandle, 0, 0, 0);
	RECT rect = new RECT();
	OS.SetRect(rect, 0, 0, width, 0);
	int hdc = OS.GetDC(label);
	char[] chars = message.toCharArray();
	// DT_CALCRECT measures without drawing, setting rect.bottom to the height of the text
	// word-wrapped at width.
	OS.DrawTextW(hdc, chars, chars.length, rect, OS.DT_CALCRECT | OS.DT_WORDBREAK);
	OS.ReleaseDC(label, hdc);
	// y is the top of the first button: for a 30-pixel text it is 4 + 30 + 4 = 38.
	int y = MARGIN + rect.bottom + MARGIN;
	OS.SetWindowPos(label, 0, MARGIN, MARGIN, width, rect.bottom, OS.SWP_NOZORDER);
	String[] choices = PermissionDialog.gCurrentChoices;
	fButtons = new int[choices.length];
	for (int i = 0; i < choices.length; i++) {
		// A null choice shows as an empty button.
		fButtons[i] = OS.CreateWindowEx(0, new TCHAR(0, "BUTTON", true), new TCHAR(0, choices[i] == null ? "" : choices[i], true), //$NON-NLS-1$ //$NON-NLS-2$
				OS.WS_CHILD | OS.WS_VISIBLE | OS.WS_TABSTOP, MARGIN, y, width, BUTTON_HEIGHT, fHandle, FIRST_ID + i, 0, 0);
		y += BUTTON_HEIGHT + MARGIN;
	}
	setText(AppManager.gAppManager.getProperties().get("MIDlet-Name") + ""); //$NON-NLS-1$
	// y already ends with a margin below the last button, and 44 more are added. Example: text 30
	// and two buttons give y = 38 + 2 × 26 = 90, so the height is 134.
	setBounds(0, Device.getDialogY(), Device.getShellWidth(), y + 44);
	// gDefaultIndex must be a valid button index here.
	OS.SetFocus(fButtons[PermissionDialog.gDefaultIndex]);
}

int windowProc(int hwnd, int msg, int wParam, int lParam) {
	switch (msg) {
		case OS.WM_COMMAND:
			// The low word of wParam is the control id, so id 10 gives choice 0. Commands from
			// other controls fall outside the range and choose ignores them.
			choose((wParam & 0xffff) - FIRST_ID);
			return 0;
		case OS.WM_CLOSE:
			// Closing the window picks the default choice, just as a button would.
			choose(PermissionDialog.gDefaultIndex);
			return 0;
		case OS.WM_KEYDOWN:
			// The arrows move between the buttons.
			if (wParam == OS.VK_UP || wParam == OS.VK_DOWN) {
				for (int i = 0; i < fButtons.length; i++) {
					if (fButtons[i] == OS.GetFocus()) {
						// UP adds length - 1, which is a step back modulo length. With three
						// buttons, UP from 0 gives 2 and DOWN from 2 gives 0.
						int next = (i + (wParam == OS.VK_UP ? fButtons.length - 1 : 1)) % fButtons.length;
						OS.SetFocus(fButtons[next]);
						break;
					}
				}
			}
			// Every key-down is consumed and is never passed to DefWindowProcW.
			return 0;
	}
	return OS.DefWindowProcW(hwnd, msg, wParam, lParam);
}

private void choose(int index) {
	if (index < 0 || index >= fButtons.length) return;
	// The index is set under gLock, and notifyAll wakes every thread blocked in waitForSelection.
	synchronized (gLock) {
		PermissionDialog.gSelectedIndex = index;
		gLock.notifyAll();
	}
}

/**
 * Shows the dialog and runs the message loop until a choice is made.
 */
static void open() {
	DialogWindow dialog = new DialogWindow();
	dialog.createContents();
	MSG msg = new MSG();
	// The loop also ends when GetMessageW returns false, which happens on WM_QUIT.
	while (!PermissionDialog.hasSelection() && OS.GetMessageW(msg, 0, 0, 0)) {
		OS.TranslateMessage(msg);
		OS.DispatchMessageW(msg);
	}
	dialog.dispose();
	// Focus returns to the last shell only if it still has a window.
	ShellPeer shell = AppManager.getLastShell();
	if (shell != null && shell.fHandle != 0) OS.SetFocus(shell.fHandle);
}

/**
 * Blocks the calling thread until the dialog has a choice.
 */
static void waitForSelection() {
	synchronized (gLock) {
		// Rechecking in a loop covers wakeups without a selection. An interrupt is swallowed and
		// the thread keeps waiting.
		while (!PermissionDialog.hasSelection()) {
			try {
				gLock.wait();
			} catch (InterruptedException e) {
			}
		}
	}
}
}
