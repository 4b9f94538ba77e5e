/*
 * Turns MIDP drawing calls into GraphicsPeer calls, adding the current translation (fData.fX,
 * fData.fY) to every coordinate so the peer always works in absolute coordinates. Anchors are
 * validated and turned into top-left offsets before images, regions and strings are drawn. Clip,
 * color, font, stroke and translation live in a GraphicsData. Setters mirror them into the peer,
 * and getters read them back from the GraphicsData copy. Region and RGB drawing build a temporary
 * Image and draw it through the same peer image call.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Rectangle;

public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;
	public static final int DOTTED = 1;
	public static final int SOLID = 0;
	GraphicsPeer fPeer;
	GraphicsData fData;

	Graphics(GraphicsPeer peer) {
		fPeer = peer;
		// Only the translation is set here. Stroke reads as SOLID (0), color as 0 and font as
		// null, and the clip stays null until setClip runs.
		fData = new GraphicsData();
		fData.fX = 0;
		fData.fY = 0;
	}

	void dispose() {
		fPeer.dispose();
	}

	public void clipRect(int x, int y, int width, int height) {
		// The rectangle is moved into absolute coordinates and intersected with the stored clip,
		// so the clip can only shrink. The stored clip must already exist, which means setClip has
		// to have run first.
		Rectangle clip = new Rectangle(fData.fX + x, fData.fY + y, width, height);
		fData.fClipRect = fData.fClipRect.intersection(clip);
		fPeer.setClipRect(fData.fClipRect.x, fData.fClipRect.y, fData.fClipRect.width, fData.fClipRect.height);
	}

	public void copyArea(int x_src, int y_src, int width, int height,
			int x_dest, int y_dest, int anchor) {

		// Copying is refused when the peer draws to the display; only an off-screen destination
		// can be copied within.
		if (fPeer.hasDisplayDestination()) throw new IllegalStateException();
		// Source bounds are checked in absolute coordinates against the peer's size. With a
		// translation of 5, x_src 10 and width 20 need a peer at least 35 wide.
		if (x_src + fData.fX < 0 || y_src + fData.fY < 0) throw new IllegalArgumentException();
		if (x_src + fData.fX + width > fPeer.getWidth() || y_src + fData.fY + height > fPeer.getHeight()) throw new IllegalArgumentException();

		anchor = checkAnchorForImage(anchor);
		x_dest += fData.fX;
		y_dest += fData.fY;

		/** The x dest is adjusted based on the horizontal anchor point. */
		if ((anchor & HCENTER) != 0)			x_dest -= width / 2;
		else if ((anchor & RIGHT) != 0)			x_dest -= width;
		

		/** The y dest is adjusted based on the vertical anchor point. */
		if ((anchor & VCENTER) != 0) 			y_dest -= height / 2;
		else if ((anchor & BOTTOM) != 0) 		y_dest -= height;
		// The source is passed in absolute coordinates too. Example: with HCENTER, width 20 and a
		// translated x_dest of 50, the copy lands at x 40.
		fPeer.copyArea(x_src + fData.fX, y_src + fData.fY, width, height, x_dest, y_dest);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// A negative width or height draws nothing and raises no error; the other shape methods
		// below follow the same rule.
		if (width >= 0 && height >= 0)
			fPeer.drawArc(fData.fX + x, fData.fY + y, width, height, startAngle, arcAngle);
	}

	public void drawChar(char character, int x, int y, int anchor) {
		// Single characters use drawString, so they follow the same anchor and underline rules.
		drawString(String.valueOf(character), x, y, anchor);
	}

	public void drawChars(char[] chars, int offset, int length, int x, int y, int anchor) {
		if (chars == null) throw new NullPointerException();
		// Example: with a 10-element array, offset 8 and length 3 reach index 11, so the call
		// throws.
		if (offset < 0 || length < 0 || offset + length > chars.length) throw new ArrayIndexOutOfBoundsException();

		drawString(new String(chars, offset, length), x, y, anchor);
	}

	public void drawImage(Image image, int x, int y, int anchor) {
		if (image == null) throw new NullPointerException();
		// Image anchors accept VCENTER but not BASELINE. A 40x20 image drawn with HCENTER |
		// VCENTER at (100, 50) has its top-left at (80, 40).
		anchor = checkAnchorForImage(anchor);
		x += fData.fX;
		y += fData.fY;
		
		if ((anchor & HCENTER) != 0)			x -= image.getWidth() / 2;
		else if ((anchor & RIGHT) != 0)			x -= image.getWidth();

		if ((anchor & VCENTER) != 0) 			y -= image.getHeight() / 2;
		else if ((anchor & BOTTOM) != 0) 		y -= image.getHeight();
		
		synchronized (image) { /* synchronized clause for multi threads */
			// The cache lock brackets the peer draw only when caching is on, and all of it runs
			// under the image's monitor.
			if (ImageCache.gUseCache) ImageCache.lock(image);
			fPeer.drawImage(image.fPeer, x, y);
			if (ImageCache.gUseCache) ImageCache.unlock(image);
		}
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		fPeer.drawLine(fData.fX + x1, fData.fY + y1, fData.fX + x2, fData.fY + y2);
	}

	public void drawRect(int x, int y, int width, int height) {
		if (width >= 0 && height >= 0)
			fPeer.drawRectangle(fData.fX + x, fData.fY + y, width, height);
	}

	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		if (src == null) throw new NullPointerException();
		// An image cannot be drawn onto the same destination it is backed by.
		if (src != null && src.fPeer.hasSameDestination(fPeer)) throw new IllegalArgumentException();
		if (x_src < 0 || y_src < 0) throw new IllegalArgumentException();
		if (x_src + width > src.getWidth() || y_src + height > src.getHeight()) throw new IllegalArgumentException();
		// Only the eight transform codes 0 to 7 are accepted.
		if (transform < 0 || transform > 7) throw new IllegalArgumentException();

		anchor = checkAnchorForImage(anchor);
		/** Adjust the destination for the offsets into the fData*/
		x_dest += fData.fX;
		y_dest += fData.fY;

		/** The anchor applies to the drawn region: a quarter turn (transforms 4 to 7) swaps its sides. */
		int drawnWidth = transform >= 4 ? height : width;
		// Example: transform 5 with width 30 and height 10 draws 10 wide and 30 tall, so RIGHT |
		// BOTTOM at (100, 100) puts the top-left at (90, 70).
		int drawnHeight = transform >= 4 ? width : height;

		/** The x destination is adjusted based on the horizontal anchor point. */
		if ((anchor & HCENTER) != 0)			x_dest -= drawnWidth / 2;
		else if ((anchor & RIGHT) != 0)			x_dest -= drawnWidth;
		

		/** The y destination is adjusted based on the vertical anchor point. */
		if ((anchor & VCENTER) != 0) 			y_dest -= drawnHeight / 2;
		else if ((anchor & BOTTOM) != 0) 		y_dest -= drawnHeight;

		/** Create an image with the given transform */
		Image newImage = Image.createImage(src, x_src, y_src, width, height, transform);
		// When no image or no image peer comes back, nothing is drawn.
		if (newImage != null && newImage.fPeer != null) {
			synchronized (newImage) { /* synchronized clause for multi threads */
				if (ImageCache.gUseCache) ImageCache.lock(newImage);
				fPeer.drawImage(newImage.fPeer, x_dest, y_dest);
				if (ImageCache.gUseCache) ImageCache.unlock(newImage);
			}
		}
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		if (rgbData == null) throw new NullPointerException();
		if (width < 0 || height < 0) throw new ArrayIndexOutOfBoundsException();
		// A zero size returns before any bounds check, so even an empty array passes.
		if (width == 0 || height == 0) return;
		// Checks that the first row fits.
		if (offset < 0 || offset + width > rgbData.length) throw new ArrayIndexOutOfBoundsException();
		// Every row must fit: with scanlength 10, width 8 and height 3 the last row ends at
		// offset + 27, which may not reach rgbData.length.
		if (offset + (height - 1)*scanlength < 0 || offset + (height - 1)*scanlength + width > rgbData.length) throw new ArrayIndexOutOfBoundsException();

		// Rows are packed with no gaps. With offset 2, scanlength 10, width 8 and height 3, source
		// indices 2–9, 12–19 and 22–29 become 0–7, 8–15 and 16–23. A negative scanlength also
		// passes the check above and reads the rows upward.
		int newRgbData[] = new int[width * height];
		int woffset = 0;
		int roffset = offset;
		
		for (int i=0; i<height; i++) {
			System.arraycopy(rgbData, roffset, newRgbData, woffset, width);
			roffset += scanlength;
			woffset += width;
		}
		Image newImage = Image.createRGBImage(newRgbData, width, height, processAlpha);
		/* drawImage applies the translation itself */
		drawImage(newImage, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width >= 0 && height >= 0)
			fPeer.drawRoundRectangle(fData.fX + x, fData.fY + y, width, height, arcWidth, arcHeight);
	}

	public void drawString(String str, int x, int y, int anchor) {
		if (str == null) throw new NullPointerException();
		// String anchors accept BASELINE but not VCENTER.
		anchor = checkAnchorForString(anchor);
		x += fData.fX;
		y += fData.fY;
		// If no font has been set, the default font is used.
		Font currentFont = (getFont()==null) ? Font.getDefaultFont() : getFont();
		int width = 0;
		int height = 0;
		
		// Text is only measured when an anchor needs it, except for underlined fonts, where the
		// hand-drawn underline needs the full width and height.
		if (currentFont.isUnderlined()) {
			width = currentFont.stringWidth(str);
			height = currentFont.getHeight();
		}
		else {
			if ((anchor & HCENTER) != 0 || (anchor & RIGHT) != 0)	width = currentFont.stringWidth(str);
			if ((anchor & BOTTOM) != 0)								height = currentFont.getHeight();
		}

		if ((anchor & HCENTER) != 0)			x -= width / 2;
		else if ((anchor & RIGHT) != 0)			x -= width;

		// BOTTOM moves the text up by the font height and BASELINE by the baseline position. With
		// baseline 13 and y 50, BASELINE draws at 37.
		if ((anchor & BOTTOM) != 0) 			y -= height;
		else if ((anchor & BASELINE) != 0) 		y -= currentFont.getBaselinePosition();
		
		fPeer.drawString(str, x, y);
		
		/** Draw the underline by hand when the device has no underlined fonts. */
		if (currentFont.isUnderlined() && !Device.supportsUnderlinedFonts()) {
			// The underline is forced solid, so a DOTTED stroke does not dash it. Afterward the
			// peer is set back to the stored style, and fData itself never changes. The line sits
			// at y + height, the bottom of the text box.
			if (fData.fStrokeStyle != SOLID)	{
				int oldStyle = fData.fStrokeStyle;
				fPeer.setStrokeStyle(SOLID);
				fPeer.drawLine(x, y+height, x+width, y+height);
				fPeer.setStrokeStyle(oldStyle);
			}
			else fPeer.drawLine(x, y+height, x + width, y+height);
			
		}
	}

	public void drawSubstring(String str, int offset, int length, int x, int y,
		int anchor) {
		if (str == null) throw new NullPointerException();
		// The range is checked first so that a bad range throws before substring is called.
		if (offset < 0 || length < 0 || offset + length > str.length()) throw new StringIndexOutOfBoundsException();
		drawString(str.substring(offset, offset+length), x, y, anchor);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (width >= 0 && height >= 0)
			fPeer.fillArc(fData.fX + x, fData.fY + y, width, height, startAngle, arcAngle);
	}

	public void fillRect(int x, int y, int width, int height) {
		if (width >= 0 && height >= 0)
			fPeer.fillRectangle(fData.fX + x, fData.fY + y, width, height);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width >= 0 && height >= 0)
			fPeer.fillRoundRectangle(fData.fX + x, fData.fY + y, width, height, arcWidth, arcHeight);
	}
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		// Triangles have no size to check, so every call reaches the peer.
		fPeer.fillTriangle(fData.fX + x1, fData.fY + y1, fData.fX + x2, fData.fY + y2, fData.fX + x3, fData.fY + y3);
	}

	public int getBlueComponent() {
		// The color is stored as 0xRRGGBB. For 0x336699, blue is 0x99, green 0x66 and red 0x33.
		return fData.fColor & 0x0000ff;
	}

	public int getClipHeight() {
		return fData.fClipRect.height;
	}

	public int getClipWidth() {
		return fData.fClipRect.width;
	}

	public int getClipX() {
		// The clip is stored in absolute coordinates, so the current translation is subtracted. A
		// clip at x 10 with fX 15 reports -5.
		return fData.fClipRect.x - fData.fX;
	}

	public int getClipY() {
		return fData.fClipRect.y - fData.fY;
	}

	public int getColor() {
		return fData.fColor;
	}

	public int getDisplayColor(int color) {
		return fPeer.getDisplayColor(color);
	}

	public Font getFont() {
		return fData.fFont;
	}

	public int getGrayScale() {
		// Gray is read from the blue byte. After setGrayScale all three bytes match, so this
		// returns the value that was set.
		return fData.fColor & 0x0000ff;
	}

	public int getGreenComponent() {
		return ((fData.fColor & 0x00ff00) >> 8);
	}

	public int getRedComponent() {
		return ((fData.fColor & 0xff0000) >> 16);
	}

	public int getStrokeStyle() {
		return fData.fStrokeStyle;
	}

	public int getTranslateX() {
		return fData.fX;
	}

	public int getTranslateY() {
		return fData.fY;
	}

	public void setClip(int x, int y, int width, int height) {
		// The clip is replaced, not intersected, and an existing rectangle is reused. It is fixed
		// in absolute coordinates when set, so a later translate does not move it.
		if (fData.fClipRect == null) fData.fClipRect = new Rectangle(fData.fX + x, fData.fY + y, width, height);
		else{
			fData.fClipRect.x = fData.fX + x;
			fData.fClipRect.y = fData.fY + y;
			fData.fClipRect.width = width;
			fData.fClipRect.height = height;
		}
		fPeer.setClipRect(fData.fClipRect.x, fData.fClipRect.y, fData.fClipRect.width, fData.fClipRect.height);
	}

	public void setColor(int RGB) {
		fPeer.setColor(RGB);
		// The peer gets the raw value, but the stored copy drops the top byte, so after
		// setColor(0xFF123456) getColor returns 0x123456.
		fData.fColor = RGB & 0x00ffffff;
	}
	public void setColor(int red, int green, int blue) {
		if (red   < 0 || red   > 255) 	throw new IllegalArgumentException();
		if (green < 0 || green > 255) 	throw new IllegalArgumentException();
		if (blue  < 0 || blue  > 255) 	throw new IllegalArgumentException();
		fPeer.setColor(red, green, blue);
		// Example: red 1, green 2, blue 3 is stored as 0x010203.
		fData.fColor = red<<16 | green << 8 | blue;
	}
	public void setFont(Font font) {
		if (font == null) font = Font.getDefaultFont();
		// The comparison is by identity, so setting the same Font object again skips the peer
		// call.
		if (fData.fFont == font) return;
		fData.fFont = font;
		fPeer.setFont(font);
	}

	public void setGrayScale(int value) {
		// The value is checked here, and setColor then checks each channel again.
		if (value  < 0 || value  > 255) throw new IllegalArgumentException();
		setColor(value, value, value);
	}

	public void setStrokeStyle(int style) {
		// Only SOLID and DOTTED are accepted. Setting the current style again is a no-op.
		if (style != SOLID && style != DOTTED) throw new IllegalArgumentException();
		if (fData.fStrokeStyle == style) return;
		fData.fStrokeStyle = style;
		fPeer.setStrokeStyle(style);
	}

	public void translate(int x, int y) {
		// Offsets add up across calls and only affect coordinates in later calls.
		fData.fX += x;
		fData.fY += y;
	}

	private int checkAnchorForString(int anchor) {
	/*
	 * A zero anchor means TOP | LEFT; otherwise both a vertical
	 * (TOP, BOTTOM, BASELINE) and a horizontal (LEFT, HCENTER, RIGHT)
	 * point must be given.
	 */
		if (anchor == 0) return TOP | LEFT;
		// VCENTER does not count as vertical here, so VCENTER | LEFT throws. Combined flags such
		// as LEFT | RIGHT still pass.
		boolean vertical = (anchor & (TOP | BOTTOM | BASELINE)) != 0;
		boolean horizontal = (anchor & (LEFT | HCENTER | RIGHT)) != 0;
		
		if (vertical && horizontal) return anchor;
		throw new IllegalArgumentException();
	}
	private int checkAnchorForImage(int anchor) {
	/*
	 * A zero anchor means TOP | LEFT; otherwise both a vertical
	 * (TOP, VCENTER, BOTTOM) and a horizontal (LEFT, HCENTER, RIGHT)
	 * point must be given.
	 */
		if (anchor == 0) return TOP | LEFT;
		// BASELINE does not count as vertical here, so BASELINE | HCENTER throws.
		boolean vertical = (anchor & (TOP | VCENTER | BOTTOM)) != 0;
		boolean horizontal = (anchor & (LEFT | HCENTER | RIGHT)) != 0;
		
		if (vertical && horizontal) return anchor;
		throw new IllegalArgumentException();
	}
}
