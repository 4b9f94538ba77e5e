/*
 * A text box screen with no window of its own: its widget methods are empty, and bounds, focus and
 * disposal go to a TextPeer.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.TCHAR;

class TextBoxPeer extends DisplayablePeer {
	TextPeer fPeer;
	public TextBoxPeer(ShellPeer shellHandle, TextBox textbox, int x, int y, int width, int height) {
		super(shellHandle, textbox, x, y, width, height);
		fPeer = new TextPeer(shellHandle, textbox);
	}
	TCHAR getWindowClass() {
		return null;
	}
	void createWidget(int x, int y, int width, int height) {
	}
	public void dispose() {
		// Disposes the inner text control before the screen peer itself.
		fPeer.dispose();
		super.dispose();
	}
	void setBounds(int x, int y, int width, int height) {
		fPeer.setBounds(x, y, width, height);
	}
	public void setFocus() {
		fPeer.setFocus();
	}
	void handleBackKey(int msg, int wparam, int lparam) {
		// send a backspace character to the text control
		fPeer.windowProc(fPeer.fHandle, OS.WM_CHAR, TextPeer.KEY_BACKSPACE, 0);
	}
}
