package javax.microedition.lcdui;

import com.ibm.ive.midp.IMIDletPermissions;
import com.ibm.ive.midp.PermissionMsg;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.security.midp.UserPermissionAgent;
import com.ibm.oti.vm.VM;

/**
 * This class provides methods called by the security manager so that a PDA or phone can determine
 * the UI policy to be used for user permission dialogs.
 */
class UserPermission extends UserPermissionAgent implements IMIDletPermissions {
	private String fMidletVendor;

/**
 * Construct an instance of UserPermission.  Only objects within the bootstrap classpath
 * are allowed to create UserPermission objects.
 */
UserPermission(String midletVendor) {
	// The vendor is stored before the check. Any caller outside the bootstrap path gets a
	// SecurityException.
	fMidletVendor = midletVendor;
	if (!VM.callerIsBootstrap())
		throw new SecurityException();
}

/**
 * Determines the interaction mode for a permission, querying the user if necessary.
 * @param name the name of the MIDlet suite
 * @param permission the name of the permission being checked
 * @param allowedModes the modes the user may choose from
 * @param defaultValue the default interaction mode
 * @return the resulting permission mode
 */
public int checkPermission(String name, String permission, int[] allowedModes, int defaultValue) {
	String midletSuiteId = MidletLoader.getMidletSuiteId(name, fMidletVendor);
	// A stored value of 0 to 3 overrides the default mode as 1, 3, 4 or 5. Other numbers keep the
	// default, and non-numeric text makes parseInt throw.
	String permissionValue = MidletLoader.getMetadataEntry(midletSuiteId, "com.ibm.ive.midp.IMIDletPermissions", permission);
	
	if (permissionValue != null) {
		// override default interaction mode set by security manager
		switch (Integer.parseInt(permissionValue)) {
		case 0:
			defaultValue = 1;
			break;
		case 1:
			defaultValue = 3;
			break;
		case 2:
			defaultValue = 4;
			break;
		case 3:
			defaultValue = 5;
			break;
		default:
			break;
		}
	}

	// blanket grant and deny need no user interaction
	if (defaultValue == 5
	 || defaultValue == 1)
		return defaultValue;
	
	String message = "";  //$NON-NLS-1$
	String[] buttonLabels;
	
	// This is the default button index. It stays 0 if the default is not among the allowed modes.
	int index = 0;
	int[] modes = allowedModes;
	// There is one button per allowed mode in the same order, so the selected index maps straight
	// back to allowedModes. Unknown modes get a null label.
	if (PermissionMsg.getString("query_allow_interaction_mode").equals("y")) { //$NON-NLS-1$ //$NON-NLS-2$
		message = PermissionMsg.getIndirectString("query_" + permission, new String[] {name});
		buttonLabels = new String[ allowedModes.length ];
		for (int i = 0; i < allowedModes.length; i++) {
			switch (allowedModes[i]) {
			case 1:
				buttonLabels[i] = PermissionMsg.getString("user_deny");
				break;
			case 2:
				buttonLabels[i] =  PermissionMsg.getString("user_deny_once");
				break;
			case 3:
				buttonLabels[i] = PermissionMsg.getString("user_grant_once");
				break;
			case 4:
				buttonLabels[i] = PermissionMsg.getString("user_grant_session");
				break;
			case 5:
				buttonLabels[i] = PermissionMsg.getString("user_blanket");
				break;
			case 6:
				buttonLabels[i] = PermissionMsg.getString("user_deny_session");
				break;
			}
			if (allowedModes[i] == defaultValue) {
				index = i;
			}
		}
	} else {
		// The dialog is a yes/no prompt, with yes mapped to grant (4 or 3) and no to deny (6 or
		// 2). Any other default leaves the message empty and keeps allowedModes.
		buttonLabels = new String[] { PermissionMsg.getString("yes"), PermissionMsg.getString("no") };  //$NON-NLS-1$  //$NON-NLS-2$
		if (defaultValue == 4 || 
			defaultValue == 6){
			message = PermissionMsg.getIndirectString("query_session_" + permission, new String[] {name});  //$NON-NLS-1$  //$NON-NLS-2$
			modes = new int[] {4, 6};
		}
	
		if (defaultValue == 2 || 
			defaultValue == 3){
			message = PermissionMsg.getIndirectString("query_oneshot_" + permission, new String[] {name});  //$NON-NLS-1$ //$NON-NLS-2$
			modes = new int[] {3, 2};
		}
	}

	int selected = PermissionDialog.open(message, buttonLabels, index);
	// The chosen button index selects the mode, so it must lie within modes.
	return modes[selected];
}
}
