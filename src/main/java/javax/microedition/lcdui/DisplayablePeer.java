package javax.microedition.lcdui;

import com.ibm.ive.midp.Callback;
import com.ibm.ive.midp.Util;
import com.ibm.ive.midp.win.OS;

/**
 *  DisplayablePeer is the base class for all platform specific
 *  Displayable components.  All instances of peers in javax.microedition.lcdui
 *  inherit from this class.
 */
abstract class DisplayablePeer extends WinPeer
{
	private int fWidth;
	private int fHeight;
	
    /**
     *  The shell used to contain this peer.
     */
	ShellPeer fShell;
	
    /**
     *  The Displayable associated with this peer.
     */
	Displayable fDisplayable;

	/**
	 *  Creates a Displayable peer with the given native window handle.
	 */
	DisplayablePeer(ShellPeer shellHandle, Displayable displayable, int x, int y, int w, int h)
	{

		super(shellHandle, x, y, w, h);

		fShell = shellHandle;
		fDisplayable = displayable;

		// Tell the Displayable object about this new peer.
		fDisplayable.fPeer = this;
	}

	/**
	 *  Returns the height suitable for a dormant Displayable.
	 */
	static int getMinDisplayableHeight()
	{
		return ShellPeer.getMinDisplayableHeight();
	}
	
	/**
	 *  Disposes the peer.
	 */
	public void dispose()
	{
		// The back reference is cleared before the native dispose, so the displayable falls back
		// to its peer-less behavior.
		fDisplayable.fPeer = null;

		super.dispose();
	}

	/**
	 * Tests whether this Displayable is currently shown on the display.
	 */
	boolean isShown()
	{

		Util.bodyUnimplemented();
		return OS.IsWindowVisible(fHandle);

	}

	/**
	 * Associates a Ticker object with this Displayable.
	 *
	 * @param ticker ticker to be associated to this displayable. If null, this
	 * 		  removes any associated ticker.
	 */
	void setTicker(Ticker ticker)
	{
		// Post a ticker change message (1028) to the shell, so it can
		// look up the current ticker at the peer level.
		// Null values are okay here.
		OS.PostMessageW(fShell.fHandle, 1028, 0, 0);
	}

	/**
	 * Sets the default title text for this Displayable.
	 *
	 * @param title the title text
	 */
	public void setTitle(String title)
	{
		fShell.setText(title);
	}

	int parentNotified(int wparam, int lparam)
	{
		return 0;

	}
	
	boolean wantsNotifyMessages()
	{
		return false;

	}

	/**
	 * Adds a command to the defined user interface.
	 */
	public void addCommand(Command cmd)
	{
		// This command can either modify the menu set directly,
		// or simply rebuild the menu set by posting a message.
		// It is better to keep the Displayable's behavior
		// simple by keeping the code all in one place.
		rebuildMenus();
	}

	/**
	 *	Gets the index within the menu associated with the given group.
	 */	
	private int getMenuIndex(Command cmd)
	{
		// A command whose type is listed in no row falls into row 0.
		Object[][] cmdSets = fDisplayable.getCommandStrategy();
		
		for (int i = 0; i < cmdSets.length; i++)
		{
			int[] cmdArray = (int[])cmdSets[i][1];

			for (int j = 0; j < cmdArray.length; j++)
			{
				if (cmd.getCommandType() == cmdArray[j])
				{
					return i;
				}

			}

		}
		return 0;
	}

	/**
	 *	Inform the peer that a command has been removed.
	 */
	public void removeCommand(Command cmd)
	{
		rebuildMenus();
	}
	
	/**
	 *	Posts a message to update the menu set.
	 */
	protected void rebuildMenus()
	{
	
		// Have the shell post an update command (1027).
		OS.PostMessageW(fShell.fHandle, 1027,
			0, 0);
	}

	/**
	 *	Handles the change in client area size.
	 */	
	void handleSizeChanged(int lParam)
	{

		// Width is in the low-order word, height in the high-order word.
		int	w = lParam & 0xFFFF,
			h = (lParam >> 16) & 0xFFFF;

		// Repeated WM_SIZE messages with an unchanged size are dropped, so sizeChanged fires only
		// on real changes. Both fields start at 0, so an initial 0 by 0 size is dropped too. For
		// lParam 0x014000F0, w is 240 and h is 320.
		if (fHeight == h && fWidth == w)
		{
			return;	

		}

		if (fDisplayable == null)
		{
			return;

		}

		// The new size is stored only once there is a displayable to notify.
		fWidth = w;
		fHeight = h;
		
		fDisplayable.sizeChanged(fWidth, fHeight);
	}

	/**
	 * Handle a traversal event.  Not handled by default.
	 */
	public boolean handleTraversalEvent(boolean forward)
	{
		return false;

	}


	/**
	 *	Default message processing.
	 */	
	int defaultWindowProc(int hwnd, int message, int wparam, int lparam)
	{
		switch (message)
		{
			case OS.WM_SIZE:
				// Process the size.
				handleSizeChanged(lparam);
				break;

		}
		// WM_SIZE still falls through to DefWindowProcW after being handled here.
		return OS.DefWindowProcW(hwnd, message, wparam, lparam);
	}

	/**
	 *  Returns the window callback, instructing the
	 *  base peer to use a different callback for use
	 *  the peer, rather than the main method.  Subclasses
	 *  override this with different callbacks.
	 */
	Callback getWindowCallback()
	{
		// The 4 is the argument count of defaultWindowProc.
		return new Callback(this, "defaultWindowProc",
			4);
	}

	/**
	 *  Inform the shell that a request has been made to close
	 * it.
	 */
	void requestShellClose()
	{
		fShell.close();
	}
	
	/**
	 *  Handles a back key press.
	 */
	void handleBackKey(int msg, int wparam, int lparam)
	{
		OS.SHNavigateBack();
	}

}
