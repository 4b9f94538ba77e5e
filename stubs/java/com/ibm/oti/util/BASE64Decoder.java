/*
 * Stand-in for the VM class library's Base64 decoder, which cannot be had here: java.util.Base64.
 */
package com.ibm.oti.util;

import java.util.Base64;

public class BASE64Decoder {

/** Decodes Base64 text, line breaks and other white space allowed. */
public static byte[] decode(byte[] ascii) {
	return Base64.getMimeDecoder().decode(ascii);
}
}
