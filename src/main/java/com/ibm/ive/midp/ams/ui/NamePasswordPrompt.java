package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A prompt which takes username and password input.
 */
public class NamePasswordPrompt extends ModalPrompt implements CommandListener {
  /**
   * The realm of credentials being requested.
   */
  protected String fRealm;
 
  /**
   * The name entry field.
   */
  protected TextField fUserField;
  
  /**
   * The password entry field.
   */
  protected TextField fPasswordField;
  
  /**
   * The command that represents success.
   */
  protected Command fLoginCommand;
  
  /**
   * The command that represents cancellation.
   */
  protected Command fCancelCommand;
  
  /**
   * The flag that tracks whether or not input has been canceled.
   */
  protected boolean fCanceled;

  /**
   * Create a new name password prompt for the given realm.
   * 
   * @param realm
   *                   the security realm of credentials being requested.
   */
  public NamePasswordPrompt(String realm) {
    // The fields are built in getDisplayable, which showDialog calls each time the prompt opens.
    fRealm = realm;
  }
  
  /**
   * Get the view that will be shown as modal.
   */
  protected Displayable getDisplayable() {
    Form form = new Form(MidpMsg.getString("NamePasswordPrompt.getDisplayable.title")); //$NON-NLS-1$
    form.append(MidpMsg.getString("NamePasswordPrompt.getDisplayable.message", fRealm)); //$NON-NLS-1$
    // Username and password are each capped at 50 characters.
    fUserField = new TextField(MidpMsg.getString("NamePasswordPrompt.getDisplayable.username"), "", 50, TextField.ANY); //$NON-NLS-1$ //$NON-NLS-2$
    form.append(fUserField);
    fPasswordField = new TextField(MidpMsg.getString("NamePasswordPrompt.getDisplayable.password"), "", 50, TextField.PASSWORD); //$NON-NLS-1$ //$NON-NLS-2$
    form.append(fPasswordField);
    fLoginCommand = new Command(MidpMsg.getString("NamePasswordPrompt.getDisplayable.command.login"), Command.OK, 0); //$NON-NLS-1$
    form.addCommand(fLoginCommand);
    fCancelCommand = new Command(MidpMsg.getString("NamePasswordPrompt.getDisplayable.command.cancel"), Command.CANCEL, 1); //$NON-NLS-1$
    form.addCommand(fCancelCommand);
    form.setCommandListener(this);
    return form;
  }

  /**
   * A command was chosen by the user. Record whether it was a cancel and
   * release the thread waiting on the prompt.
   */
  public void commandAction(Command aCommand, Displayable aDisplayable) {
    // Any command other than cancel counts as login. Every command releases the waiting thread.
    if (aCommand == fCancelCommand)
       fCanceled = true;
    unlock();
  }

  /**
   * Opens the receiver. This method blocks until ok or cancel is pressed.
   * Returns null if the prompt was canceled.
   */
  String[] openPrompt(Display display) {
    // Reset so reopening the prompt does not keep an earlier cancel.
    fCanceled = false;
  	// Blocks the calling thread until a command arrives. It must not run on the thread that
  	// delivers commandAction, or nothing could release it.
  	super.showDialog(display);
  	if (fCanceled) return null;
    String[] results = new String[2];
    // Read after the dialog closes. An untouched field gives the empty string it was created with.
    results[0] = fUserField.getString();
    results[1] = fPasswordField.getString();
    return results;
  }
}
