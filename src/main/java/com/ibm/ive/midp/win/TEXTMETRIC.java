/*
 * Holds the fields of a native text metric record, along with its native byte size for wide and
 * single-byte builds. Every field is a Java int here, whatever its native width.
 */
package com.ibm.ive.midp.win;

public class TEXTMETRIC {
	public int tmHeight;
	public int tmAscent;
	public int tmDescent;
	public int tmInternalLeading;
	public int tmExternalLeading;
	public int tmAveCharWidth;
	public int tmMaxCharWidth;
	public int tmWeight;
	public int tmOverhang;
	public int tmDigitizedAspectX;
	public int tmDigitizedAspectY;
	public int tmFirstChar;
	public int tmLastChar;
	public int tmDefaultChar;
	public int tmBreakChar;
	public int tmItalic;
	public int tmUnderlined;
	public int tmStruckOut;
	public int tmPitchAndFamily;
	public int tmCharSet;
	/**
	 * Eleven 4-byte fields, four characters and five bytes, padded to 4: 44 + 4 × 2 + 5 = 57,
	 * 60 wide; 44 + 4 + 5 = 53, 56 single-byte.
	 */
	public static final int sizeofW = 60;
	public static final int sizeofA = 56;
	/**
	 * Chosen once, when the class loads, from OS.IsUnicode: 60 bytes wide or 56 single-byte.
	 */
	public static int sizeof = OS.IsUnicode ? sizeofW : sizeofA;
}
