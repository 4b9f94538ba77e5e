/*
 * Holds four public int fields; sizeof 16 equals four 4-byte ints.
 */
package com.ibm.ive.midp.win;

public class RECT {
	public int left, top, right, bottom;
	public static final int sizeof = 16;
}
