/*
 * Every factory first builds an int array of pixels in Java. withPixels then makes a top-down
 * 32-bit DIB section and copies the array in. pixels() reads the image back, from the frozen array
 * or the bitmap. getMemDC selects the bitmap into a memory DC on demand, thawing it first.
 * selectOutOfDC, freeze and dispose release those native objects in the order GDI needs.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.win.BITMAPINFOHEADER;
import com.ibm.ive.midp.win.OS;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.game.Sprite;

/**
 * The native bitmap behind an Image: 32-bit pixels, 0xAARRGGBB, fully transparent or fully
 * opaque. A frozen image keeps its pixels in Java and has given back its bitmap; thaw makes it
 * again.
 */
class ImagePeer {
	Image fImage;
	Object fLock = new Object();
	/**
	 * The handle is 0 while the image is frozen or after dispose.
	 */
	int bmHandle;
	private int fWidth, fHeight;
	private boolean fMutable;
	private int fMemDC, fOldBitmap;
	/**
	 * This array is non-null exactly while the image is frozen.
	 */
	private int[] fFrozen;

private ImagePeer(int width, int height, boolean mutable) {
	fWidth = width;
	fHeight = height;
	fMutable = mutable;
	bmHandle = OS.CreateDIBSection(0, header(width, height), OS.DIB_RGB_COLORS, null, 0, 0);
}

private static BITMAPINFOHEADER header(int width, int height) {
	BITMAPINFOHEADER header = new BITMAPINFOHEADER();
	header.biSize = BITMAPINFOHEADER.sizeof;
	header.biWidth = width;
	// A negative height makes the rows run top-down, so row 0 is the top one, as in the Java
	// arrays. With 32 bits and BI_RGB, each int maps directly to one pixel.
	header.biHeight = -height;
	header.biPlanes = 1;
	header.biBitCount = 32;
	header.biCompression = OS.BI_RGB;
	return header;
}

private static ImagePeer withPixels(int[] pixels, int width, int height, boolean mutable) {
	ImagePeer peer = new ImagePeer(width, height, mutable);
	peer.setPixels(pixels);
	return peer;
}

private void setPixels(int[] pixels) {
	OS.SetDIBits(0, bmHandle, 0, fHeight, pixels, header(fWidth, fHeight), OS.DIB_RGB_COLORS);
}

private int[] pixels() {
	// Returns a new array, so callers may change it freely.
	int[] pixels = new int[fWidth * fHeight];
	if (fFrozen != null) {
		System.arraycopy(fFrozen, 0, pixels, 0, pixels.length);
	} else {
		OS.GetDIBits(0, bmHandle, 0, fHeight, pixels, header(fWidth, fHeight), OS.DIB_RGB_COLORS);
	}
	return pixels;
}

/** Two alpha levels: a pixel is transparent or opaque. */
private static int[] twoAlphaLevels(int[] argb, int count, boolean processAlpha) {
	int[] pixels = new int[count];
	for (int i = 0; i < count; i++) {
		// Alpha 0x80 or above counts as opaque: 0x80123456 becomes 0xFF123456, while 0x7F123456
		// becomes 0. Transparent pixels are all zero, which keeps them premultiplied for
		// AlphaBlend. Without processAlpha, every pixel is made opaque.
		pixels[i] = !processAlpha || (argb[i] >>> 24) >= 0x80 ? argb[i] | 0xff000000 : 0;
	}
	return pixels;
}

/** Decodes a PNG; IllegalArgumentException for data that is not an image. */
static ImagePeer createImage(byte[] data, int offset, int length) {
	try {
		ImagePeer peer = decode(new ByteArrayInputStream(data, offset, length));
		// ImageIO.read returns null for data it cannot decode, and any format it reads is
		// accepted.
		if (peer == null) throw new IllegalArgumentException();
		return peer;
	} catch (IOException e) {
		throw new IllegalArgumentException(e.getMessage());
	}
}

static ImagePeer createImage(InputStream stream) throws IOException {
	ImagePeer peer = decode(stream);
	if (peer == null) throw new IOException();
	return peer;
}

/** A resource of the suite, by its absolute name. */
static ImagePeer createImage(String name) throws IOException {
	// A relative name gets a leading slash, so "a.png" and "/a.png" name the same resource.
	InputStream stream = ImagePeer.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name); //$NON-NLS-1$ //$NON-NLS-2$
	if (stream == null) throw new IOException(name);
	try {
		return createImage(stream);
	} finally {
		stream.close();
	}
}

private static ImagePeer decode(InputStream stream) throws IOException {
	BufferedImage image = ImageIO.read(stream);
	if (image == null) return null;
	int width = image.getWidth(), height = image.getHeight();
	int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
	return withPixels(twoAlphaLevels(argb, argb.length, true), width, height, false);
}

/** A mutable image, white. */
static ImagePeer createImage(int width, int height) {
	int[] pixels = new int[width * height];
	// Every pixel starts opaque white.
	java.util.Arrays.fill(pixels, 0xffffffff);
	return withPixels(pixels, width, height, true);
}

/** An immutable copy. */
static ImagePeer createImage(ImagePeer source) {
	return withPixels(source.pixels(), source.fWidth, source.fHeight, false);
}

/**
 * An immutable copy of the region, transformed; the rotations turn clockwise.
 */
static ImagePeer createImage(ImagePeer source, int x, int y, int width, int height, int transform) {
	int[] all = source.pixels();
	// The transforms with values 4 and above turn the region a quarter turn, so the output is
	// height × width.
	boolean swap = transform >= 4;
	int w = swap ? height : width, h = swap ? width : height;
	int[] pixels = new int[w * h];
	for (int sy = 0; sy < height; sy++) {
		for (int sx = 0; sx < width; sx++) {
			int dx, dy;
			switch (transform) {
				case Sprite.TRANS_MIRROR_ROT180: dx = sx; dy = height - 1 - sy; break;
				case Sprite.TRANS_MIRROR: dx = width - 1 - sx; dy = sy; break;
				case Sprite.TRANS_ROT180: dx = width - 1 - sx; dy = height - 1 - sy; break;
				case Sprite.TRANS_MIRROR_ROT270: dx = sy; dy = sx; break;
				case Sprite.TRANS_ROT90: dx = height - 1 - sy; dy = sx; break;
				case Sprite.TRANS_ROT270: dx = sy; dy = width - 1 - sx; break;
				case Sprite.TRANS_MIRROR_ROT90: dx = height - 1 - sy; dy = width - 1 - sx; break;
				default: dx = sx; dy = sy; break;
			}
			// Example: TRANS_ROT90 on a 3-by-2 region gives a 2-by-3 output. Source (0,0) maps to
			// dx = 2 - 1 - 0 = 1, dy = 0, the top right.
			pixels[dy * w + dx] = all[(y + sy) * source.fWidth + x + sx];
		}
	}
	return withPixels(pixels, w, h, false);
}

static ImagePeer createRGBImage(int[] argb, int width, int height, boolean processAlpha) {
	// argb must hold at least width × height values.
	return withPixels(twoAlphaLevels(argb, width * height, processAlpha), width, height, false);
}

int getWidth() {
	return fWidth;
}

int getHeight() {
	return fHeight;
}

boolean isMutable() {
	return fMutable;
}

Graphics getGraphics(boolean canCache) {
	return new GraphicsPeer(this).getGraphics();
}

void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
	int[] all = pixels();
	for (int row = 0; row < height; row++) {
		// Rows are copied one at a time with scanlength as the stride. Example: x = 2, y = 1 in a
		// 10-wide image starts at index 12.
		System.arraycopy(all, (y + row) * fWidth + x, rgb, offset + row * scanlength, width);
	}
}

/** The memory DC with the bitmap selected, made on first use. */
int getMemDC() {
	// A frozen image is thawed first, so drawing always finds a live bitmap.
	if (fFrozen != null) thaw();
	if (fMemDC == 0) {
		fMemDC = OS.CreateCompatibleDC(0);
		// The original bitmap is kept so it can be put back before the DC is deleted.
		fOldBitmap = OS.SelectObject(fMemDC, bmHandle);
	}
	return fMemDC;
}

/** Frees the bitmap from the memory DC, so it may be handed to a control or an image list. */
void selectOutOfDC() {
	if (fMemDC != 0) {
		// The DC's original bitmap is put back, leaving this bitmap selected into no DC before the
		// DC is deleted.
		OS.SelectObject(fMemDC, fOldBitmap);
		OS.DeleteDC(fMemDC);
		fMemDC = 0;
	}
}

boolean hasSameDestination(GraphicsPeer g) {
	return g.getImage() == this;
}

void freeze() {
	if (fFrozen != null) return;
	// The pixels are read while the bitmap still exists, before it is deleted.
	int[] pixels = pixels();
	selectOutOfDC();
	OS.DeleteObject(bmHandle);
	bmHandle = 0;
	fFrozen = pixels;
}

void thaw() {
	if (fFrozen == null) return;
	int[] pixels = fFrozen;
	fFrozen = null;
	// After thaw, pixels() reads from the new bitmap.
	bmHandle = OS.CreateDIBSection(0, header(fWidth, fHeight), OS.DIB_RGB_COLORS, null, 0, 0);
	setPixels(pixels);
}

boolean isFrozen() {
	return fFrozen != null;
}

void dispose() {
	selectOutOfDC();
	// A repeated dispose finds nothing left to free.
	if (bmHandle != 0) OS.DeleteObject(bmHandle);
	bmHandle = 0;
	fFrozen = null;
}
}
