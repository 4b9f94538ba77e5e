package com.ibm.ive.midp.ams.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A question with a choice of answers, each a command with its value; openPrompt blocks until
 * one is chosen and returns its value.
 */
public class QuestionPrompt extends ModalPrompt implements CommandListener {
  protected String fTitle;
  protected String fMessage;
  protected Vector fCommands = new Vector();
  protected Vector fValues = new Vector();
  protected int fResult;

  public QuestionPrompt(String title, String message) {
    fTitle = title;
    fMessage = message;
  }

  /**
   * Adds an answer shown with the label; priority orders the answers.
   */
  public void addResponse(String label, int value, int priority) {
    fCommands.addElement(new Command(label, Command.SCREEN, priority));
    fValues.addElement(new Integer(value));
  }

  protected Displayable getDisplayable() {
    Form form = new Form(fTitle);
    if (fMessage != null) form.append(fMessage);
    for (int i = 0; i < fCommands.size(); i++) form.addCommand((Command) fCommands.elementAt(i));
    form.setCommandListener(this);
    return form;
  }

  public void commandAction(Command aCommand, Displayable aDisplayable) {
    int index = fCommands.indexOf(aCommand);
    if (index < 0) return;
    fResult = ((Integer) fValues.elementAt(index)).intValue();
    unlock();
  }

  int openPrompt(Display display) {
    super.showDialog(display);
    return fResult;
  }
}
