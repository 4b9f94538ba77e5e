package com.ibm.ive.midp.win;

public class SCROLLINFO {
	public int cbSize;
	public int fMask;
	public int nMin;
	public int nMax;
	public int nPage;
	public int nPos;
	public int nTrackPos;
	/**
	 * Native size in bytes: seven 4-byte fields, 7 × 4 = 28.
	 */
	public static final int sizeof = 28;
}
