/*
 * Holds two public int fields; sizeof 8 equals two 4-byte ints.
 */
package com.ibm.ive.midp.win;

public class INITCOMMONCONTROLSEX {
	public int dwSize;
	public int dwICC;
	public static final int sizeof = 8;
}
