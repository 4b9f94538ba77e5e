package javax.microedition.lcdui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.Util;

import java.util.Vector;

/**
 * Abstract superclass of all items. Item is never instantiated directly in an
 * application.
 */
public abstract class Item {
	
	static final int TYPE_STRING = 0;
	static final int TYPE_IMAGE = 1;
	static final int TYPE_SPACER = 2;
	static final int TYPE_CUSTOM = 3;
	static final int TYPE_CHOICEGROUP = 4;
	static final int TYPE_DATEFIELD = 5;
	static final int TYPE_TEXTFIELD = 6;
	static final int TYPE_GAUGE = 7;
	
	/**
	 * Appearance modes
	 */
	public static final int PLAIN = 0;
	public static final int HYPERLINK = 1;
	public static final int BUTTON = 2;

	/**
	 * Layout constants
	 */
	public static final int LAYOUT_DEFAULT = 0;
	public static final int LAYOUT_LEFT = 1;
	public static final int LAYOUT_CENTER = 3;
	public static final int LAYOUT_RIGHT = 2;

	/**
	 * Newline bits; ImageItem accepts them in any combination.
	 */
	public static final int LAYOUT_NEWLINE_BEFORE = 0x100;
	public static final int LAYOUT_NEWLINE_AFTER = 0x200;
	public static final int LAYOUT_EXPAND = 2048;
	public static final int LAYOUT_SHRINK = 1024;
	public static final int LAYOUT_VSHRINK = 4096;
	public static final int LAYOUT_VEXPAND = 8192;
	public static final int LAYOUT_2 = 16384;
	
	/**
	 * LAYOUT_VCENTER is TOP | BOTTOM, so including it in the mask admits both.
	 */
	public static final int LAYOUT_TOP = 16;
	public static final int LAYOUT_BOTTOM = 32;
	public static final int LAYOUT_VCENTER = 48;
	
	/** all valid layout directive bits */
	private static final int ALL_LAYOUT_DIRECTIVES =
			LAYOUT_DEFAULT | LAYOUT_LEFT | LAYOUT_CENTER | LAYOUT_RIGHT | 
			LAYOUT_VCENTER |
			LAYOUT_NEWLINE_BEFORE | LAYOUT_NEWLINE_AFTER | 
			LAYOUT_EXPAND | LAYOUT_SHRINK |
			LAYOUT_VEXPAND | LAYOUT_VSHRINK | LAYOUT_2;

	private String fLabel;
	Screen fScreen;
	Vector fCommands;
	Command fDefaultCommand;
	ItemCommandListener fCommandListener;

	/**
	 * -1 means no preference; the constructor starts both at -1.
	 */
	int fPreferredWidth, fPreferredHeight;
	
	int fLayout;
	boolean isMediaItem = false;

	Item(String label) {
		fLabel = label;
		
		fPreferredWidth = -1;
		fPreferredHeight = -1;
	}

	/**
	 * This returns the label associated with this item.
	 * 
	 * @return The label associated with this item.
	 */
	public String getLabel() {
		return fLabel;
	}

	/**
	 * This changes the label associated with this item.
	 * 
	 * @param label the new label
	 */
	public void setLabel(String label) {
		checkForAlert(MidpMsg.getString("Item.setLabel.Alert")); //$NON-NLS-1$

		// set it
		if (fLabel != null && fLabel.equals(label) || fLabel == null && label == null)
			return;
		fLabel = label;
		// relayout peer
		forceLayout();
	}
	
	/**
	 * Make peer (if there is one) relayout the form
	 */
	void forceLayout() {
		if (fScreen != null && fScreen.fFormPeer != null)
			fScreen.fFormPeer.layout();
	}

	/**
	 * Adds a command to this item, sorted by priority. Adding a command that
	 * is already present has no effect.
	 * 
	 * @param command the Command to be added.
	 * @throws NullPointerException if <code>command</code> is null.
	 */
	public void addCommand(Command command) {
		checkForAlert(MidpMsg.getString("Item.addCommand.Alert")); //$NON-NLS-1$
		if (command == null) throw new NullPointerException(MidpMsg.getString("Item.addCommand.NullCommand")); //$NON-NLS-1$

		if (fCommands == null)
			fCommands = new Vector();
		// A duplicate add changes neither the order nor the peer.
		if (fCommands.contains(command))
			return; // already present
		insertCommandSorted(command);
		syncCommandsWithPeer();
	}

	/**
	 * This returns the current layout directives for
	 *	this item.
	 * 
	 * @return an <code>int</code> bitfield containing the layout directives.
	 */
	public int getLayout() {
		return fLayout;
	}

	/**
	 * Returns the minimum height of the item. Not implemented here; returns 0.
	 * 
	 * @return the minimum height of the item.
	 */
	public int getMinimumHeight() {
		Util.bodyUnimplemented();
		
		return 0;
	}

	/**
	 * Returns the minimum width of the item. Not implemented here; returns 0.
	 * 
	 * @return the minimum width of the item.
	 */
	public int getMinimumWidth() {
		Util.bodyUnimplemented();
		
		return 0;

	}


	/**
	 * This returns the preferred height for
	 * this item.  This value is always greater than or
	 * equal to the value returned by getMinimumHeight.
	 * @see Item#setPreferredSize(int, int)
	 * 
	 * @return the preferred height of the item.
	 */
	public int getPreferredHeight() {
		Util.bodyUnimplemented();
		
		// With no preference (-1), the result is the minimum.
		return Math.max(getMinimumHeight(), fPreferredHeight);

	}

	/**
	 * This returns the preferred width for
	 * this item.  This value is always greater than or
	 * equal to the value returned by getMinimumWidth.
	 * @see Item#setPreferredSize(int, int)
	 * 
	 * @return the preferred width of the item.
	 */
	public int getPreferredWidth() {
		Util.bodyUnimplemented();
		
		return Math.max(getMinimumWidth(), fPreferredWidth);
	}

	/**
	 * Removes a command from an item. 
	 * 
	 * @param command The command to be removed
	 */
	public void removeCommand(Command command) {

		if (command == null) return;
		if (fCommands == null) return;
		
		// Cleared before the index check, so removal also drops the default role.
		if (command == fDefaultCommand)
			fDefaultCommand = null;
		
		int index = fCommands.indexOf(command);
		
		// Not in commands vector, just return
		if (index == -1) return;

		fCommands.removeElementAt(index);
		// The empty vector is dropped; addCommand and setDefaultCommand recreate it.
		if (fCommands.size() == 0)
			fCommands = null; // save some space
		syncCommandsWithPeer();
	}

	/**
	 * Associates an <code>ItemCommandListener</code> with this item.
	 * 
	 * @param listener the listener for command events associated with this item,
	 * or null if there isn't one.
	 */
	public void setItemCommandListener(ItemCommandListener listener) {
		checkForAlert(MidpMsg.getString("Item.setItemCommandListener.Alert")); //$NON-NLS-1$
		
		fCommandListener = listener;
	}

	/**
	 * Sets the layout directives for this item.
	 * 
	 * @param layout an <code>int</code> value containing the layout
	 * directives
	 * @throws IllegalArgumentException if an unknown bit is set
	 */
	public void setLayout(int layout) {
		checkForAlert(MidpMsg.getString("Item.setLayout.Alert")); //$NON-NLS-1$

		// Any bit outside the mask throws; for example, 64 is rejected.
		if ((layout & ~ALL_LAYOUT_DIRECTIVES) != 0)
			throw new IllegalArgumentException(MidpMsg.getString("Item.setLayout.LayoutFlags")); //$NON-NLS-1$
				
		fLayout = layout;
		forceLayout();
	}

	/**
	 * Sets the preferred dimensions for an item. A value of -1 means no
	 * preference.
	 * 
	 * @param width width in pixels
	 * @param height height in pixels
	 * @throws IllegalArgumentException if width or height is less than -1
	 * @see #getPreferredHeight()
	 * @see #getPreferredWidth()
	 */
	public void setPreferredSize(int width, int height) {
		checkForAlert(MidpMsg.getString("Item.setPreferredSize.Alert")); //$NON-NLS-1$
		
		if (width < -1 || height < -1)
			throw new IllegalArgumentException(MidpMsg.getString("Item.setPreferredSize.WidthHeight")); //$NON-NLS-1$

		// Equal values skip the relayout.
		if (fPreferredHeight != height || fPreferredWidth != width) {
			fPreferredHeight = height;
			fPreferredWidth = width;
			Util.bodyUnimplemented();
			forceLayout();
		}
	}


	/**
	 * Notifies the system that the internal state of the item
	 * has changed.  This is only valid for <code>Items</code> that
	 * are on a <code>Form</code>. The <code>itemStateChanged()</code> method
	 * of the form's <code>ItemStateListener</code> is called with the item that
	 * has changed.
	 */
	public void notifyStateChanged() {
		if (fScreen == null || fScreen.getDisplayableType() != Displayable.TYPE_FORM)
			throw new IllegalStateException(MidpMsg.getString("Item.notifyStateChanged.FormItems")); //$NON-NLS-1$

		// capture source item
		final Item item = this;

		// run in UI thread
		Runnable r = new Runnable() {
			// Runs on the UI thread, not on the caller's thread.
			public void run() {
				((Form) fScreen).callItemStateChanged(item);
			}
		};
		
		// get display and at least trigger serial runnable queuing
		if (((Form) fScreen).fPeer != null)
			((Form) fScreen).fPeer.fShell.getDisplay().callSerially(r);
		else
			AppManager.postSerialRunnable(r);
	}

	/**
	 * Sets the default command for an item. The default command is kept first
	 * in the command list; a previous default command is re-inserted by priority.
	 * Setting the default command to <code>null</code> clears it from being 
	 * the default.
	 * 
	 * @param command The new default command. If <code>command</code> is 
	 * <code>null</code>, the default command will be cleared.
	 */
	public void setDefaultCommand(Command command) {
		checkForAlert(MidpMsg.getString("Item.setDefaultCommand.Alert")); //$NON-NLS-1$
		// Also covers null replacing null.
		if (fDefaultCommand == command) return; // don't do anything

		Command oldDefault = fDefaultCommand;
		fDefaultCommand = command;
		// Passing null only clears the field; the command stays in the list where it was.
		if (fDefaultCommand != null) {
			// put it in fCommands
			if (fCommands == null)
				fCommands = new Vector();
			// put it first
			if (fCommands.contains(command)) // first remove it if present
				fCommands.removeElement(command);
			// The default command is kept at index 0.
			fCommands.insertElementAt(command, 0);
			// replace the old one
			if (oldDefault != null) {
				// The old default sat at index 0 and is now at 1; it is taken out and reinserted
				// by priority.
				fCommands.removeElementAt(1);
				insertCommandSorted(oldDefault);
			}
			syncCommandsWithPeer();
		}
	}
	
	/**
	 * Inserts after every command of equal or lower priority value, so equal priorities keep their
	 * add order. Priorities 1, 2, 2, 5 take a new 2 before the 5. The default command at the head
	 * is skipped.
	 */
	private void insertCommandSorted(final Command command) {
		int pos = 0;
		// find spot to insert at
		while (pos < fCommands.size()) {
			Command tempCommand = (Command) fCommands.elementAt(pos);
			// skip over default command
			if (tempCommand == fDefaultCommand) {
				pos++;
				continue;
			}
			if (tempCommand.getPriority() > command.getPriority()) 
				break;
			pos++;
		}
		fCommands.insertElementAt(command, pos);
	}
	
	private void syncCommandsWithPeer() {
		if (fScreen != null && fScreen.fPeer != null)
			fScreen.fPeer.fShell.updateCommands();
	}

	abstract int getType();

	/**
	 * @return the Screen this Item is added to, or null
	 */
	Screen getScreen() {
		return fScreen;
	}
	
	/**
	 * Set the Screen in which this item lives
	 * @param screen the containing Screen
	 */
	void setScreen(Screen screen) {
		fScreen = screen;
	}
		
	/**
	 * Items on an Alert reject changes.
	 */
	void checkForAlert(String errorMessage) {
		if (fScreen != null && fScreen.getDisplayableType() == Displayable.TYPE_ALERT)
			throw new IllegalStateException(errorMessage);
	}
	
	/** Get the left/right part of the layout word */
	int getHAlignment() {
		// 0 default, 1 left, 2 right, 3 center.
		return fLayout & 0x3;
	}
	
	void fireCommand(Command c) {
		// send notification
		if (fCommandListener != null)
			fCommandListener.commandAction(c, this);
	}
	
	/** Throws IllegalArgumentException if the appearance mode passed is illegal */
	void checkAppearanceMode(int mode) {
		switch (mode) {
			case PLAIN :
			case HYPERLINK :
			case BUTTON :
				return;
			default :
				throw new IllegalArgumentException(MidpMsg.getString("Item.checkAppearanceMode.invalid_mode", mode)); //$NON-NLS-1$
		}
	}
	
	boolean wantsNewlineBefore() {
		if ((fLayout & LAYOUT_NEWLINE_BEFORE) != 0) return true; else return false;
	}

	boolean wantsNewlineAfter() {
		if ((fLayout & LAYOUT_NEWLINE_AFTER) != 0) return true; else return false;
	}
}
