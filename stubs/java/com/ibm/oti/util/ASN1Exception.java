/*
 * Stand-in for the VM class library's ASN.1 parse error, which cannot be had here.
 */
package com.ibm.oti.util;

public class ASN1Exception extends Exception {

public ASN1Exception(String message) {
	super(message);
}
}
