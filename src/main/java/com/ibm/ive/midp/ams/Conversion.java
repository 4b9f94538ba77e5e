package com.ibm.ive.midp.ams;

public class Conversion 
{
	/**
	 * Two hex digits per byte, so the input length must be even or charAt runs past the end.
	 * Values are built as chars and encoded with the default encoding, so output for 0x80-0xFF
	 * depends on that encoding.
	 */
	public static byte[] byteArrayFromHexString(String hex) {
		String res= ""; //$NON-NLS-1$
		char ch;
		int value;
		int ln= hex.length();
		for (int j= 0; j < ln; j+= 2) {
			value= Integer.parseInt("" + hex.charAt(j) + "" + hex.charAt(j + 1), 16); //$NON-NLS-1$ //$NON-NLS-2$
			value&= 0xFF;
			ch= (char) value;
			res= res + ch;
		}
		return res.getBytes();
	}

	/**
	 * Little-endian, len 1 to 4; any other len reads four bytes. {0x34, 0x12} with len 2 gives
	 * 0x1234 = 4660.
	 */
	public static int bytesToInt(byte[] b, int off, int len) {
		int result= b[off] & 0xFF;
		if (len == 1) {
			return result;
		}
		off++;

		result+= (b[off] & 0xFF) * 0x100;
		if (len == 2) {
			return result;
		}
		off++;

		int tmp= b[off] & 0xFF;
		result+= (tmp << 16);
		if (len == 3) {
			return result;
		}
		off++;

		// Multiplying by 0x100 and shifting by 16 puts this byte in bits 24-31; a value of 0x80 or
		// more makes the result negative.
		tmp= (b[off] & 0xFF) * 0x100;
		result+= (tmp << 16);

		return result;
	}

	/**
	 * Little-endian inverse of bytesToInt for non-negative values: 0x1234 with len 2 writes {0x34,
	 * 0x12}.
	 */
	public static void intToBytes(int in, byte[] out, int off, int len) {
		out[off]= (byte) in;
		if (len == 1) {
			return;
		}

		out[off]= (byte) (in % 256);
		out[off + 1]= (byte) (in / 256);
		if (len == 2) {
			return;
		}

		in= in / (256 * 256);
		out[off + 2]= (byte) (in % 256);
		if (len == 3) {
			return;
		}

		out[off + 3]= (byte) (in / 256);
	}
	
	/**
	 *  Convert a string with each char represented by two hex
	 *  digits into a string.
	 */
	public static String stringFromHexString(String hex) {
		String s= ""; //$NON-NLS-1$
		char ch;
		int value;
		int ln= hex.length();
		for (int i= 0; i < ln; i+= 2) {
			value= Integer.parseInt("" + hex.charAt(i) + "" + hex.charAt(i + 1), 16); //$NON-NLS-1$ //$NON-NLS-2$
			ch= (char) (value & 255);
			s= s + ch;
		}
		return s;
	}

	/**
	 *    @return the byte value as a string of two hex digits.
	 */
	public static String toHex(byte value) {
		String s, key= "0123456789ABCDEF"; //$NON-NLS-1$

		int n= value;
		if (n < 0) {
			// Maps negative bytes to 128-255: -1 becomes 255, giving "FF".
			n= n + 256;
		}

		int n1= n / 16;
		int n2= n % 16;

		s= key.substring(n1, n1 + 1) + "" + key.substring(n2, n2 + 1); //$NON-NLS-1$

		return s;
	}

	/**
	 *    @return the char value as a string of two hex digits.
	 */
	public static String toHex(char value) {
		return toHex((byte) value);
	}

	/**
	 *    @return the int value as a string of 8 hex digits
	 */
	public static String toHex(int in) {
		String z, back, key= "00000000"; //$NON-NLS-1$

		// Negative values already give eight digits in two's complement (-1 gives "FFFFFFFF");
		// smaller values are zero-padded (255 gives "000000FF").
		z= Integer.toHexString(in).toUpperCase();

		int le= z.length();

		if (le < 8) {
			back= key.substring(0, 8 - le);
			z= back + z;
		}

		return z;
	}

	/**
	 *    @return a string with each byte of the input byte array
	 *    	represented by two hex digits.
	 */
	public static String toHexString(byte[] bytes) {
		return toHexString(bytes, 0, bytes.length);
	}

	/**
	 *    @return a string with len bytes of the input byte array, starting
	 *    	at offset, each represented by two hex digits.
	 */
	public static String toHexString(byte[] bytes, int offset, int len) {
		String s= ""; //$NON-NLS-1$

		for (int i= 0, j= offset; i < len; i++, j++) {
			s= s + toHex(bytes[j]);
		}

		return s;
	}

	/**
	 *    @return a string with each int of the input int array
	 *    	represented by eight hex digits.
	 */
	public static String toHexString(int[] values) {
		return toHexString(values, 0, values.length);
	}

	/**
	 *    @return a string with len ints of the input int array, starting
	 *    	at offset, each represented by eight hex digits.
	 */
	public static String toHexString(int[] values, int offset, int len) {
		String s= ""; //$NON-NLS-1$

		for (int i= 0, j= offset; i < len; i++, j++) {
			s= s + toHex(values[j]);
		}

		return s;
	}

	/**
	 *    @return a string with each byte of the input String
	 *    	represented by two hex digits.
	 */
	public static String toHexString(String s) {
		// Bytes come from the platform default encoding.
		return toHexString(s.getBytes());
	}

	/**
	 *    @return a string decoded from the input byte array with the default encoding
	 */
	public static String toString(byte[] bytes) {
		return new String(bytes);
	}

	/**
	 *    @return a string decoded from the input byte range with the default encoding
	 */
	public static String toString(byte[] bytes, int offset, int len) {
		return new String(bytes, offset, len);
	}
}
