package javax.microedition.lcdui;

import com.ibm.ive.midp.Callback;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.TCHAR;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The message dispatch thread's own hidden window. Other threads hand it work: 1025 opens the
 * permission dialog, 1026 shows a MIDlet that was launched, 1027 only wakes the message loop.
 */
class MessageOnlyWindow extends WinPeer {
	private Vector fLaunched = new Vector();

MessageOnlyWindow() {
	super(null, 0);
}

TCHAR getWindowClass() {
	return getMidpWindowClass();
}

int widgetStyle() {
	return OS.WS_POPUP;
}

Callback getWindowCallback() {
	return new Callback(this, "windowProc", 4); //$NON-NLS-1$
}

int windowProc(int hwnd, int msg, int wParam, int lParam) {
	switch (msg) {
		case 1025:
			PermissionDialog.openFromWindowProc();
			return 0;
		case 1026:
			MIDlet midlet;
			synchronized (fLaunched) {
				if (fLaunched.isEmpty()) return 0;
				midlet = (MIDlet) fLaunched.elementAt(0);
				fLaunched.removeElementAt(0);
			}
			AppManager.gAppManager.midletLaunched(midlet);
			return 0;
		case 1027:
			return 0;
	}
	return OS.DefWindowProcW(hwnd, msg, wParam, lParam);
}

/**
 * Shows the MIDlet's shell on the message dispatch thread.
 */
void midletLaunched(MIDlet midlet) {
	synchronized (fLaunched) {
		fLaunched.addElement(midlet);
	}
	OS.PostMessageW(fHandle, 1026, 0, 0);
}

/**
 * Makes the message loop look at its running flag again.
 */
void wakeup() {
	OS.PostMessageW(fHandle, 1027, 0, 0);
}
}
