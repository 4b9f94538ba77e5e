package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.Util;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.LaunchConfiguration;
import com.ibm.ive.midp.ams.MidletCatalog;
import com.ibm.ive.midp.ams.MidletEntry;
import com.ibm.ive.midp.ext.ProgramLauncher;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

/**
 * Home list of installed midlets. Delete, Launch and Details exist only while the catalog holds at
 * least one entry.
 */
public class MidletList extends List implements CommandListener {
  /**
   * The collection of midlets that are installed and available.
   */
  protected MidletCatalog fCatalog;
  
  /**
   * The display driving this page.
   */
  protected Display fDisplay;
  
  /**
   * The configuration used to launch MIDlets.
   */
  protected LaunchConfiguration fConfiguration;
  
  /**
   * The command that installs a new MIDlet.
   */
  protected Command fInstallCommand;

  /**
   * The command that deletes a MIDLet.
   */
  protected Command fDeleteCommand;
  
  /**
   * The command that launches the selected MIDlet.
   */
  protected Command fLaunchCommand;
  
  /**
   * The command that shows information about a MIDlet.
   */
  protected Command fDetailsCommand;

  /**
   * Create a new page to show the installed midlets of the default catalog.
   * 
   * @param display
   *                   the display to show the form on.
   */
  public MidletList(Display display) {
    super(MidpMsg.getString("MidletList.constructor.title"), List.IMPLICIT); //$NON-NLS-1$
    fDisplay = display;
    setCommandListener(this);
    // rebuildPage runs here, so any item commands are added before fInstallCommand.
    setMidletRepository(MidletCatalog.getDefault());
    fInstallCommand = new Command(MidpMsg.getString("MidletList.constructor.command.install"), Command.SCREEN, 0); //$NON-NLS-1$

    addCommand(fInstallCommand);
  }

  /**
   * Save the midlet catalog to be resurrected later.
   */
  protected void saveCatalog() {
  	fCatalog.close();
  }
  
  /**
   * Gets the configuration used to launch MIDlets. If none exists yet, it is
   * created for first use and all settings set to be defaults.
   */
  protected LaunchConfiguration getLaunchConfiguration() {
    // One configuration is created lazily and reused for every launch.
    if (fConfiguration == null)
      fConfiguration = new LaunchConfiguration();
    return fConfiguration;
  }


  /**
   * Set the midlet repository for this pane. The page built up to show currently
   * installed applications.
   */
  protected void setMidletRepository(MidletCatalog repo) {
    fCatalog = repo;
    rebuildPage();
  }

  /**
   * Rebuild the page. Called after a change to the midlet store has been made.
   */
  public void rebuildPage() {
    // Nothing is built until a catalog has been set.
    if (fCatalog == null) return;
    deleteAll();
    int size = 0;
    // Entries are read under the catalog lock. List index i matches catalog index i, which the
    // selected-index lookups below rely on.
    synchronized (fCatalog) {
      size = fCatalog.getMidletCount();
      for (int i=0; i<size; i++) {
        MidletEntry midlet = fCatalog.getMidlet(i);
        append(getMidletString(midlet), null);
      }
    }
    if (size > 0) {
      // The null checks keep repeated rebuilds from adding the same command twice.
      if (fDeleteCommand == null) {
        fDeleteCommand = new Command(MidpMsg.getString(
            "MidletList.rebuildPage.command.delete"), //$NON-NLS-1$
            MidpMsg.getString("MidletList.rebuildPage.command.delete.long"), //$NON-NLS-1$
            Command.ITEM, 4);
        addCommand(fDeleteCommand);
      }
      if (fLaunchCommand == null) {
        fLaunchCommand = new Command(MidpMsg.getString(
            "MidletList.rebuildPage.command.launch"), //$NON-NLS-1$
            MidpMsg.getString("MidletList.rebuildPage.command.launch.long"), //$NON-NLS-1$
        		Command.ITEM, 2);
        addCommand(fLaunchCommand);
      }
      if (fDetailsCommand == null) {
        fDetailsCommand = new Command(MidpMsg.getString(
            "MidletList.rebuildPage.command.details"), //$NON-NLS-1$
            MidpMsg.getString("MidletList.rebuildPage.command.details.long"), //$NON-NLS-1$
            Command.ITEM, 3);
        addCommand(fDetailsCommand);
      }
      setTicker(null);
    } else {
      // Removing and nulling these commands means they are not offered against an empty list.
      if (fDeleteCommand != null) {
        removeCommand(fDeleteCommand);
        fDeleteCommand = null;
      }
      if (fLaunchCommand != null) {
        removeCommand(fLaunchCommand);
        fLaunchCommand = null;
      }
      if (fDetailsCommand != null) {
        removeCommand(fDetailsCommand);
        fDetailsCommand = null;
      }
      // The instructions ticker appears only while no midlet is installed.
      setTicker(new Ticker(MidpMsg.getString("MidletList.rebuildPage.install_midlet_instructions"))); //$NON-NLS-1$
    }
  }
  
  /**
   * Get the string that represents a given midlet.
   * 
   * @param midlet
   *                   the midlet
   * @return String
   */
  protected String getMidletString(MidletEntry midlet) {
    // String.valueOf and StringBuffer.append print a null name or version as "null" instead of
    // failing. Example: "Game - 1.0".
    return new StringBuffer(String.valueOf(midlet.getName())).append(" - ").append( //$NON-NLS-1$
        midlet.getVersion()).toString();
  }

  /**
   * The user has selected a command.
   */
  public void commandAction(Command aCommand, Displayable aDisplayable) {
    if (aCommand == fInstallCommand) {
      InstallPage iPage = new InstallPage(fDisplay, this, fCatalog);
      fDisplay.setCurrent(iPage);
      return;
    }

    if (aCommand == fDeleteCommand) {
      deleteMidlet();
      return;
    }

    if (aCommand == fLaunchCommand) {
      launchMidlet();
      return;
    }

    if (aCommand == fDetailsCommand) {
      handleDetails();
    }
  }

  /**
   * Prepare and display the midlet info page. This occurs when the user presses
   * the details command.
   */
  protected void handleDetails() {
    synchronized (fCatalog) {
      // The selected index is valid for the catalog only while the list reflects its latest
      // contents.
      MidletEntry midletEntry = fCatalog.getMidlet(getSelectedIndex());
    	MidletInfoPage page = new MidletInfoPage(midletEntry, fCatalog);
    	page.show(fDisplay);
    }
  }
  
  /**
   * Delete the current midlet.
   */
  protected void deleteMidlet() {
    synchronized (fCatalog) {
      MidletEntry midlet = fCatalog.getMidlet(getSelectedIndex());
      try {
        fCatalog.uninstallMidlet(midlet);
      } catch (AmsException e) {
        Util.bodyUnimplemented();
      }
    }
    // Rebuilt after the lock is released; rebuildPage takes the catalog lock itself.
    rebuildPage();
  }

  /**
   * Launch the selected midlet.
   */
  protected void launchMidlet() {
    synchronized (fCatalog) {
      MidletEntry midlet = fCatalog.getMidlet(getSelectedIndex());
      LaunchConfiguration config = getLaunchConfiguration();
      ProgramLauncher launch = new ProgramLauncher();
      // A return code of 0 is treated as a failed launch.
      int rc = launch.launchProgram(config.getProgramName(), config
          .getProgramArguments(midlet, null), false);
      if (rc == 0) {
        Alert launchFailureAlert = new Alert(MidpMsg.getString(
            "MidletList.launchMidlet.error.title"), //$NON-NLS-1$
            MidpMsg.getString("MidletList.launchMidlet.error.message", //$NON-NLS-1$
            midlet.getName()), null, AlertType.ERROR);
        // After the alert is dismissed, this list is shown again.
        fDisplay.setCurrent(launchFailureAlert, this);
      }
    }
  }
}
