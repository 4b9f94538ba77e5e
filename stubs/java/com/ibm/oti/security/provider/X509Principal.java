/*
 * Stand-in for the VM class library's X.509 distinguished name, which cannot be had here: a
 * javax.security.auth.x500.X500Principal; equal names are equal principals.
 */
package com.ibm.oti.security.provider;

import javax.security.auth.x500.X500Principal;

public class X509Principal {
	private X500Principal fName;

public void initFrom(Object name) {
	fName = name instanceof X500Principal ? (X500Principal) name : new X500Principal(String.valueOf(name));
}

public String getName() {
	return fName == null ? null : fName.getName();
}

public boolean equals(Object other) {
	return other instanceof X509Principal && fName != null && fName.equals(((X509Principal) other).fName);
}

public int hashCode() {
	return fName == null ? 0 : fName.hashCode();
}

public String toString() {
	return getName();
}
}
