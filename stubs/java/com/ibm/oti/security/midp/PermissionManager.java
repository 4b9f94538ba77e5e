/*
 * Stand-in for the VM class library's permission manager, which cannot be had here: answers the
 * running suite's permission checks from its domain, the mode the user saved and, for user
 * levels, the user permission agent, keeping session answers.
 */
package com.ibm.oti.security.midp;

import com.ibm.oti.midlet.help.MidletLoader;

import java.util.Hashtable;

public class PermissionManager {
	private static PermissionManager gManager;
	private String fSuiteName;
	private String[] fRequested;
	private ProtectionDomain fDomain;
	private UserPermissionAgent fAgent;
	private Hashtable fSessionAnswers = new Hashtable();

public PermissionManager(String suiteName, String[] requestedPermissions, String domain, UserPermissionAgent agent) {
	fSuiteName = suiteName;
	fRequested = requestedPermissions;
	fDomain = SecurityPolicy.getInstance().getProtectionDomain(domain);
	if (fDomain == null) fDomain = SecurityPolicy.getInstance().getProtectionDomain("untrusted"); //$NON-NLS-1$
	fAgent = agent;
}

public static void setManager(PermissionManager manager) {
	gManager = manager;
}

public static PermissionManager getManager() {
	return gManager;
}

/** True when the suite may use the permission now; the user may be asked. */
public synchronized boolean isAllowed(String permission) {
	int highest = fDomain.getHighestPermissionLevel(permission);
	if (highest == 1) return false;
	if (!"untrusted".equals(fDomain.getName()) && !requested(permission)) return false; //$NON-NLS-1$
	if (fDomain.getDefaultPermissionLevel(permission) == 5) return true;
	Boolean answer = (Boolean) fSessionAnswers.get(permission);
	if (answer != null) return answer.booleanValue();
	String suiteId = MidletLoader.getMidletSuiteId(fSuiteName, MidletLoader.getVendor());
	int saved = MidletLoader.getPermissionMode(suiteId, permission);
	if (saved == 1) return false;
	if (saved == 5 && highest >= 4) return true;
	int[] modes = highest >= 4 ? new int[] {5, 4, 3, 6, 2, 1} : highest == 3 ? new int[] {4, 3, 6, 2, 1} : new int[] {3, 2, 1};
	int defaultLevel = fDomain.getDefaultPermissionLevel(permission);
	int defaultMode = defaultLevel >= 4 ? 5 : defaultLevel == 3 ? 4 : 3;
	int mode = fAgent.checkPermission(fSuiteName, permission, modes, defaultMode);
	switch (mode) {
		case 5:
			MidletLoader.setPermissionMode(suiteId, permission, 5);
			return true;
		case 4:
			fSessionAnswers.put(permission, Boolean.TRUE);
			return true;
		case 3:
			return true;
		case 1:
		case 6:
			fSessionAnswers.put(permission, Boolean.FALSE);
			return false;
	}
	return false;
}

/** Throws SecurityException when the permission is refused. */
public void check(String permission) {
	if (!isAllowed(permission)) throw new SecurityException(permission);
}

private boolean requested(String permission) {
	for (int i = 0; fRequested != null && i < fRequested.length; i++) {
		if (permission.equals(fRequested[i])) return true;
	}
	return false;
}
}
