/*
 * Holds three public int fields; sizeof 12 equals three 4-byte ints.
 */
package com.ibm.ive.midp.win;

public class NMHDR {
	public int hwndFrom;
	public int idFrom;
	public int code;
	public static final int sizeof = 12;
}
