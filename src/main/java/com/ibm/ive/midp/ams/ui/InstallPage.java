package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.InstallProcess;
import com.ibm.ive.midp.ams.MidletCatalog;
import com.ibm.ive.midp.ams.MidpConstants;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * A page which lets users specify what to install.
 */
public class InstallPage extends Form implements CommandListener {
  /**
   * The field which takes the location of the JAD to install.
   */
  protected TextField fLocationEntry;

  /**
   * A command which initiates the install process.
   */
  protected Command fActionCommand;

  /**
   * A command which cancels the install page.
   */
  protected Command fCancelCommand;

  /**
   * The list of known midlets.
   */
  protected MidletList fMidletList;

  /**
   * The display for this form.
   */
  protected Display fDisplay;

  /**
   * The catalog to install into.
   */
  protected MidletCatalog fCatalog;
  
  /**
   * Create the install page.
   * 
   * @param display
   *                   the display this page is on.
   * @param list
   *                   the list of installed applications.
   * @param catalog
   *                   the catalog to install into.
   */
  public InstallPage(Display display, MidletList list, MidletCatalog catalog) {
    // The title comes from setTitle below, so null is passed here.
    super(null);
    setTitle(MidpMsg.getString("InstallPage.constructor.title")); //$NON-NLS-1$
    fCatalog = catalog;
    fDisplay = display;
    fMidletList = list;
    buildForm();
  }

  /**
   * Construct this form.
   */
  protected void buildForm() {
    deleteAll();
    append(new StringItem(
        MidpMsg.getString("InstallPage.buildForm.instructions.header"), //$NON-NLS-1$
        MidpMsg.getString("InstallPage.buildForm.instructions.message"))); //$NON-NLS-1$
    // Entry is limited to 1000 characters with URL input constraints.
    fLocationEntry = new TextField(null, null, 1000, TextField.URL);
    append(fLocationEntry);
    fActionCommand = new Command(
        MidpMsg.getString("InstallPage.buildForm.command.install"), Command.SCREEN, 0); //$NON-NLS-1$
    addCommand(fActionCommand);
    fCancelCommand = new Command(
        MidpMsg.getString("InstallPage.buildForm.command.cancel"), Command.SCREEN, 1); //$NON-NLS-1$
    addCommand(fCancelCommand);
    setCommandListener(this);
  }

  /**
   * Handle a user selecting a command.
   */
  public void commandAction(Command aCommand, Displayable aDisplayable) {
    if (aCommand == fCancelCommand) {
      fDisplay.setCurrent(fMidletList);
      return;
    }

    if (aCommand == fActionCommand) {
      startInstallProcess();
      return;
    }
  }

  /**
   * Kick off an installation of the entered JAD. This method is called when
   * the install command is selected.
   */
  protected void startInstallProcess() {
    // On success the installed list comes forward. On failure this page returns with the entered
    // location still in the field.
    ActionStatus status = new ActionStatus(fMidletList, this, fDisplay);
    InstallProcess process = new InstallProcess(fLocationEntry.getString(),
        MidpConstants.INSTALL_MIDLET, status, fCatalog);
    // The status page is shown before the thread starts, so the gauge exists before any progress
    // is posted.
    status.showStatusPage(MidpMsg.getString(
        "InstallPage.startInstallProcess.message", fLocationEntry.getString())); //$NON-NLS-1$
    // The install runs off the UI thread. Modal prompts it opens block their caller, and the event
    // thread must stay free to deliver the commands that release them.
    Thread installThread = new Thread(process);
    installThread.start();
  }
}
