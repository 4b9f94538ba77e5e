/*
 * Holds the fields of a native logical font as Java ints plus a 32-character face name, along with
 * the structure's native byte size for wide and single-byte builds.
 */
package com.ibm.ive.midp.win;

public class LOGFONT {
	public int lfHeight;
	public int lfWidth;
	public int lfEscapement;
	public int lfOrientation;
	public int lfWeight;
	public int lfItalic;
	public int lfUnderline;
	public int lfStrikeOut;
	public int lfCharSet;
	public int lfOutPrecision;
	public int lfClipPrecision;
	public int lfQuality;
	public int lfPitchAndFamily;
	public char[] lfFaceName = new char[32];
	/**
	 * Five 4-byte fields, eight bytes and a 32-character face name: 20 + 8 + 32 × 2 = 92 wide,
	 * 20 + 8 + 32 = 60 single-byte.
	 */
	public static final int sizeofW = 92;
	public static final int sizeofA = 60;
	/**
	 * Chosen once, when the class loads, from OS.IsUnicode.
	 */
	public static int sizeof = OS.IsUnicode ? sizeofW : sizeofA;
}
