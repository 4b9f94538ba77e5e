package com.ibm.ive.midp.ams.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A class which displays GUI objects in such a way that they do not return
 * to the caller until a user interaction has completed. This class is built
 * for extension.
 */
public abstract class ModalPrompt {
  
  /**
   * The object the opening thread is waiting on.
   */
  private Object fLock;
  
  /**
   * Notify any threads that a new value is available or that the operation
   * was canceled.
   */
  protected void unlock() {
  	// fLock is cleared after notifying. If this runs before showDialog starts waiting, showDialog
  	// then sees null and skips the wait.
  	synchronized (fLock) {
  	  fLock.notifyAll();
  	  fLock = null;
  	}
  }

  /**
   * Ask the subtype for the object to display modally.
   */  
  protected abstract Displayable getDisplayable();
  
  /**
   * Opens the receiver. This method blocks until the displayble object is hidden
   * from view.
   * 
   * @param display
   *                   the display they object is shown on.
   */
  protected void showDialog(Display display) {
    // A fresh lock for each dialog, created before the displayable is shown so unlock always finds
    // one.
    Object lock = fLock = new Object();
    Displayable oldDisplayable = display.getCurrent();
    display.setCurrent(getDisplayable());
    if (fLock != null) 
      synchronized (lock) {
        try {
          if (fLock != null)	
            lock.wait();
        } catch (InterruptedException e) {
          //Do nothing.
        }
      }
    // The screen that was current before the prompt is restored.
    display.setCurrent(oldDisplayable);
  }

}
