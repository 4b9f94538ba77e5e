/*
 * Stand-in for the VM class library's protection domain, which cannot be had here: each
 * permission's default and highest level, 1 denied, 2 oneshot, 3 session, 4 blanket, 5 allowed.
 */
package com.ibm.oti.security.midp;

import java.util.Enumeration;
import java.util.Hashtable;

public class ProtectionDomain {
	private String fName;
	private Hashtable fLevels = new Hashtable();

ProtectionDomain(String name) {
	fName = name;
}

void add(String permission, int defaultLevel, int highestLevel) {
	fLevels.put(permission, new int[] {defaultLevel, highestLevel});
}

public String getName() {
	return fName;
}

public Enumeration getPermissionNames() {
	return fLevels.keys();
}

/** 1 for a permission the domain does not name. */
public int getDefaultPermissionLevel(String permission) {
	int[] levels = (int[]) fLevels.get(permission);
	return levels == null ? 1 : levels[0];
}

public int getHighestPermissionLevel(String permission) {
	int[] levels = (int[]) fLevels.get(permission);
	return levels == null ? 1 : levels[1];
}
}
