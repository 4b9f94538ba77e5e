/*
 * Holds four public int fields; sizeof 16 equals four 4-byte ints.
 */
package com.ibm.ive.midp.win;

public class LOGPEN {
	public int lopnStyle;
	public int x, y;
	public int lopnColor;
	public static final int sizeof = 16;
}
