/*
 * Shows the app manager's MIDlet names in an implicit list and hands the chosen index back to the
 * manager to launch. The constructor fills the list from getMIDletNames, registers this object as
 * the list's command listener and adds the start command. startApp puts the list on screen, and
 * commandAction sends both the start command and the list's own select action to launch.
 */
package com.ibm.ive.midp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/* Class used to control launching of midlets */
public class MIDletSuite extends MIDlet implements CommandListener {
	private IAppManager fAppManager;
	private List fMIDletList;
	private Command fStartApp;

	public MIDletSuite(IAppManager appManager) {
		super();
		fAppManager= appManager;
		fMIDletList= new List("MIDletSuite", List.IMPLICIT);
		String[] midlets= fAppManager.getMIDletNames();
		for (int i= 0; i < midlets.length; i++) { 
			String name= midlets[i];
			fMIDletList.append(name, null);
		}
		// An empty list has no index 0 to select, so the preselection is skipped when there are no
		// names.
		if (midlets.length > 0) {
			fMIDletList.setSelectedIndex(0, true);
		}
		fMIDletList.setCommandListener(this);
		fStartApp= new Command(MidpMsg.getString("MIDletSuite.constructor.StartApp"), Command.SCREEN, 1);
		fMIDletList.addCommand(fStartApp);
	}

	protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
	}
	protected void pauseApp() {
	}
	protected void startApp() throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(fMIDletList);
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command aCommand, Displayable aDisplayable) {
		// An implicit list fires SELECT_COMMAND when an entry is picked, so picking an entry and
		// the start command both launch.
		if (aCommand == fStartApp || aCommand == List.SELECT_COMMAND) {
			launch();
		} else {
			return;
		}
	}
	
	/**
	 * Launches the midlet currently selected in the list.
	 */
	private void launch() {
		// The index is the list position, which matches the position in the array from
		// getMIDletNames because entries were appended in that order.
		fAppManager.launch(fMIDletList.getSelectedIndex());
	}
}
