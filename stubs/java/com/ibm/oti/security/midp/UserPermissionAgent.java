/*
 * Stand-in for the VM class library's user permission agent, which cannot be had here: asks the
 * user for an interaction mode, 1 deny, 2 deny once, 3 grant once, 4 grant for the session,
 * 5 blanket, 6 deny for the session.
 */
package com.ibm.oti.security.midp;

public abstract class UserPermissionAgent {

public abstract int checkPermission(String suiteName, String permission, int[] allowedModes, int defaultMode);
}
