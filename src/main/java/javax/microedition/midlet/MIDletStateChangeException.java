/*
 * Checked exception a MIDlet throws from startApp or destroyApp to refuse the change.
 */
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {

public MIDletStateChangeException() {
	super();
}

public MIDletStateChangeException(String message) {
	super(message);
}
}
