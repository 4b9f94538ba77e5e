package com.ibm.ive.midp;

public class Util {

/**
 * Marks a place whose body is not part of this runtime. It returns quietly: every caller goes on
 * after it.
 */
public static void bodyUnimplemented() {
}

/**
 * Reports an error the runtime cannot recover from and stops the caller: it does not return.
 */
public static void fatalError(String message) {
	System.err.println(message);
	throw new Error(message);
}
}
