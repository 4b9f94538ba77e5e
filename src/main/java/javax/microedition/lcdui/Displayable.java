package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.Util;

import java.util.Vector;

/**
 *  Superclass of all high-level UI classes that are drawable. Applications
 * generally do not subclass Displayable directly.
 */
public abstract class Displayable
{
	/**
	 * Values returned by getDisplayableType; setTicker relies on TYPE_CANVAS to know the cast to
	 * Canvas is valid.
	 */
	static final int
		TYPE_CANVAS = 0,
		TYPE_LIST = 1,
		TYPE_FORM = 2,
		TYPE_ALERT = 3,
		TYPE_TEXTBOX = 4;
		
	/**
	 *  Records whether this Displayable has the movable exit command
	 * in its command set, or if an application command already positioned
	 * itself in the soft button 3.  If it has one, then no default exit
	 * command is in scope.
	 */
	private boolean fHasDefaultExitCommand;

	/**
	 * The default exit command instance.
	 */
	private final static Command
		gDefaultExitCommand = new Command(MidpMsg.getString(
			"Displayable.ExitCommand"), Command.EXIT, 0);
	
	/**
	 * Array of default commands, always containing just the exit command
	 */
	private static Object[]
		gDefaultCommands = { gDefaultExitCommand };
		
	/**
	 * A counter for the number of EXIT commands the user has added.
	 */
	private int fUserExitCommands = 0;

	/**
	 *  An unordered list of commands, which correspond to
	 * this Displayable's commands passed to the peer.
	 */
	Vector fCommands;
	
	/**
	 *  The CommandListener for this Displayable.
	 */
	CommandListener fCommandListener;
	/**
	 *  The Displayable title, or contains the title
	 * of the peer.
	 */
	private String fTitle;
	
	/**
	 *  Contains the linebreak-filtered title String.
	 */
	private String fDisplayReadyTitle;
	
	/**
	 *  The Ticker instance for this Displayable.
	 */
	private Ticker fTicker;
	/**
	 *  The platform peer.  May be null if no
	 *  instance has been set up on the peer side.
	 */
	DisplayablePeer fPeer;

	/**
	 * Starts with the default exit command in scope and no cached display title. The title is
	 * filtered later, on demand, by getDisplayReadyTitle.
	 */
	Displayable(String title)
	{
		fTitle = title;
		fDisplayReadyTitle = null;
		fHasDefaultExitCommand = true;
	}
	/**
	 * @return The type of this Displayable, used to control
	 * behavior that is determined by this type.
	 * 
	 * These constants are package private.
	 * @see Displayable.TYPE_CANVAS
	 * @see Displayable.TYPE_LIST
	 * @see Displayable.TYPE_FORM
	 * @see Displayable.TYPE_ALERT
	 * @see Displayable.TYPE_TEXTBOX
	 */
	abstract int getDisplayableType();

	/**
	 *  Adds a command to this Displayable.
	 *
	 * @param	cmd	Command to be considered for inclusion in the defined
	 * 			user interface
	 * @exception	NullPointerException	if cmd	is null.
	 */
	public void addCommand(Command cmd)
	{
		if (cmd == null)
		{
			throw new NullPointerException();

		}
		if (fCommands == null)
		{
			fCommands = new Vector();
		}
		
		// Duplicates are rejected before the EXIT bookkeeping. Adding the same command twice
		// neither counts it twice nor notifies the peer again.
		if (fCommands.contains(cmd))
		{
			// Already in the collection.
			return;
		}

		// Every EXIT command is counted, as removeCommand uncounts each. The first one takes the
		// default exit out of getAllCommands and sendCommand.
		if (cmd.getCommandType() == Command.EXIT)
		{

			fUserExitCommands++;
			if (fUserExitCommands == 1)
			{
				// Only set this once, when a user exit command is
				// first added.
				fHasDefaultExitCommand = false;
			}
		}
		
		fCommands.addElement(cmd);
		
		// The command vector is updated before the peer is told, so any menu rebuild the peer
		// triggers already includes the command.
		if (fPeer != null)
		{
			// Resync the command set on the shell level.  Instead,
			// this could just post an update to the peer.
			fPeer.addCommand(cmd);

		}
	}

	/**
	 * Gets the height in pixels of the displayable area available to the
	 * application.
	 */
	public int getHeight()
	{
		// Without a peer, report the minimum displayable height.
		if (fPeer == null)
		{
			return DisplayablePeer.getMinDisplayableHeight();
		}
		
		return fPeer.getHeight();
	}

	/**
	 * Returns the ticker used by this Displayable. If there is no ticker
	 * object associated with this Displayable, null is returned.
	 */
	public Ticker getTicker()
	{
		return fTicker;
	}

	/**
	 * Gets the title text associated with this Displayable. If there is no
	 * title assigned to this Displayable, then null is returned.
	 */
	public String getTitle()
	{
		return fTitle;
	}

	/**
	 * Gets the width in pixels of the displayable area available to the
	 * application.
	 */
	public int getWidth()
	{
		// Use the device display width.
		return Device.getDisplayWidth();

	}

	/**
	 * Tests whether this Displayable is currently shown on the display.
	 */
	public boolean isShown()
	{
		if (fPeer == null)
		{
			return false;
		}
		Util.bodyUnimplemented();
		return fPeer.isShown();

	}

	/**
	 * Removes a command from this Displayable.
	 *
	 * @param cmd Command to be removed
	 */
	public void removeCommand(Command cmd)
	{
		if (cmd == null)
		{
			return;

		}
		if (fCommands == null) 
		{
			return;

		}

		// A null command, an empty command set and a command not on this Displayable are all
		// ignored silently.
		int index = fCommands.indexOf(cmd);
		if (index != -1) 
		{
			fCommands.removeElementAt(index);
			if (fPeer != null)
			{	
				fPeer.removeCommand(cmd);

			}
			
			if (cmd.getCommandType() == Command.EXIT)
			{
				fUserExitCommands--;
				
				// Must have existed, since it was present in the vector
				// of commands.
				if (fUserExitCommands == 0)
				{
					// Inform that a default exit command may be used
					// by the user in an unused position.
					fHasDefaultExitCommand = true;
				}
			}
			
		}
	}

	/**
	 * Sets the CommandListener for this Displayable, replacing any previous
	 * CommandListener.
	 *
	 * @param 	cl CommandListener to be set
	 */
	public void setCommandListener(CommandListener cl)
	{
		fCommandListener = cl;
	}

	/**
	 * Associates a Ticker object with this Displayable.
	 *
	 * @param ticker ticker to be associated to this displayable. If null, this
	 * 		  removes any associated ticker.
	 */
	public void setTicker(Ticker ticker)
	{
		fTicker = ticker;
		
		if (getDisplayableType() == TYPE_CANVAS &&
			((Canvas) this).isFullScreen())
		{
			// Do not post this message to a fullscreen Canvas.
			// This will cause the state to be blank when full
			// screen mode is later dropped.
			return;
		}
		
		if (fPeer != null)
		{	
			fPeer.setTicker(ticker);

		}
	}

	/**
	 * Sets the default title text for this Displayable.
	 *
	 * @param title the title text
	 */
	public void setTitle(String title)
	{
		// Record the literal title.
		fTitle = title;
		// Re-create the display-ready title.
		fDisplayReadyTitle = null;
		
		// The peer always receives the filtered title, never the raw one with line breaks.
		if (fPeer != null)
		{
			fPeer.setTitle(getDisplayReadyTitle());
		}
	}
	
	/**
	 * Returns a title suitable for direct display.  It does
	 * not contain any newline character.
	 */
	String getDisplayReadyTitle()
	{
		// The filtered title is cached until setTitle clears it.
		if (fDisplayReadyTitle != null)
		{
			return fDisplayReadyTitle;
		}
		
		// A null or empty title becomes a single space.
		if (fTitle == null)
		{
			fDisplayReadyTitle = " ";
			return fDisplayReadyTitle;
		}
		
		int length = fTitle.length();
		if (length == 0)
		{
			fDisplayReadyTitle = " ";
			return fDisplayReadyTitle;
		}
		
		// Check for at least one of the line breaks.
		boolean foundLineChar = false;
		int lineIndex;
		// Keeps only the text before the first CR or LF. For example "Inbox\nNew" becomes "Inbox",
		// and a title that starts with a line break becomes an empty string.
		for (lineIndex = 0; lineIndex < length; lineIndex++)
		{
			char current = fTitle.charAt(lineIndex);
			if (current == '\r' || current == '\n')
			{
				foundLineChar = true;
				break;
			}
		}
		if (foundLineChar)
		{
			// Create a new string with just what is necessary.
			fDisplayReadyTitle = fTitle.substring(0, lineIndex);
		}
		else
		{
			// Valid out as-is.
			fDisplayReadyTitle = fTitle;
		}
		
		return fDisplayReadyTitle;		
	}


	/**
	 * Called when the size of the displayable on the screen changes.
	 * The default implementation does nothing.
	 * 	@param w new width of displayable, in pixels
	 *	@param h new height of displayable, in pixels
	 */
	protected void sizeChanged(int w, int h)
	{
	}

	/**
	 *  Returns the number of commands present on this
	 * Displayable, as set by the application.
	 */
	int numApplicationCommands()
	{
		if (fCommands == null)
		{
			return 0;
		}
		return fCommands.size();
	}

	/**
	 *  Returns the number of commands present on this
	 * Displayable, including the commands present by default
	 * on the system.
	 */
	int numTotalCommands()
	{
		return numApplicationCommands() + gDefaultCommands.length;
	}

	/**
	 *  Returns a vector of all commands for this Displayable.
	 */
	Vector getAllCommands()
	{
		// Once an application EXIT command has replaced the default exit, this returns the live
		// fCommands vector, not a copy.
		if (!fHasDefaultExitCommand)
		{
			// Return just the set of commands installed by the
			// user.  There must be an exit command among the set
			// of user-installed commands to do an exit.
			return fCommands;
		}

		// Add the user commands
		Vector aggregateCommands = new Vector();
		// Otherwise a new vector is built: application commands in insertion order, then the
		// default commands last.
		if (fCommands != null && fCommands.size() > 0)
		{
			// The user added some commands, so put them in the
			// vector first.
			int count = fCommands.size();
			Object[] commands = new Object[count];
			fCommands.copyInto(commands);
			for (int i = 0; i < count; i++)
			{
				aggregateCommands.addElement(commands[i]);
			}
		}

		// Now tack on the default commands.
		for (int i = 0; i < gDefaultCommands.length; i++)
		{
			aggregateCommands.addElement(gDefaultCommands[i]);
		}
		
		return aggregateCommands;
	}

	/**
	 *  Checks to see if the application command should be ignored
	 * or handled.  If it is should be run against the command listener,
	 * it is send to the listener.
	 */
	void sendCommand(Command cmd)
	{
		// The default exit closes the shell directly and never reaches the command listener. It is
		// honored only while it is still in scope.
		if (fHasDefaultExitCommand &&
			cmd == gDefaultExitCommand)
		{
			// Asked for an exit.
			if (fPeer != null)
			{
				fPeer.requestShellClose();
			}
			return;
		}
		if (fCommandListener != null)
		{
			// Any Throwable from the listener is caught and reported through the app manager, so
			// it does not propagate out of command dispatch.
			try
			{
				fCommandListener.commandAction(cmd, this);
			}
			catch (Throwable e)
			{
				AppManager.gAppManager.handleException(
					MidpMsg.getString("Displayable.sendCommand.CommandError",	// $NON-NLS$
					cmd.getLabel()), e);
			}
		}
	}

	/**
	 *  Tells whether this Displayable has a CommandListener
	 * installed.
	 */
	boolean hasCommandListener()
	{
		if (fCommandListener != null)
		{
			return true;
		}
		return false;
	}

	/**
	 *  Performs any processing necessary for this
	 * Displayable when it is becoming visible.
	 */
	void isOpening(Display display)
	{
	}

	/**
	 *  Performs any processing necessary for this
	 * Displayable when it is becoming invisible.
	 */
	void isClosing(Display display)
	{
	}

	/**
	 *  Returns the necessary set of commands for the peer.  This
	 * is on a per-platform basis.
	 */
	Object[][] getCommandStrategy()
	{
		// Each row is { menu label, array of command types }. The row index is the menu index
		// later passed to commandPressed, and getMenuIndex maps a command to the first row that
		// lists its type.
		Object[][] cmdSets = {
			// EXIT and BACK are in the navigation bar.
			{ MidpMsg.getString("Displayable.GoCommand"), new int[] {
				Command.BACK, Command.STOP, Command.EXIT } },
				// Commands of type OK, CANCEL, SCREEN and ITEM.
			{ MidpMsg.getString("Displayable.ActionsCommand"), new int [] {
				Command.OK, Command.CANCEL, Command.SCREEN, Command.ITEM } },
				// Only commands of type HELP are of interest.
			{ MidpMsg.getString("Displayable.HelpCommand"), new int [] {
				Command.HELP } }
		};
		
		return cmdSets;
	}
	
	/**
	 *  Retrieves a subset of commands from the all command
	 * vector, but orders them based on the priority level.
	 */
	Vector getSortedCommands(Vector allCommands, int[] commandTypes)
	{
		Vector sortedCommands = new Vector();

		// Go through the input commands and assign them to the
		// list if it corresponds to the type.
		
		for (int i = 0; i < allCommands.size(); i++)
		{
			Command current = (Command)allCommands.elementAt(i);

			// If this type of command is desired, sort it.
			boolean shouldBeAdded = false;
			for (int typeCheck = 0; typeCheck < commandTypes.length; typeCheck++)
			{
				if (current.getCommandType() == commandTypes[typeCheck])
				{
					shouldBeAdded = true;
					break;
				}
			}
			if (!shouldBeAdded)
			{
				continue;
			}
			
			// Place in order, based on the current priority.
			int index = 0;
			int insertIndex = 0;
			while (index < sortedCommands.size())
			{
				Command testCmd = (Command)sortedCommands.elementAt(index);
				if (current.getPriority() < testCmd.getPriority())
				{
					// Need to insert here, since this command is higher
					// priority.  Insert the command first and then continue.
					break;
				}

				insertIndex = ++index;
			}
			sortedCommands.insertElementAt(current, insertIndex);
		}

		return sortedCommands;
	}

	/**
	 *  Returns the appropriate ordered subset of commands
	 * that are to go into the peer's action list.
	 */
	Vector getPriorityCommands()
	{
		// Only SCREEN commands make up the action list.
		return getSortedCommands(getAllCommands(), new int [] {
			Command.SCREEN } );
	}
	/**
	 *  Used to control processing of the run-against-listener
	 * process for command interaction.
	 *
	 * @param menuIndex The index into the command array which
 	 * was used to locate the command.
	 */
	void commandPressed(Command commandPressed, int menuIndex)
	{
		sendCommand(commandPressed);
	}

}
