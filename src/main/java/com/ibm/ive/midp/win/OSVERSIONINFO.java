/*
 * Holds five public int fields; sizeof is fixed at class load: 276 when OS.IsUnicode, else 148.
 */
package com.ibm.ive.midp.win;

public class OSVERSIONINFO {
	public int dwOSVersionInfoSize;
	public int dwMajorVersion;
	public int dwMinorVersion;
	public int dwBuildNumber;
	public int dwPlatformId;
	public static final int sizeofW = 276;
	public static final int sizeofA = 148;
	public static int sizeof = OS.IsUnicode ? sizeofW : sizeofA;
}
