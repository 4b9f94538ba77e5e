package com.ibm.ive.midp.win;

public class NMLISTVIEW {
	public int hwndFrom;
	public int idFrom;
	public int code;
	public int iItem;
	public int iSubItem;
	public int uNewState;
	public int uOldState;
	public int uChanged;
	public int x, y;
	public int lParam;
	/**
	 * Native size in bytes: the NMHDR (12) plus eight 4-byte fields with the POINT ptAction
	 * (x, y), 12 + 8 × 4 = 44.
	 */
	public static final int sizeof = 44;
}
