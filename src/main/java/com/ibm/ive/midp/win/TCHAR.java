package com.ibm.ive.midp.win;

import java.io.UnsupportedEncodingException;

/**
 * A native character buffer: UTF-16 characters where OS.IsUnicode, bytes of the code page
 * otherwise (0 is the ANSI code page).
 */
public class TCHAR {
	public int codePage;
	public char[] chars;
	public byte[] bytes;
	/**
	 * The size of one character in bytes.
	 */
	public static int sizeof = OS.IsUnicode ? 2 : 1;

public TCHAR(int codePage, int length) {
	this.codePage = codePage;
	if (OS.IsUnicode) {
		chars = new char[length];
	} else {
		bytes = new byte[length];
	}
}

public TCHAR(int codePage, String string, boolean terminate) {
	this.codePage = codePage;
	String text = terminate ? string + '\0' : string;
	if (OS.IsUnicode) {
		chars = text.toCharArray();
	} else {
		try {
			bytes = text.getBytes(charsetName(codePage));
		} catch (UnsupportedEncodingException e) {
			bytes = text.getBytes();
		}
	}
}

static String charsetName(int codePage) {
	return codePage == 0 ? "Cp1252" : "Cp" + codePage; //$NON-NLS-1$ //$NON-NLS-2$
}

/**
 * The length in characters, including a terminating null.
 */
public int length() {
	return OS.IsUnicode ? chars.length : bytes.length;
}

/**
 * The number of characters before the first null.
 */
public int strlen() {
	int length = length();
	for (int i = 0; i < length; i++) {
		if (OS.IsUnicode ? chars[i] == 0 : bytes[i] == 0) return i;
	}
	return length;
}

public String toString(int start, int length) {
	if (OS.IsUnicode) return new String(chars, start, length);
	try {
		return new String(bytes, start, length, charsetName(codePage));
	} catch (UnsupportedEncodingException e) {
		return new String(bytes, start, length);
	}
}

public String toString() {
	return toString(0, strlen());
}
}
