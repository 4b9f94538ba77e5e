package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.ams.Autotester;
import com.ibm.ive.midp.ams.LaunchConfiguration;
import com.ibm.ive.midp.ams.MidletCatalog;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The application manager: it shows the list of installed suites. Started with the system
 * property com.ibm.ive.midp.ams.autotest set to a URL, it instead runs the suites that URL serves,
 * one after another (Autotester), and ends when no more come.
 */
public class AmsMidlet extends MIDlet {
  private static final Hashtable gLists = new Hashtable();

  /**
   * The list of suites shown on the display, made on first use.
   */
  public static MidletList getMidletList(Display display) {
    synchronized (gLists) {
      MidletList list = (MidletList) gLists.get(display);
      if (list == null) {
        list = new MidletList(display);
        gLists.put(display, list);
      }
      return list;
    }
  }

  protected void startApp() {
    final Display display = Display.getDisplay(this);
    final String testUrl = System.getProperty("com.ibm.ive.midp.ams.autotest"); //$NON-NLS-1$
    if (testUrl == null) {
      display.setCurrent(getMidletList(display));
      return;
    }
    Form status = new Form(getAppProperty("MIDlet-Name")); //$NON-NLS-1$
    status.append(testUrl);
    display.setCurrent(status);
    new Thread() {
      public void run() {
        new Autotester(MidletCatalog.getDefault(), new LaunchConfiguration(), null).runTests(testUrl);
        notifyDestroyed();
      }
    }.start();
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    MidletList list = (MidletList) gLists.get(Display.getDisplay(this));
    if (list != null) list.saveCatalog();
  }
}
