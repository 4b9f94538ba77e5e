package com.ibm.ive.midp.win;

public class PAINTSTRUCT {
	public int hdc;
	public int fErase;
	public int left, top, right, bottom;
	public int fRestore;
	public int fIncUpdate;
	public byte[] rgbReserved = new byte[32];
	/**
	 * Native size in bytes: two 4-byte fields, the RECT rcPaint (16), two 4-byte fields and 32
	 * reserved bytes, 8 + 16 + 8 + 32 = 64.
	 */
	public static final int sizeof = 64;
}
