package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidletProperties;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.InstallProcess;
import com.ibm.ive.midp.ams.MidletCatalog;
import com.ibm.ive.midp.ams.MidletEntry;
import com.ibm.ive.midp.ams.MidpConstants;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * A page which offers up detailed information about a given midlet. This
 * page appears when the user presses the details command.
 */
public class MidletInfoPage implements CommandListener {

  /**
   * The command to go back to the previous screen.
   */
  protected Command fBackCommand;

  /**
   * The command to trigger an update.
   */
  protected Command fUpdateCommand;
  
  /**
   * The command to go to midlet options.
   */
  protected Command fMIDletOptionsCommand;
  
  /**
   * The comand to go to permissions.
   */
  protected Command fPermissionsCommand;
  
  /**
   * The info for this midlet.
   */
  protected MidletEntry fMidletEntry;
  
  /**
   * The midlet catalog.
   */
  protected MidletCatalog fCatalog;

  /**
   * The screen before this screen.
   */
  protected Displayable fPreviousDisplayable;
  
  /**
   * The display driving this screen.
   */
  protected Display fDisplay;
  
  /**
   * Create a new MIDlet info form.
   * 
   * @param midletEntry the midlet info we are interested in.
   * @param catalog the Midlet Catalog.
   */
  public MidletInfoPage(MidletEntry midletEntry, MidletCatalog catalog) {
    // Commands and form are created only in show(), so commandAction depends on show having run
    // first.
    super();
    fMidletEntry = midletEntry;
    fCatalog = catalog;
  }

  /**
   * Build up the form that displays detailed info on a midlet.
   */
  protected Form buildForm() {
    // A new form and new command objects are built on every call. Only the latest form's commands
    // match in commandAction.
    Form retValue = new Form(MidpMsg.getString("MidletInfoPage.buildForm.title")); //$NON-NLS-1$
    addInfoItems(retValue);
    fBackCommand = new Command(MidpMsg.getString("MidletInfoPage.buildForm.command.back"), Command.BACK, 0); //$NON-NLS-1$
    retValue.addCommand(fBackCommand);
    fUpdateCommand = new Command(MidpMsg.getString("MidletInfoPage.buildForm.command.update"), Command.SCREEN, 0); //$NON-NLS-1$
    retValue.addCommand(fUpdateCommand);
    fMIDletOptionsCommand = new Command(MidpMsg.getString("MidletInfoPage.buildForm.command.options"), Command.SCREEN, 0); //$NON-NLS-1$
    retValue.addCommand(fMIDletOptionsCommand);
    fPermissionsCommand = new Command(MidpMsg.getString("MidletInfoPage.buildForm.command.permissions"), Command.SCREEN, 1); //$NON-NLS-1$
    retValue.addCommand(fPermissionsCommand);
    retValue.setCommandListener(this);
    return retValue;
  }

  /**
   * Add the items for this form.
   */
  protected void addInfoItems(Form into) {
    MidletProperties midletProps = fMidletEntry.getProperties();
    into.append(new StringItem(
        MidpMsg.getString("MidletInfoPage.addInfoItems.name"), fMidletEntry.getName())); //$NON-NLS-1$
    // Description and info URL are optional attributes, and localized text stands in when either
    // is absent.
    String description = (String) midletProps.get("MIDlet-Description"); //$NON-NLS-1$
    if (description == null)
      description = MidpMsg.getString("MidletInfoPage.addInfoItems.no_description"); //$NON-NLS-1$
    into.append(new StringItem(
        MidpMsg.getString("MidletInfoPage.addInfoItems.description"), description)); //$NON-NLS-1$
    into.append(new StringItem(
        MidpMsg.getString("MidletInfoPage.addInfoItems.version"), fMidletEntry.getVersion())); //$NON-NLS-1$
    String infoURL = (String) midletProps.get("MIDlet-Info-URL"); //$NON-NLS-1$
    if (infoURL == null)
      infoURL = MidpMsg.getString("MidletInfoPage.addInfoItems.no_info_url"); //$NON-NLS-1$
    into.append(new StringItem(
        MidpMsg.getString("MidletInfoPage.addInfoItems.info_url"), infoURL)); //$NON-NLS-1$
    into.append(new StringItem(
        MidpMsg.getString("MidletInfoPage.addInfoItems.vendor"), fMidletEntry.getVendor())); //$NON-NLS-1$
    into.append(new StringItem(
        MidpMsg.getString("MidletInfoPage.addInfoItems.security_domain"), //$NON-NLS-1$
        fMidletEntry.getSecurityDomain()));
  }
 
  /**
   * Show the midlet info page.
   * @param display the display onto which the page should be shown.
   */
  public void show(Display display) {
  	fDisplay = display;
  	// The opening screen is remembered so Back returns to it.
  	fPreviousDisplayable = fDisplay.getCurrent();
  	fDisplay.setCurrent(buildForm());
  }
  
  /**
   * Handle a user command.
   * 
   * @param aCommand
   *                   the command that was selected.
   * @param aDisplayable
   *                   the displayable the command was selected on.
   */
  public void commandAction(Command aCommand, Displayable aDisplayable) {
    if (aCommand == fBackCommand) {
    	fDisplay.setCurrent(fPreviousDisplayable);
    	return;
    }

    if (aCommand == fUpdateCommand) {
    	startUpdateProcess();
    	return;
    }

    if (aCommand == fMIDletOptionsCommand) {
    	// aDisplayable is this info form, passed as the screen to return to from the options page.
    	MIDletOptionsPage page = new MIDletOptionsPage(fMidletEntry, aDisplayable, fDisplay);
    	fDisplay.setCurrent(page);
    	return;
    }

    if (aCommand == fPermissionsCommand) {
    	// The permissions page also returns to this info form.
    	PermissionsPage page = new PermissionsPage(fDisplay, aDisplayable, fMidletEntry);
    	fDisplay.setCurrent(page);
    	return;
    }
  }

  /**
   * Reinstall the midlet from its JAD location, or its JAR location if no JAD
   * location is known.
   */
  protected void startUpdateProcess() {
  	// The info form serves as both success and fail page, so the user comes back here whatever the
  	// outcome.
  	Displayable current = fDisplay.getCurrent();
    ActionStatus status = new ActionStatus(current, current, fDisplay);
    String updateURL = fMidletEntry.getJadURL(); 
    // The JAD location is preferred, falling back to the JAR. With neither location, no process is
    // started.
    if (updateURL == null) updateURL = fMidletEntry.getJarURL();
    if (updateURL == null) {
      Alert alert = new Alert(MidpMsg.getString("MidletInfoPage.startUpdateProcess.error.title"), //$NON-NLS-1$
						                  MidpMsg.getString(
						                  "MidletInfoPage.startUpdateProcess.error.update_location_unknown"), //$NON-NLS-1$
						                  null , AlertType.ERROR);
      // An alert with no next screen returns to the current screen when dismissed.
      fDisplay.setCurrent(alert);
    } else {
  		InstallProcess process = new InstallProcess(updateURL, MidpConstants.UPDATE_IF_LATER_VERSION, 
  																								status, fCatalog);
  		status.showStatusPage(MidpMsg.getString(
  		    "MidletInfoPage.startUpdateProcess.message.updating_midlet", updateURL)); //$NON-NLS-1$
      // Runs on its own thread for the same reason as a fresh install: prompts block their caller.
      Thread installThread = new Thread(process);
      installThread.start();	
  	}
  }
 }
