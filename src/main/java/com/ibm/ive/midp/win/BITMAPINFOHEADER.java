package com.ibm.ive.midp.win;

public class BITMAPINFOHEADER {
	public int biSize;
	public int biWidth;
	public int biHeight;
	public int biPlanes;
	public int biBitCount;
	public int biCompression;
	public int biSizeImage;
	public int biXPelsPerMeter;
	public int biYPelsPerMeter;
	public int biClrUsed;
	public int biClrImportant;
	/**
	 * Native size in bytes: nine 4-byte fields and two 2-byte fields, 9 × 4 + 2 × 2 = 40.
	 */
	public static final int sizeof = 40;
}
