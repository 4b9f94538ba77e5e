package com.ibm.ive.midp;

import java.util.Properties;

/**
 * The texts of permissions and permission questions, PermissionMsg.properties beside this class.
 */
public class PermissionMsg {
	private static final Properties gMessages = MidpMsg.load("PermissionMsg.properties"); //$NON-NLS-1$

public static String getString(String key) {
	return MidpMsg.format(gMessages, key, new Object[0]);
}

public static String getString(String key, String arg) {
	return MidpMsg.format(gMessages, key, new Object[] {arg});
}

public static String getString(String key, String arg1, String arg2) {
	return MidpMsg.format(gMessages, key, new Object[] {arg1, arg2});
}

public static String getString(String key, String[] args) {
	return MidpMsg.format(gMessages, key, args);
}

/**
 * The value of key names the entry that holds the text; a key that names none is the text.
 */
public static String getIndirectString(String key, String[] args) {
	return MidpMsg.format(gMessages, gMessages.getProperty(key, key), args);
}
}
