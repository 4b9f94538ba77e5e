package com.ibm.ive.midp.win;

public class LVCOLUMN {
	public int mask;
	public int fmt;
	public int cx;
	public int pszText;
	public int cchTextMax;
	public int iSubItem;
	/**
	 * Native size in bytes: six 4-byte fields, 6 × 4 = 24.
	 */
	public static final int sizeof = 24;
}
