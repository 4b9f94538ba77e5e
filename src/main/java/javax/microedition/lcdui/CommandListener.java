/*
 * Callback given a chosen command and the displayable it was on.
 */
package javax.microedition.lcdui;

public interface CommandListener {
	public void commandAction(Command c, Displayable d);
}
