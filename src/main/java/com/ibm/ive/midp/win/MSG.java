package com.ibm.ive.midp.win;

public class MSG {
	public int hwnd;
	public int message;
	public int wParam;
	public int lParam;
	public int time;
	public int x, y;
	/**
	 * Native size in bytes: five 4-byte fields plus the POINT pt (x, y), 7 × 4 = 28.
	 */
	public static final int sizeof = 28;
}
