/*
 * Scrolls ticker text by moving a whole STATIC window leftward. While this peer is registered with
 * the Animator, each run calls draw, which shifts fX by fInc and wraps it back to fWidth once the
 * window passes the threshold of minus the text width. setBounds stores the geometry and
 * recomputes that threshold. The constructor registers this peer with its Ticker so that text
 * changes reach setString, and dispose unregisters it from both the Ticker and the Animator.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.SIZE;
import com.ibm.ive.midp.win.TCHAR;
import com.ibm.ive.midp.win.TEXTMETRIC;
import com.ibm.ive.midp.win.WNDCLASS;

class TickerPeer extends WinPeer implements Runnable {

	static final int gProc;
	static final TCHAR gClass = new TCHAR(0, "STATIC", true); //$NON-NLS-1$

	private int fX;
	private int fY;
	private int fWidth;
	private int fHeight;
	/**
	 * Leftmost x before wrapping: the negated text width.
	 */
	private int fThreshold;
	/**
	 * Pixels moved per animation step.
	 */
	private int fInc = 5;

	private Ticker fTicker;
	private Animator fAnimator;
	private String fText;
	private ShellPeer fParent;
	private boolean fAnimating;
	private int fTextHeight;
public TickerPeer(ShellPeer parent, Ticker ticker, Animator animator) {
	super(parent, 12); // SS_LEFTNOWORDWRAP
	ticker.peerCreated(this);
	fText = ticker.getFormattedString();
	fTicker = ticker;
	fParent = parent;
	setText(fText);
	fAnimator = animator;
	startAnimating();
}
public void run() {
	draw();
}
public void dispose() {
	fTicker.peerDisposed(fX);
	fAnimator.remove(this);
	super.dispose();
}
void stopAnimating() {
	if (fAnimating) {
		fAnimating = false;
		fAnimator.remove(this);
	}
}
void startAnimating() {
	if (!fAnimating) {
		fAnimating = true;
		fAnimator.add(this);
	}
}
private void computeThreshold() {
	// With text 200 pixels wide the threshold is -200, so the window wraps only once all of the
	// text is off the left edge.
	fThreshold = -getTextWidth();
}
int getTextWidth() {
	int hDC = OS.GetDC(fHandle);
	// Width is measured with the stock system font, while getTextHeight uses the control's own
	// font.
	int newFont = OS.GetStockObject(OS.SYSTEM_FONT);
	int oldFont = OS.SelectObject(hDC, newFont);
	SIZE size = new SIZE();
	OS.GetTextExtentPoint32(hDC, new TCHAR(0, fText, true), fText.length(), size);
	if (newFont != 0) OS.SelectObject(hDC, oldFont);
	OS.ReleaseDC(fHandle, hDC);
	return size.cx;
}
static {
	WNDCLASS lpWndClass = new WNDCLASS ();
	OS.GetClassInfo (0, gClass, lpWndClass);
	gProc = lpWndClass.lpfnWndProc;
}
int getTextHeight() {
	// Cached after the first nonzero measurement.
	if (fTextHeight == 0) {
		int hDC = OS.GetDC(fHandle);
		int newFont = OS.SendMessageW(fHandle, OS.WM_GETFONT, 0, 0);
		int oldFont = OS.SelectObject(hDC, newFont);
		TEXTMETRIC tm = new TEXTMETRIC();
		OS.GetTextMetricsW(hDC, tm);
		fTextHeight = tm.tmHeight;
		if (newFont != 0) OS.SelectObject(hDC, oldFont);
		OS.ReleaseDC(fHandle, hDC);
	}
	return fTextHeight;
}
int getX() {
	return fX;
}
/**
 * Moves the window asynchronously, without activating it or changing z-order, and reuses the
 * stored width and height.
 */
private void setBoundsAsync(int x, int y, int width, int height) {
	// SWP_ASYNCWINDOWPOS | SWP_DRAWFRAME | SWP_NOACTIVATE | SWP_NOZORDER
	int flags = 16436;
	/*
	* On CE, SWP_DRAWFRAME is masked out when SWP_NOSIZE is set.
	*/
	if (OS.IsWinCE) {
		if ((flags & OS.SWP_NOSIZE) != 0) flags &= ~OS.SWP_DRAWFRAME;
	}
	OS.SetWindowPos(fHandle, 0, x, y, width, height, flags);
}
void setBounds(int x, int y, int width, int height) {
	fX = x;
	fY = y;
	fWidth = width;
	fHeight = height;
	computeThreshold();
	super.setBounds(x, y, width, height);
}
void setString(String text) {
	if (!text.equals(fText)) {
		fText = text;
		setText (fText);
		// Text changes only; the message is posted to the parent shell without waiting for it.
		OS.PostMessageW(fParent.fHandle, 1028, 0, 0);
	}
}
void draw() {
	fX -= fInc;
	// With fWidth 240 and fInc 5, fX steps 240, 235, and so on, until it drops below the threshold
	// and jumps back to 240.
	if (fX < fThreshold) {
		fX = fWidth;
	}
	setBoundsAsync(fX, fY, fWidth, fHeight);
}
TCHAR getWindowClass() {
	return gClass;
}
}
