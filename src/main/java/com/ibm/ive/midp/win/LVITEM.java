package com.ibm.ive.midp.win;

public class LVITEM {
	public int mask;
	public int iItem;
	public int iSubItem;
	public int state;
	public int stateMask;
	public int pszText;
	public int cchTextMax;
	public int iImage;
	public int lParam;
	public int iIndent;
	/**
	 * Native size in bytes: ten 4-byte fields, 10 × 4 = 40.
	 */
	public static final int sizeof = 40;
}
