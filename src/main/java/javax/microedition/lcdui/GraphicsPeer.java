/*
 * A peer either wraps a window's DC, which it releases on dispose, or an image's memory DC, which
 * stays the image's. init makes text backgrounds transparent, sets up one clip region over the
 * whole surface, and selects black and the default font. The pen, brush and clip region belong to
 * the peer and are freed once by dispose. Outline calls swap in a null brush and fill calls a null
 * pen, restoring the previous object afterwards.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.RECT;

/**
 * Draws for a Graphics on a device context: a window's, or the memory DC of a mutable image.
 * Coordinates arrive translated; the pen and brush follow the colour and the stroke style.
 */
class GraphicsPeer {
	private int fHDC;
	private int fHwnd;
	private ImagePeer fImage;
	boolean fHasDisplayDest;
	private boolean fDisposed;
	private int fColor;
	private int fStrokeStyle = Graphics.SOLID;
	private int fPen, fBrush, fClip;
	private int fWidth, fHeight;

/**
 * A peer for the window's DC, which it releases when disposed.
 */
GraphicsPeer(int hDC, int hwnd) {
	fHDC = hDC;
	fHwnd = hwnd;
	RECT rect = new RECT();
	OS.GetClientRect(hwnd, rect);
	// The client rectangle starts at 0,0, so right and bottom are the width and height.
	fWidth = rect.right;
	fHeight = rect.bottom;
	init();
}

GraphicsPeer(ImagePeer image) {
	fImage = image;
	fHDC = image.getMemDC();
	fWidth = image.getWidth();
	fHeight = image.getHeight();
	init();
}

private void init() {
	OS.SetBkMode(fHDC, OS.TRANSPARENT);
	// This region is the one reused by every later setClipRect.
	fClip = OS.CreateRectRgn(0, 0, fWidth, fHeight);
	setColor(0);
	setFont(Font.getDefaultFont());
}

Graphics getGraphics() {
	Graphics g = new Graphics(this);
	g.setClip(0, 0, fWidth, fHeight);
	return g;
}

void dispose() {
	// A second dispose does nothing. Only a window peer releases its DC, because an image's memory
	// DC stays with the image.
	if (fDisposed) return;
	fDisposed = true;
	OS.DeleteObject(fPen);
	OS.DeleteObject(fBrush);
	OS.DeleteObject(fClip);
	if (fHwnd != 0) OS.ReleaseDC(fHwnd, fHDC);
}

boolean isDisposed() {
	return fDisposed;
}

boolean hasDisplayDestination() {
	return fHasDisplayDest;
}

ImagePeer getImage() {
	return fImage;
}

int getWidth() {
	return fWidth;
}

int getHeight() {
	return fHeight;
}

void setClipRect(int x, int y, int width, int height) {
	// A negative width or height becomes 0, which leaves the clip empty.
	OS.SetRectRgn(fClip, x, y, x + Math.max(0, width), y + Math.max(0, height));
	OS.SelectClipRgn(fHDC, fClip);
}

private static int colorref(int rgb) {
	// Swaps red and blue for GDI's 0x00BBGGRR order: 0x112233 becomes 0x332211.
	return ((rgb & 0xff) << 16) | (rgb & 0xff00) | ((rgb >> 16) & 0xff);
}

void setColor(int rgb) {
	// The alpha byte is dropped.
	fColor = rgb & 0xffffff;
	int oldPen = fPen, oldBrush = fBrush;
	fPen = OS.CreatePen(fStrokeStyle == Graphics.DOTTED ? OS.PS_DOT : OS.PS_SOLID, 1, colorref(fColor));
	fBrush = OS.CreateSolidBrush(colorref(fColor));
	// The new pen and brush are selected before the old ones are deleted, so no object is deleted
	// while still selected into the DC. On the first call the old handles are 0 and nothing is
	// deleted.
	OS.SelectObject(fHDC, fPen);
	OS.SelectObject(fHDC, fBrush);
	OS.SetTextColor(fHDC, colorref(fColor));
	if (oldPen != 0) OS.DeleteObject(oldPen);
	if (oldBrush != 0) OS.DeleteObject(oldBrush);
}

void setColor(int red, int green, int blue) {
	// Packs the components as 0xRRGGBB: (1, 2, 3) becomes 0x010203.
	setColor(red << 16 | green << 8 | blue);
}

void setStrokeStyle(int style) {
	fStrokeStyle = style;
	// Rebuilds the pen at the current colour so the new style applies.
	setColor(fColor);
}

void setFont(Font font) {
	// The font handle belongs to FontPeer's cache and is not deleted here.
	OS.SelectObject(fHDC, font.fPeer.getHandle());
}

int getDisplayColor(int rgb) {
	// No colour reduction is applied, so the RGB comes back without its alpha.
	return rgb & 0xffffff;
}

/** Both end points are drawn. */
void drawLine(int x1, int y1, int x2, int y2) {
	OS.MoveToEx(fHDC, x1, y1, 0);
	OS.LineTo(fHDC, x2, y2);
	// LineTo stops short of its end point, and SetPixel draws that point.
	OS.SetPixel(fHDC, x2, y2, colorref(fColor));
}

/** The outline covers width + 1 by height + 1 pixels. */
void drawRectangle(int x, int y, int width, int height) {
	int old = OS.SelectObject(fHDC, OS.GetStockObject(OS.NULL_BRUSH));
	// GDI leaves out the right and bottom edges, hence the + 1: a width of 10 spans x to x + 10.
	OS.Rectangle(fHDC, x, y, x + width + 1, y + height + 1);
	OS.SelectObject(fHDC, old);
}

void fillRectangle(int x, int y, int width, int height) {
	RECT rect = new RECT();
	OS.SetRect(rect, x, y, x + width, y + height);
	// FillRect leaves out the right and bottom edges, so exactly width × height pixels are filled.
	OS.FillRect(fHDC, rect, fBrush);
}

void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	int old = OS.SelectObject(fHDC, OS.GetStockObject(OS.NULL_BRUSH));
	OS.RoundRect(fHDC, x, y, x + width + 1, y + height + 1, arcWidth, arcHeight);
	OS.SelectObject(fHDC, old);
}

void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	int old = OS.SelectObject(fHDC, OS.GetStockObject(OS.NULL_PEN));
	OS.RoundRect(fHDC, x, y, x + width, y + height, arcWidth, arcHeight);
	OS.SelectObject(fHDC, old);
}

/**
 * MIDP angles count counter-clockwise from 3 o'clock, relative to the bounding box (45 degrees is
 * the upper right corner); the radials handed to the DC point that way.
 */
private int[] radials(int x, int y, int width, int height, int startAngle, int arcAngle) {
	// A negative sweep is turned around: start 90, arc -45 becomes start 45, arc 45.
	if (arcAngle < 0) {
		startAngle += arcAngle;
		arcAngle = -arcAngle;
	}
	// The radial ends lie a full width and height from the centre, outside the box, which is fine
	// since GDI uses only their direction. y is subtracted because it grows downward. Example: box
	// 0,0,100,50 with start 90 gives (50, -25), straight up.
	double cx = x + width / 2.0, cy = y + height / 2.0;
	double start = Math.toRadians(startAngle), end = Math.toRadians(startAngle + arcAngle);
	return new int[] {(int) Math.round(cx + width * Math.cos(start)), (int) Math.round(cy - height * Math.sin(start)),
			(int) Math.round(cx + width * Math.cos(end)), (int) Math.round(cy - height * Math.sin(end))};
}

void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
	// A zero sweep draws nothing. A sweep of 360 or more draws the whole ellipse instead of an
	// arc.
	if (arcAngle == 0) return;
	int old = OS.SelectObject(fHDC, OS.GetStockObject(OS.NULL_BRUSH));
	if (Math.abs(arcAngle) >= 360) {
		OS.Ellipse(fHDC, x, y, x + width + 1, y + height + 1);
	} else {
		int[] r = radials(x, y, width, height, startAngle, arcAngle);
		// Arc and Pie run counter-clockwise from the first radial to the second, following the
		// DC's default arc direction.
		OS.Arc(fHDC, x, y, x + width + 1, y + height + 1, r[0], r[1], r[2], r[3]);
	}
	OS.SelectObject(fHDC, old);
}

void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
	if (arcAngle == 0) return;
	int old = OS.SelectObject(fHDC, OS.GetStockObject(OS.NULL_PEN));
	if (Math.abs(arcAngle) >= 360) {
		// Fills use the box without + 1, matching fillRectangle's extent.
		OS.Ellipse(fHDC, x, y, x + width, y + height);
	} else {
		int[] r = radials(x, y, width, height, startAngle, arcAngle);
		OS.Pie(fHDC, x, y, x + width, y + height, r[0], r[1], r[2], r[3]);
	}
	OS.SelectObject(fHDC, old);
}

void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
	int old = OS.SelectObject(fHDC, OS.GetStockObject(OS.NULL_PEN));
	// With the null pen, only the interior is painted.
	OS.Polygon(fHDC, new int[] {x1, y1, x2, y2, x3, y3}, 3);
	OS.SelectObject(fHDC, old);
}

/** x and y are the top left of the text. */
void drawString(String string, int x, int y) {
	char[] chars = string.toCharArray();
	OS.TextOutW(fHDC, x, y, chars, chars.length);
}

/** Transparent pixels of the image leave the destination as it was. */
void drawImage(ImagePeer image, int x, int y) {
	int width = image.getWidth(), height = image.getHeight();
	// The blend function is packed byte by byte: operation, flags 0, constant alpha 255, and
	// per-pixel alpha. Per-pixel alpha needs premultiplied pixels. ImagePeer's pixels qualify
	// because each is fully opaque or all zero.
	OS.AlphaBlend(fHDC, x, y, width, height, image.getMemDC(), 0, 0, width, height, OS.AC_SRC_OVER | 255 << 16 | OS.AC_SRC_ALPHA << 24);
}

void copyArea(int xSrc, int ySrc, int width, int height, int xDest, int yDest) {
	// Source and destination are the same DC.
	OS.BitBlt(fHDC, xDest, yDest, width, height, fHDC, xSrc, ySrc, OS.SRCCOPY);
}
}
