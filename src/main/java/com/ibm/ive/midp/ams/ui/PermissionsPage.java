package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.IMIDletPermissions;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.PermissionMsg;
import com.ibm.ive.midp.ams.MidletEntry;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.security.midp.ProtectionDomain;
import com.ibm.oti.security.midp.SecurityPolicy;
import com.ibm.oti.vm.VM;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Settings form where the user picks, per permission, how a MIDlet suite's user-interaction
 * permissions are answered. Choices are saved through MidletLoader as suite metadata and as
 * permission modes.
 */
public class PermissionsPage extends Form implements CommandListener, IMIDletPermissions {
		
	protected Command fSaveCommand;
	protected Command fCancelCommand;
	protected Command fBackCommand;
	
	protected String fMidletName;
    protected String fMidletVendor;
	protected Display fDisplay;
	protected Displayable fPreviousDisplayable;
	protected ProtectionDomain fDomain;
	
	protected Hashtable fPermissionGroups;
	
/**
 * Constructor for PermissionsPage
 * @param display the display used to show this page
 * @param previous the displayable to return to when leaving this page
 * @param midletEntry the MidletEntry object for this midlet, can't be null
 */
	public PermissionsPage(Display display, Displayable previous, MidletEntry midletEntry) {
		// Java requires the superclass call first, so the bootstrap check runs after it. The check
		// throws before any field is set.
		super(MidpMsg.getString("PermissionsPage.constructor.title")); //$NON-NLS-1$
		
		// if not running as bootstrap, throw a securityexception & don't instantiate
		if (!VM.callerIsBootstrap())
			throw new SecurityException();
		
		fDisplay = display;
		fPreviousDisplayable = previous;
		
        String domainName = midletEntry.getSecurityDomain();
        fDomain = SecurityPolicy.getInstance().getProtectionDomain(domainName);
        
        fMidletName = midletEntry.getName();
        fMidletVendor = midletEntry.getVendor();
		
		buildForm();
	}
	

	/**
	 * construct the form
	 *
	 */
	protected void buildForm() {
		// Clears earlier items so a rebuild does not add a second set of questions. The question
		// indexes kept by the groups assume this empty start.
		deleteAll();
		
		// generate the permission questions
		buildChoices();
		
		// Only questions add items, so an empty form means there are no permissions or every one
		// is fixed at level 5 or 1. In that case only Back is offered.
		if (checkEmpty()) {
			fBackCommand = new Command(MidpMsg.getString("PermissionsPage.buildForm.command.back"), javax.microedition.lcdui.Command.BACK, 0); //$NON-NLS-1$
			addCommand(fBackCommand);
		}
		else {
			fSaveCommand = new Command(MidpMsg.getString("PermissionsPage.buildForm.command.save"), javax.microedition.lcdui.Command.SCREEN, 0); //$NON-NLS-1$
			addCommand(fSaveCommand);
			fCancelCommand = new Command(MidpMsg.getString("PermissionsPage.buildForm.command.cancel"), javax.microedition.lcdui.Command.SCREEN, 1); //$NON-NLS-1$
			addCommand(fCancelCommand);
		}
		
		setCommandListener(this);
	}
	
	
	/**
	 * build the group choices, each group represents one question
	 *
	 */
	protected void buildChoices() {
		Enumeration permissions = fDomain.getPermissionNames();
		
		// Keys are permission names, and the group name is the permission itself. A group is found
		// again only when the same name repeats in the enumeration.
		fPermissionGroups = new Hashtable();
		while (permissions.hasMoreElements()) {
			String permission = (String)permissions.nextElement();
            String groupName = permission;
			PermissionsGroupChoice group = (PermissionsGroupChoice)fPermissionGroups.get(groupName);
			
            if (group == null) {
				group = new PermissionsGroupChoice(permission);
				fPermissionGroups.put(groupName, group);
			} else if (!group.addPermission(permission)) {
                System.err.println(PermissionMsg.getString("permission.grouping.error", permission, groupName));
                // A repeated name with different levels gets an error question stored under the
                // same key. That replaces the first group, whose question stays on the form but is
                // no longer visited on save.
                group = new PermissionsGroupErrorChoice(permission);
                fPermissionGroups.put(permission, group);
            }
		}
	}
	
	/**
	 * check if the form has no questions
	 * provide a stringitem in the form if that's the case
	 * @return boolean, true if empty, false otherwise
	 */
	private boolean checkEmpty() {
		// size() counts form items, not permissions.
		if (size() == 0) {
            String text = PermissionMsg.getString("permission.interaction.empty", fMidletName);
			append(new StringItem(null, text));
			return true;
		}
		
		return false;
	}
    
	/**
	 * Handle user defined commands
	 * @param aCommand the command to be executed
	 * @param aDisplayable the displayable the command is coming from
	 */
	public void commandAction(Command aCommand, Displayable aDisplayable) {
		// Commands are matched by identity. Fields that buildForm did not create stay null and
		// never match a delivered command.
		if (aCommand == fCancelCommand) {
			handleCancel();
			return;
		}
		
		if (aCommand == fSaveCommand) {
			handleSave();
			return;	
		}
		
		if (aCommand == fBackCommand) {
			handleCancel();
			return;	
		}
	}
	
	/**
	 * Navigate back to the previous displayable without saving
	 */
	protected void handleCancel() {
		returnToPreviousDisplayable();
	}

	/**
	 *	Navigate back to the previous displayable
	 */
	protected void returnToPreviousDisplayable() {
		fDisplay.setCurrent(fPreviousDisplayable);
	}
	
	/**
	 * deal with saving the choices the user made
	 */
	protected void handleSave() {
        
		// Every group is visited. Groups fixed at level 5 or 1 return without writing anything.
		Enumeration enumeration = fPermissionGroups.keys();
		
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			PermissionsGroupChoice group = (PermissionsGroupChoice)fPermissionGroups.get(key);
			
			group.saveUserChoices();
		}
		
		returnToPreviousDisplayable();
	}
	
    /**
     * One question covering one or more permissions that share the same default and highest level.
     * Levels 5 and 1 get no question because the user cannot change them.
     */
    class PermissionsGroupChoice {

		private Vector fPermissions;
		private int fDefaultPermission;
		private int fHighestPermission;
		private boolean fAllowedPermission = false;
		private boolean fDeniedPermission = false;
		
		private int fQuestionNumber;
		
		/**
		 * Used only by the error subclass, whose constructor runs init itself.
		 */
		private PermissionsGroupChoice() {
			super();
		}
		
		PermissionsGroupChoice(String permission) {
			super();
            init(permission);
            // The text key is "pref_" followed by the permission name, filled in with the MIDlet
            // name.
            String question = PermissionMsg.getString(new StringBuffer("pref_").append(permission).toString(), new String[]{fMidletName});
			addChoiceGroup(question);
		}
		
        void init(String permission) {
            fDefaultPermission = fDomain.getDefaultPermissionLevel(permission);
            fHighestPermission = fDomain.getHighestPermissionLevel(permission);
            
            // level 5: always allowed
            if (fHighestPermission == 5) {
                fAllowedPermission = true;
            }
            
            // level 1: always denied
            if (fHighestPermission == 1) {
                fDeniedPermission = true;
            }
            
            fPermissions = new Vector();
            fPermissions.addElement(permission);
        }
        
        public boolean addPermission(String permission) {
            int defaultPermission = fDomain.getDefaultPermissionLevel(permission);
            int highestPermission = fDomain.getHighestPermissionLevel(permission);
            
            // Both levels must match, since together they decide the offered choices and the
            // preselected one.
            if (defaultPermission == fDefaultPermission &&
                highestPermission == fHighestPermission) {
                fPermissions.addElement(permission);
                return true;
            }
            
            return false;
        }
        
		void addChoiceGroup(String question) {
			// don't allow user to set option for already allowed or denied
			if (!fAllowedPermission && !fDeniedPermission) {
				
				// Choice indexes are fixed: 0 deny, 1 oneshot, 2 session, 3 blanket. Highest level
				// 4 shows all four, level 3 drops blanket, and any other level shows only deny and
				// oneshot.
				String choiceChoices[] = new String[2];
				
				// level 4: blanket
				if (fHighestPermission == 4) {
					choiceChoices = new String[4];
					
					// translate index of blanket
					choiceChoices[3] = PermissionMsg.getString("interaction_blanket"); //$NON-NLS-1$
					
					// also need option for session
					choiceChoices[2] = PermissionMsg.getString("interaction_session"); //$NON-NLS-1$
				}
				// level 3: session
				else if (fHighestPermission == 3) {
					choiceChoices = new String[3];
					
					// option for session
					choiceChoices[2] = PermissionMsg.getString("interaction_session"); //$NON-NLS-1$
				}
				
				// set other options available for all permissions
				choiceChoices[0] = PermissionMsg.getString("interaction_deny"); //$NON-NLS-1$
				choiceChoices[1] = PermissionMsg.getString("interaction_oneshot"); //$NON-NLS-1$
				
				// The default level maps to an index: 4 to 3, 3 to 2, 2 to 1, anything else to
				// deny. The index must exist in the array, so the default level is expected not to
				// exceed the highest level.
				int defaultSelection = 0;
				
				if (fDefaultPermission == 4) {
					defaultSelection = 3;
				}
				else if (fDefaultPermission == 3) {
					defaultSelection = 2;
				}
				// level 2: oneshot
				else if (fDefaultPermission == 2) {
					defaultSelection = 1;
				}
				// A choice saved before is shown in place of the domain's default.
				String saved = MidletLoader.getMetadataEntry(MidletLoader.getMidletSuiteId(fMidletName, fMidletVendor),
						"com.ibm.ive.midp.IMIDletPermissions", (String)fPermissions.elementAt(0)); //$NON-NLS-1$
				if (saved != null) {
					defaultSelection = Integer.parseInt(saved);
				}
				
				ChoiceGroup choice = new ChoiceGroup(question, javax.microedition.lcdui.Choice.EXCLUSIVE, choiceChoices, null);
				choice.setSelectedIndex(defaultSelection, true);
				// The item index is kept so save can find this ChoiceGroup. It stays valid only
				// while no earlier item is removed or inserted.
				fQuestionNumber = append(choice);
			}
		}
		
		/**
		 * Save choice of user
		 */
		public void saveUserChoices() {
			// only need to save updates for interaction that wasn't automatically allowed/denied
			if (!fAllowedPermission && !fDeniedPermission) {

				ChoiceGroup choice = (ChoiceGroup)get(fQuestionNumber);
				
				// get index value of selected choice
				int selectedIndex = choice.getSelectedIndex();
				// Oneshot (1) and session (2) both leave mode 0; only deny and blanket map to
				// modes 1 and 5. For example, picking session writes "2" as metadata and mode 0.
				int selectedMode = 0;
				
				// translate new choice into MidletLoader permission modes (1: deny, 5: blanket)
				if (selectedIndex == 0) {
					selectedMode = 1;
				}
				else if (selectedIndex == 3) {
					selectedMode = 5;
				}
				
                for (int i = 0; i < fPermissions.size(); i++) {
                    String permission = (String)fPermissions.elementAt(i);
                    // This is the same suite for every permission in the group.
                    String suiteId = MidletLoader.getMidletSuiteId(fMidletName,fMidletVendor);
                    // Metadata holds the last selected index as a decimal string. A stored value
                    // that is not numeric makes the parseInt below throw NumberFormatException.
                    String userInteraction =
                        MidletLoader.getMetadataEntry(
                                suiteId,
                            "com.ibm.ive.midp.IMIDletPermissions",
                            permission); //$NON-NLS-1$
                    // compare choice’s value with associated metadata
                    // if same, don't overwrite
                    if (userInteraction == null || selectedIndex != Integer.parseInt(userInteraction)) {
                        MidletLoader.setMetadataEntry(
                                suiteId,
                                "com.ibm.ive.midp.IMIDletPermissions",
                                permission,
                                Integer.toString(selectedIndex));
                    }
                    
                    int previousMode =
                        MidletLoader.getPermissionMode(suiteId, permission);
                    
                    // compare choice’s value with associated security policy option
                    // if same, don't overwrite
                    if (selectedMode != previousMode) {
                        MidletLoader.setPermissionMode(suiteId,permission,selectedMode);
                    }
                }
            }
		}
	}
	
    class PermissionsGroupErrorChoice extends PermissionsGroupChoice {
        /**
         * The implicit super() runs the private no-arg constructor, so init here sets the levels.
         * The question uses the error text instead of the "pref_" key.
         */
        PermissionsGroupErrorChoice(String permission) {
            init(permission);
            String question = PermissionMsg.getString("permission.interaction.error.txt",fMidletName,permission);
            addChoiceGroup(question);
        }
    }
}
