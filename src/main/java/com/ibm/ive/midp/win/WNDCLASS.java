/*
 * Mirrors a native window-class record as ten int fields, with its byte size given in sizeof.
 */
package com.ibm.ive.midp.win;

public class WNDCLASS {
	public int style;
	public int lpfnWndProc;
	public int cbClsExtra;
	public int cbWndExtra;
	public int hInstance;
	public int hIcon;
	public int hCursor;
	public int hbrBackground;
	public int lpszMenuName;
	public int lpszClassName;
	/**
	 * Native size in bytes: ten 4-byte fields, 10 × 4 = 40.
	 */
	public static final int sizeof = 40;
}
