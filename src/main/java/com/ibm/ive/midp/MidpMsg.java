/*
 * Loads a properties catalogue once, when the class initializes, and formats its entries. Each
 * getString overload wraps its arguments in an array and hands them to format, which fills
 * numbered placeholders. PermissionMsg reuses load and format with its own catalogue.
 */
package com.ibm.ive.midp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The runtime's message catalogue, MidpMsg.properties beside this class. A key that is not in the
 * catalogue stands for itself.
 */
public class MidpMsg {
	private static final Properties gMessages = load("MidpMsg.properties"); //$NON-NLS-1$

static Properties load(String name) {
	Properties messages = new Properties();
	// A missing resource gives null, leaving the Properties empty, so every key then formats as
	// itself.
	InputStream in = MidpMsg.class.getResourceAsStream(name);
	if (in != null) {
		try {
			messages.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	return messages;
}

/**
 * The text of key in messages with {0}, {1}... replaced by the arguments.
 */
static String format(Properties messages, String key, Object[] args) {
	String text = messages.getProperty(key, key);
	StringBuffer result = new StringBuffer();
	int start = 0;
	int open;
	while ((open = text.indexOf('{', start)) >= 0) {
		int close = text.indexOf('}', open);
		// An unmatched brace ends the scan, and the final append copies the rest as it stands.
		if (close < 0) break;
		result.append(text.substring(start, open));
		try {
			int index = Integer.parseInt(text.substring(open + 1, close));
			// Example: text "Hi {0} {5}" with the single argument "Ann" gives "Hi Ann {5}",
			// because an index past the arguments keeps its placeholder.
			result.append(index < args.length ? String.valueOf(args[index]) : text.substring(open, close + 1));
		} catch (NumberFormatException e) {
			// Non-numeric content, such as {name}, is copied as it stands.
			result.append(text.substring(open, close + 1));
		}
		start = close + 1;
	}
	return result.append(text.substring(start)).toString();
}

public static String getString(String key) {
	return format(gMessages, key, new Object[0]);
}

public static String getString(String key, Object arg) {
	return format(gMessages, key, new Object[] {arg});
}

public static String getString(String key, int arg) {
	return format(gMessages, key, new Object[] {new Integer(arg)});
}

public static String getString(String key, Object arg1, Object arg2) {
	return format(gMessages, key, new Object[] {arg1, arg2});
}

public static String getString(String key, Object[] args) {
	return format(gMessages, key, args);
}
}
