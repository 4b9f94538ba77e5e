package javax.microedition.lcdui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.Util;
import com.ibm.oti.vm.VM;

/**
 * A class used to open and close a permission dialog.
 */
class PermissionDialog  {

    /** Reference to the current dialog message */
	static String gCurrentMessage;
	/** List of response choices - passed into 'open'. */
	static String[] gCurrentChoices;
	/** -1 until the user selects a choice */
	static int gSelectedIndex;
	/** True while dialog is open */
	static boolean gIsShowing;
	/** The index of the default button */
	static int gDefaultIndex;
	
	
	/**
	 * choices must be non-null. An out-of-range default index falls back to 0.
	 */
	static void reset(String dialogString, String[] choices, int defaultChoiceIndex) {
		gCurrentMessage = dialogString;

		gCurrentChoices = choices;
		// Init selected index to indicate that no choice has been selected yet
		gSelectedIndex = -1;
	
		if ((defaultChoiceIndex < 0) || (defaultChoiceIndex >= choices.length)) {
			gDefaultIndex = 0;
		}
		else {
			gDefaultIndex = defaultChoiceIndex;
		}
		// Reset the showing flag
		gIsShowing = false;
	}

	static boolean isShowing() {
		return gIsShowing;
	}

	/**
	 * Open the permission dialog with specified 'dialogText', 'choices' and 
	 * 'defaultChoiceIndex'. Caller must be a bootstrap class, otherwise
	 * throws a security exception.  If the caller is the AppManager's UI thread,
	 * open the dialog and return the result;  otherwise cause the UI thread to 
	 * run the dialog and wait for the results before returning.
	 * 
	 * @param dialogText
	 * @param choices
	 * @param defaultChoiceIndex
	 *  
	 * @return the index of the selected choice
	 */
	static synchronized int open(String dialogText, String[] choices, int defaultChoiceIndex) {
		// Ensure that only bootstrap classes can open permission dialog
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		// reset clears the showing flag, so it is set to true only afterwards.
		reset(dialogText, choices, defaultChoiceIndex);
		gIsShowing = true;
		// If the thread that is calling this method is the UI thread...
		if (isUIThread()) {
			// ... just open the DialogWindow
			DialogWindow.open();
		} else {
			// ... otherwise tell the UI thread to open the "mediator" window
			AppManager.openPermissionDialog();
			// Off the UI thread, the dialog is handed to the UI thread and this thread blocks
			// until a choice is made.
			DialogWindow.waitForSelection();
		}
		// The method is synchronized because all dialog state is static, so only one dialog can
		// run at a time.
		gIsShowing = false;
		return gSelectedIndex;
	}
	
	/**
	 * Must run on the UI thread; calling it from any other thread is a fatal error.
	 */
	static int openFromWindowProc() {
		if (!isUIThread()) {
            Util.fatalError(MidpMsg.getString("PermissionDialog.openFromWindowProc.fatalError"));
			// Return value required by the compiler
			return -1;
		}
		DialogWindow.open();
		return gSelectedIndex;
	}

	/**
	 * Returns true if gSelectedIndex != -1
	 */
	static boolean hasSelection() {
		if (gSelectedIndex != -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * True if this thread is the AppManager's UI Thread.
	 */
	private static boolean isUIThread() {
		if (Thread.currentThread() == AppManager.getUIThread()) { 
			return true;
		}
		return false;
	}

}
