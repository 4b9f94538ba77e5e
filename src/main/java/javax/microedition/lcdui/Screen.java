package javax.microedition.lcdui;

/**
 * Abstract base class for all screens ({@link javax.microedition.lcdui.Form Form}s,
 * {@link javax.microedition.lcdui.Alert Alert}s, {@link javax.microedition.lcdui.TextBox TextBox}es
 * and {@link javax.microedition.lcdui.List List}s),
 * which are the major building blocks of MIDP GUIs.
 */
public abstract class Screen extends Displayable
{
	/**
	 * Package access.
	 */
	FormPeer fFormPeer;

	/**
	 * Initialize superclass.
	 */
	Screen(String title)
	{
		// The title is handled by Displayable. Screen only adds the package-access fFormPeer.
		super(title);
	}
}
