package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.MidletEntry;
import com.ibm.ive.midp.ams.MidpStatus;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Status sink for an install or update that runs on its own thread. It shows progress on a form,
 * asks questions through modal prompts, and ends on the success or fail page.
 */
public class ActionStatus implements MidpStatus, CommandListener {
  /**
   * A gauge which displays progress
   */
  protected Gauge fGauge;

  /**
   * The display this status is being driven from.
   */
  protected Display fDisplay;

  /**
   * The display to show on success.
   */
  protected Displayable fSuccessPage;

  /**
   * The display to show on failure.
   */
  protected Displayable fFailPage;

  /**
   * A flag which is set to true whenever the cancel command is selected.
   */
  protected volatile boolean fCancelled = false;

  /**
   * Create a new status page.
   * 
   * @param successPage
   *                   the page to display on success.
   * @param failPage
   *                   the page to display on failure.
   * @param display
   *                   the display to show errors/promts on.
   */
  public ActionStatus(Displayable successPage, Displayable failPage, Display display) {
    fDisplay = display;
    fSuccessPage = successPage;
    fFailPage = failPage;
  }

  /**
   * Show a page which indicates what is going on.
   * 
   * @param buildingMessage
   *                   the message to show in the status page
   */
  public Displayable showStatusPage(String buildingMessage) {
    // fGauge is created only here, so the status page must be shown before the first
    // postBytesDownloaded call.
    Displayable d = createWidgets(buildingMessage);
    fDisplay.setCurrent(d);
    return d;
  }

  /**
   * Create the GUI for this status page and return the root container.
   * 
   * @param buildingMessage
   *                   a message to indicate what is happening
   */
  protected Displayable createWidgets(String buildingMessage) {
    Form f = new Form(MidpMsg.getString("ActionStatus.createWidgets.title")); //$NON-NLS-1$
    f.append(buildingMessage);
    // The range of 10 holds only until the first postBytesDownloaded call replaces the maximum
    // with the reported total.
    fGauge = new Gauge(MidpMsg.getString("ActionStatus.createWidgets.progress.label"), false, 10, 0); //$NON-NLS-1$
    f.append(fGauge);
    Command cancelCommand = new Command(MidpMsg.getString("ActionStatus.createWidgets.command.cancel"), Command.CANCEL, 0); //$NON-NLS-1$
    f.addCommand(cancelCommand);
    // Cancel does not change the screen. It only sets the flag that isCancelled reports.
    f.setCommandListener(this);
    return f;
  }
  
  public boolean isCancelled() {
	  return fCancelled;
  }

  /**
   * Notification that a new task has become active. Not shown on this page.
   * 
   * @param id
   *                   the id of the active task.
   */
  public void postActiveTask(int id) {
    // The problem is where does this go? What's the overall progress?
    // There will be other activities too, which we really do want to see, but not
    // on a specific gauge.
  }

  /**
   * Post the new progress on the gauge.
   * 
   * @param bytes
   *                   the number of bytes downloaded so far.
   * @param totalSize
   *                   the total number of bytes to download.
   */
  public void postBytesDownloaded(int bytes, int totalSize) {
    // The maximum is reset only when a known total changes. For example, 2048 bytes of 8192 fills
    // a quarter of the gauge. An unknown (-1) or zero total keeps the range, and the value stays
    // within it.
    if (totalSize > 0 && fGauge.getMaxValue() != totalSize)
    	fGauge.setMaxValue(totalSize);
    fGauge.setValue(bytes);
  }

  /**
   * Prompt the user for credentials.
   * 
   * @param realm
   *                   the realm that is being accessed (used for display).
   * @return String[] the username and password
   */
  public String[] promptForUserAndPassword(String realm) {
    NamePasswordPrompt prompt = new NamePasswordPrompt(realm);
    return prompt.openPrompt(fDisplay);
  }

  /**
   * Prompt the user for a response to a question.
   * 
   * @param updateTarget
   *                   the midlet the question is about.
   * @param questionId
   *                   the id of the question to ask.
   */
  public boolean promptForAnswer(MidletEntry updateTarget, int questionId) {
    // An id not listed below leaves message null when it reaches QuestionPrompt.
    String message = null;
    switch (questionId) {
    // Each pair of ids shares one message.
    case PROMPT_SAME_VERSION_EXISTS:
    case PROMPT_SAME_VERSION_EXISTS | PROMPT_DIFFERENT_LOCATION:
      message = MidpMsg.getString("ActionStatus.promptForAnswer.same_version_exists"); //$NON-NLS-1$
      break;
    case PROMPT_EARLIER_VERSION_EXISTS:
    case PROMPT_EARLIER_VERSION_EXISTS | PROMPT_DIFFERENT_LOCATION:
      message = MidpMsg.getString("ActionStatus.promptForAnswer.older_version_exists"); //$NON-NLS-1$
      break;
    case PROMPT_LATER_VERSION_EXISTS:
    case PROMPT_LATER_VERSION_EXISTS | PROMPT_DIFFERENT_LOCATION:
      message = MidpMsg.getString("ActionStatus.promptForAnswer.newer_version_exists"); //$NON-NLS-1$
      break;
    case PROMPT_UNTRUSTED_MIDLET:
      message = MidpMsg.getString("ActionStatus.promptForAnswer.untrusted_midlet"); //$NON-NLS-1$
      break;
    }
    QuestionPrompt r = new QuestionPrompt(MidpMsg.getString("ActionStatus.promptForAnswer.title"), message); //$NON-NLS-1$
    // Only a result of 0 (yes) returns true. The no response, or any other value, returns false.
    r.addResponse(MidpMsg.getString("ActionStatus.promptForAnswer.no"), 1, 1); //$NON-NLS-1$
    r.addResponse(MidpMsg.getString("ActionStatus.promptForAnswer.yes"), 0, 0); //$NON-NLS-1$
    int returnValue = r.openPrompt(fDisplay);
    if (returnValue == 0)
      return true;
    return false;
  }

  /**
   * Indicate to the user that the installation has failed.
   */
  public void installFailed(AmsException reason) {
    // no error is shown when the install was cancelled
    if (reason.getStatus() != RET_OPERATION_CANCELLED) {
      Alert errorAlert = new Alert(
          MidpMsg.getString("ActionStatus.installFailed.error.title"), //$NON-NLS-1$
          reason.getMessage(), null, AlertType.ERROR);
      // The error alert is shown first, and the fail page follows once the alert is dismissed.
      fDisplay.setCurrent(errorAlert, fFailPage);
    } else
      fDisplay.setCurrent(fFailPage);
  }

  /**
   * Indicate to the user that installation has succeeded.
   */
  public void installSucceded(MidletEntry entry) {
    // The installed list is rebuilt before the success page appears, so a new or updated entry is
    // listed.
    AmsMidlet.getMidletList(fDisplay).rebuildPage();
    fDisplay.setCurrent(fSuccessPage);
  }

  /**
   * A user has selected a command. Handle this.
   */
  public void commandAction(Command aCommand, Displayable aDisplayable) {
    // Any CANCEL-type command sets the flag, not only the one added in createWidgets.
    if (aCommand.getCommandType() == Command.CANCEL)
      fCancelled = true;
  }

}
