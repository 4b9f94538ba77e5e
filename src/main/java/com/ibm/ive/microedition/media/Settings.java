/*
 * Reads media settings from system properties once, when the class initializes, and serves them
 * from static finals; unset or unparsable values fall back to the given defaults.
 */
package com.ibm.ive.microedition.media;

public class Settings {
	/**
	 * Defaults to 512 * 1024 = 524288 when the property is absent or not a decimal integer.
	 */
	private static final int gMaxMediaSize = getPropertyInt("com.ibm.ive.microedition.media.MaxMediaSize", 512 * 1024);
	private static final int gDefaultMidiProgram = getPropertyInt("com.ibm.ive.microedition.media.DefaultMidiProgram", 1);

	public static int getMaxMediaSize() {
		return gMaxMediaSize;
	}

	public static int getDefaultMidiProgram() {
		return gDefaultMidiProgram;
	}

	private static String getPropertyString(String propName, String defValue)
	{
		String value = System.getProperty(propName);
		if (value == null) {
			return defValue;
		}
		else {
			return value;
		}
	}

	private static int getPropertyInt(String propName, int defValue)
	{
		String sValue = System.getProperty(propName);
		if (sValue == null) {
			return defValue;
		}
		else {
			try {
				return Integer.parseInt(sValue);
			}
			catch (NumberFormatException e) {
				return defValue;
			}
		}
	}

	private static boolean getPropertyBoolean(String propName, boolean defValue)
	{
		String sValue = System.getProperty(propName);
		if (sValue == null) {
			return defValue;
		}
		else {
			// Matching ignores case: "TRUE" gives true, while "yes" or "1" give the default.
			String lcValue = sValue.toLowerCase();
			if (lcValue.equals("true")) {
				return true;
			}
			if (lcValue.equals("false")) {
				return false;
			}
			return defValue;
		}
	}
}
