/*
 * Part of the stand-in for Win32 (see OS): GDI objects (device contexts, bitmaps, pens, brushes,
 * fonts, regions) drawn with Java2D into BufferedImages.
 */
package com.ibm.ive.midp.win;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Map;

final class Gdi {
	static final Hashtable gObjects = new Hashtable();
	static int gNextHandle = 0x20000;
	static final BufferedImage gScreen = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

	static class DC {
		Win window;
		int bitmap, pen, brush, font;
		int textColor = 0, bkColor = 0xffffff, bkMode = OS.OPAQUE;
		int curX, curY;
		Area clip;
	}
	static class Bitmap {
		BufferedImage image;
		Bitmap(int w, int h) {
			image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
		}
	}
	static class Pen {
		int style, width, color;
	}
	static class Brush {
		int color;
		boolean hollow;
	}
	static class GFont {
		Font font;
	}
	static class Region {
		Area area = new Area();
	}

	static final int STOCK_WHITE_BRUSH, STOCK_NULL_BRUSH, STOCK_BLACK_PEN, STOCK_NULL_PEN, STOCK_SYSTEM_FONT,
			STOCK_BITMAP;
	static {
		Brush white = new Brush();
		white.color = 0xffffff;
		STOCK_WHITE_BRUSH = add(white);
		Brush hollow = new Brush();
		hollow.hollow = true;
		STOCK_NULL_BRUSH = add(hollow);
		Pen black = new Pen();
		black.width = 1;
		STOCK_BLACK_PEN = add(black);
		Pen none = new Pen();
		none.style = OS.PS_NULL;
		STOCK_NULL_PEN = add(none);
		GFont system = new GFont();
		system.font = new Font("Dialog", Font.BOLD, 12); //$NON-NLS-1$
		STOCK_SYSTEM_FONT = add(system);
		STOCK_BITMAP = add(new Bitmap(1, 1));
	}

static synchronized int add(Object object) {
	int handle = gNextHandle += 4;
	gObjects.put(new Integer(handle), object);
	return handle;
}

static Object get(int handle) {
	return handle == 0 ? null : gObjects.get(new Integer(handle));
}

/** COLORREF 0x00BBGGRR to Java's 0xRRGGBB. */
static int rgb(int colorref) {
	return ((colorref & 0xff) << 16) | (colorref & 0xff00) | ((colorref >> 16) & 0xff);
}

static int createDC(Win window) {
	DC dc = new DC();
	dc.window = window;
	dc.bitmap = window == null ? STOCK_BITMAP : 0;
	dc.pen = STOCK_BLACK_PEN;
	dc.brush = STOCK_WHITE_BRUSH;
	dc.font = window != null && window.font != 0 ? window.font : STOCK_SYSTEM_FONT;
	return add(dc);
}

static DC dc(int hdc) {
	Object o = get(hdc);
	return o instanceof DC ? (DC) o : null;
}

static BufferedImage target(DC dc) {
	if (dc.window != null) return dc.window.surface();
	Bitmap bitmap = (Bitmap) get(dc.bitmap);
	return bitmap == null ? gScreen : bitmap.image;
}

static Font font(DC dc) {
	Object o = get(dc.font);
	return o instanceof GFont ? ((GFont) o).font : ((GFont) get(STOCK_SYSTEM_FONT)).font;
}

/** A Graphics2D on the DC's surface with its clip and font; null for no DC. */
static Graphics2D graphics(int hdc) {
	DC dc = dc(hdc);
	if (dc == null) return null;
	Graphics2D g = target(dc).createGraphics();
	g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	if (dc.clip != null) g.setClip(dc.clip);
	g.setFont(font(dc));
	return g;
}

/** Sets the pen on g; false for a null pen. */
static boolean usePen(Graphics2D g, DC dc) {
	Pen pen = (Pen) get(dc.pen);
	if (pen == null || pen.style == OS.PS_NULL) return false;
	g.setColor(new Color(rgb(pen.color)));
	float width = Math.max(1, pen.width);
	if (pen.style == OS.PS_DOT) {
		g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {1, 1}, 0));
	} else {
		g.setStroke(new BasicStroke(width, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
	}
	return true;
}

static boolean useBrush(Graphics2D g, int hbrush) {
	Object o = get(hbrush);
	if (!(o instanceof Brush) || ((Brush) o).hollow) return false;
	g.setColor(new Color(rgb(((Brush) o).color)));
	return true;
}

/** Draws with the pen and fills with the brush; the outline lies within left..right-1. */
static void shape(int hdc, Shape fill, Shape outline) {
	DC dc = dc(hdc);
	Graphics2D g = graphics(hdc);
	if (g == null) return;
	if (useBrush(g, dc.brush)) g.fill(fill);
	if (outline != null && usePen(g, dc)) g.draw(outline);
	g.dispose();
}

static void lineTo(int hdc, int x, int y) {
	DC dc = dc(hdc);
	Graphics2D g = graphics(hdc);
	if (g == null) return;
	if (usePen(g, dc)) {
		if (x == dc.curX && y == dc.curY) {
			// nothing: the last point is not drawn
		} else {
			// The end point is left out: step back one pixel along the longer axis.
			int dx = x - dc.curX, dy = y - dc.curY;
			int steps = Math.max(Math.abs(dx), Math.abs(dy));
			int ex = dc.curX + (int) Math.round(dx * (steps - 1) / (double) steps);
			int ey = dc.curY + (int) Math.round(dy * (steps - 1) / (double) steps);
			g.drawLine(dc.curX, dc.curY, ex, ey);
		}
	}
	g.dispose();
	dc.curX = x;
	dc.curY = y;
}

static FontMetrics metrics(Font font) {
	Graphics2D g = gScreen.createGraphics();
	FontMetrics metrics = g.getFontMetrics(font);
	g.dispose();
	return metrics;
}

static void textOut(int hdc, int x, int y, String text) {
	DC dc = dc(hdc);
	Graphics2D g = graphics(hdc);
	if (g == null) return;
	FontMetrics metrics = g.getFontMetrics();
	if (dc.bkMode == OS.OPAQUE) {
		g.setColor(new Color(rgb(dc.bkColor)));
		g.fillRect(x, y, metrics.stringWidth(text), metrics.getHeight());
	}
	g.setColor(new Color(rgb(dc.textColor)));
	g.drawString(text, x, y + metrics.getAscent());
	g.dispose();
}

static Font createFont(LOGFONT lf) {
	int style = (lf.lfWeight >= 700 ? Font.BOLD : 0) | (lf.lfItalic != 0 ? Font.ITALIC : 0);
	// Win32 reads a negative lfHeight as character height and a positive one as cell height, both
	// in logical units. Here either sign becomes the Java point size, and 0 gives 12. lfStrikeOut
	// is not applied.
	int size = lf.lfHeight == 0 ? 12 : Math.abs(lf.lfHeight);
	String name = new String(lf.lfFaceName);
	if (name.indexOf('\0') >= 0) name = name.substring(0, name.indexOf('\0'));
	Font font = new Font(name, style, size);
	if (lf.lfUnderline != 0) {
		Map attributes = new Hashtable();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		font = font.deriveFont(attributes);
	}
	return font;
}

static void blit(int hdcDest, int x, int y, int w, int h, int hdcSrc, int sx, int sy, boolean alpha) {
	DC src = dc(hdcSrc);
	Graphics2D g = graphics(hdcDest);
	if (g == null || src == null) return;
	BufferedImage image = target(src);
	if (image == target(dc(hdcDest))) image = copy(image);
	if (!alpha) g.setComposite(AlphaComposite.Src);
	g.drawImage(image, x, y, x + w, y + h, sx, sy, sx + w, sy + h, null);
	g.dispose();
}

static BufferedImage copy(BufferedImage image) {
	BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
	Graphics2D g = copy.createGraphics();
	g.setComposite(AlphaComposite.Src);
	g.drawImage(image, 0, 0, null);
	g.dispose();
	return copy;
}

static Rectangle rect(RECT r) {
	return new Rectangle(r.left, r.top, r.right - r.left, r.bottom - r.top);
}
}
