/*
 * getFont hands out peers from a static cache keyed by face, style and size, building one on the
 * first request. Building a peer creates the GDI font and reads its ascent and height on a screen
 * DC. getMidpFont wraps the peer in a single Font, created lazily.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.win.LOGFONT;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.SIZE;
import com.ibm.ive.midp.win.TEXTMETRIC;

import java.util.Hashtable;

/**
 * A native font for one face, style and size, with its metrics. The faces are the device's
 * monospace, proportional and system font names; small, medium and large are 10, 12 and 16
 * pixels high.
 */
class FontPeer {
	/**
	 * Entries are never removed, so each font handle lives as long as the class.
	 */
	private static final Hashtable gFonts = new Hashtable();
	private int fHandle;
	private Font fFont;
	private int fAscent;
	private int fHeight;

private FontPeer(int face, int style, int size) {
	LOGFONT logfont = new LOGFONT();
	// A negative lfHeight asks GDI to match the character height rather than the cell height. Any
	// size other than small or large gets 12.
	logfont.lfHeight = -(size == Font.SIZE_SMALL ? 10 : size == Font.SIZE_LARGE ? 16 : 12);
	logfont.lfWeight = (style & Font.STYLE_BOLD) != 0 ? OS.FW_BOLD : OS.FW_NORMAL;
	logfont.lfItalic = (style & Font.STYLE_ITALIC) != 0 ? 1 : 0;
	logfont.lfUnderline = (style & Font.STYLE_UNDERLINED) != 0 ? 1 : 0;
	String name = face == Font.FACE_MONOSPACE ? Device.getMonospaceFontName()
			: face == Font.FACE_PROPORTIONAL ? Device.getProportionalFontName() : Device.getSystemFontName();
	// The copy is capped one short of the array, which leaves the last slot zero as the name
	// terminator.
	name.getChars(0, Math.min(name.length(), logfont.lfFaceName.length - 1), logfont.lfFaceName, 0);
	fHandle = OS.CreateFontIndirectW(logfont);
	int hdc = OS.GetDC(0);
	int old = OS.SelectObject(hdc, fHandle);
	TEXTMETRIC metrics = new TEXTMETRIC();
	OS.GetTextMetricsW(hdc, metrics);
	// The previous object is selected back before the screen DC is released.
	OS.SelectObject(hdc, old);
	OS.ReleaseDC(0, hdc);
	fAscent = metrics.tmAscent;
	// The line height includes external leading, so lines spaced by getHeight keep the font's own
	// gap.
	fHeight = metrics.tmHeight + metrics.tmExternalLeading;
}

/**
 * One peer, and so one Font, for each face, style and size.
 */
static synchronized FontPeer getFont(int face, int style, int size) {
	// Face goes in bits 16 and up, style in bits 8 to 15, and size in the low byte. Example: face
	// 2, style 1, size 8 gives 0x20108. Styles and sizes must fit in 8 bits to keep keys distinct.
	Integer key = new Integer(face << 16 | style << 8 | size);
	FontPeer peer = (FontPeer) gFonts.get(key);
	if (peer == null) {
		peer = new FontPeer(face, style, size);
		gFonts.put(key, peer);
	}
	return peer;
}

static FontPeer getSpecifiedInputTextFont() {
	return getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}

static FontPeer getSpecifiedStaticTextFont() {
	return getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}

Font getMidpFont() {
	// Repeated calls return the same Font.
	if (fFont == null) fFont = new Font(this);
	return fFont;
}

int getHandle() {
	return fHandle;
}

int getStringWidth(String string) {
	// Measures on a screen DC, restoring its object before release. The result is the width in
	// pixels of the string set in this font.
	int hdc = OS.GetDC(0);
	int old = OS.SelectObject(hdc, fHandle);
	SIZE size = new SIZE();
	char[] chars = string.toCharArray();
	OS.GetTextExtentPoint32W(hdc, chars, chars.length, size);
	OS.SelectObject(hdc, old);
	OS.ReleaseDC(0, hdc);
	return size.cx;
}

int getBaselinePosition() {
	return fAscent;
}

int getHeight() {
	return fHeight;
}
}
