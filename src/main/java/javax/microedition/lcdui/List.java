package javax.microedition.lcdui;

/**
 * The <code> List </code> class corresponds to a choice of items.
 */
public class List extends Screen implements Choice {

	/**
	 * The single SELECT_COMMAND object, used for implicit list commands.
	 *
	 * This command is used whenever the implementation must invoke the "select" command
	 * but the application has not named a particular command to use.
	 * Unlike most command instances (which are unique), SELECT_COMMAND is static and global.
	 * To set the preferred command for an implicit List, use
	 * <code>setSelectCommand()</code>.
	 */
	public static final Command SELECT_COMMAND = new Command("", Command.SCREEN, 0);

	ChoiceImpl fChoice;
	/**
	 * Starts as the shared SELECT_COMMAND. It may also be null, in which case fireSelectCommand
	 * sends nothing.
	 */
	private Command fSelectCommand = SELECT_COMMAND;

	/**
	 * Creates a new, empty <code> List </code>, specifying its title and the nature of its operation.
	 * The list type cannot be changed after the object has been created.
	 * @param title the title for the Screen
	 * @param listType one of <code> IMPLICIT </code>, <code> EXCLUSIVE </code>, or <code> MULTIPLE </code>
	 * @exception IllegalArgumentException if <code> listType </code> is not one of the three defined valid values
	 */
public List(String title, int listType) {
	super(title);

	// The type is checked before the ChoiceImpl is created, so an invalid type never leaves a List
	// with a choice model.
	if (listType != IMPLICIT && listType != EXCLUSIVE && listType != MULTIPLE) {
		throw new IllegalArgumentException();
	}

	fChoice = new ChoiceImpl(listType);
}

/**
 * Creates a new <code> List </code>, specifying its title, the nature of its operation,
 * and an initial set of elements. Each <code> Image </code> may be <code> null </code>.
 * The initial contents of the <code> List </code>, if any, are specified
 * by setting the parameters <code> strings </code> and
 * <code> images </code>.
 * @param title the title for the Screen
 * @param type one of <code> IMPLICIT </code>, <code> EXCLUSIVE </code>, or <code> MULTIPLE </code>
 * @param strings an array of Strings, or <code> null </code>
 * @param images an array of Images, or  <code> null </code>
 * @exception IllegalArgumentException if type is not one of the three defined valid values
 */
public List(String title, int type, String[] strings, Image[] images) {
	this(title, type);
	// Runs after the type check in the other constructor, so contents are only set on a valid
	// list.
	fChoice.setContents(strings, images);
}

/**
 * Adds the specified element to the end of this <code> List </code>,
 * with the specified string and image.
 * The <code> imageIn </code>  parameter may be null.
 *
 * @param string the string part of the element to be added
 * @param imageIn the image part of the element to be added, or null to indicate no image
 * @return the assigned index of the element
 */
public int append(String string, Image imageIn) {
	return fChoice.append(string, imageIn);
}

/**
 * Removes the element at the specified position from this
 * <code> List </code>.
 *
 * @param index the index of the element to be removed
 */
public void delete(int index) {	fChoice.delete(index); }


/**
 * Deletes all elements from this <code> List </code>.
 */
public void deleteAll() { fChoice.deleteAll(); }

/**
 * Gets the fit policy for this <code> List </code>.
 * @return the current fit policy
 */
public int getFitPolicy() { return fChoice.getFitPolicy(); }

/**
 * Gets the font that will be used for rendering the specified element.
 * @param index the index of element queried
 * @return the font used for text in this element
 */
public Font getFont(int index) { return fChoice.getFont(index); }

/**
 * Gets the image part of the element referenced by <code> elementIndex </code>.
 *
 * @param elementIndex the index of the element
 * @return the image of the requested element
 */
public Image getImage(int elementIndex) { return fChoice.getImage(elementIndex);	}

/**
 * Gets a boolean array representing the state of the elements
 * of this <code> List </code>.
 * @param selectedElementsToQuery the array into which the selections should be placed
 * @return the number of array elements that are set to true
 */
public int getSelectedFlags(boolean[] selectedElementsToQuery) {
	return fChoice.getSelectedFlags(selectedElementsToQuery);
}


/**
 * Returns the index number of the currently-selected element
 * of this list.
 *
 * @return index of the selected element, or -1 if no element is selected
 */
public int getSelectedIndex() { return fChoice.getSelectedIndex(); }

/**
 * Gets the string part of an element.
 *
 * @param index the index of the element
 * @return the string part of the element
 */
public String getString(int index) { return fChoice.getString(index); }

/**
 * Inserts an element into this <code> List </code>,
 * in the indicated location.
 *
 * @param index the index at which to insert the new element
 * @param stringPart the string part
 * @param imagePart the image part
 */
public void insert(int index, String stringPart, Image imagePart) { fChoice.insert(index, stringPart, imagePart); }

/**
 * Gets the selection state of an element.
*
 * @param index the index of the element in question
 * @return the selection state of the element
 */
public boolean isSelected(int index) { return fChoice.isSelected(index);	}

/**
 * Removing the current select command falls back to SELECT_COMMAND rather than leaving a removed
 * command to be fired.
 */
public void removeCommand(Command command) {
	if (command == fSelectCommand)
		fSelectCommand = SELECT_COMMAND;

	super.removeCommand(command);
}

/**
 * Sets an element's string and image,
 * replacing the existing contents of that element.
 * The <code> imageIn </code> parameter may be <code> null </code>.
 *
 * @param index the index of the element to be set
 * @param string the string part of the new element
 * @param imageIn the new image, or <code> null </code>
 * if no image is used
 */
public void set(int index, String string, Image imageIn) {	fChoice.set(index, string, imageIn); }

/**
 * Sets the fit policy for this <code> List </code> object.
 * @param policy the fit policy
 */
public void setFitPolicy(int policy) { fChoice.setFitPolicy(policy); }

/**
 * Sets the font to be used for drawing an individual element.
 * @param index the index of the element
 * @param font the desired font for the element
 */
public void setFont(int index, Font font) { fChoice.setFont(index, font); }

/**
 * Sets the "select" command to be used for an <code>IMPLICIT</code> <code>List</code>.
 * This is a no-op on <code>EXCLUSIVE</code> and <code>MULTIPLE</code> Lists.
 * @param command the command to be used as the select command, or null for none
 */
public void setSelectCommand(Command command) {
	// Only IMPLICIT lists keep a select command; other types leave fSelectCommand unchanged.
	if (fChoice.fType != IMPLICIT)
		return;

	// SELECT_COMMAND is never added to the screen's commands; any other non-null command is added
	// so it shows up. Null is stored as-is and disables the select action.
	if (command != null && command != SELECT_COMMAND)
		addCommand(command);

	fSelectCommand = command;
}


/**
 * Sets the selected state of all elements.
 * @param selectedArrayToSet the array used to specify the selections
 */
public void setSelectedFlags(boolean[] selectedArrayToSet) {fChoice.setSelectedFlags(selectedArrayToSet); }

/**
 * Sets the selection state of the specified element to that indicated by <code>selectedFlag</code>.
 * @param elementNum the index of the element in question
 * @param selectedFlag the desired selection status value
 */
public void setSelectedIndex(int elementNum, boolean selectedFlag) {	fChoice.setSelectedIndex(elementNum, selectedFlag); }

/**
 * Gets the number of elements
 * of this <code> List </code>.
 *
 * @return the number of elements in the <code> List </code>
 */
public int size() { return fChoice.size(); }

int getDisplayableType() { return TYPE_LIST; }

/**
 * Sent on item activation; does nothing when the select command was set to null.
 */
void fireSelectCommand() {
	if (fSelectCommand != null)
		sendCommand(fSelectCommand);
}

/**
 * The peer registers itself here and passes null on dispose, so fChoice.fPeer is null while no
 * native list exists.
 */
void setPeer(IChoicePeer peer) { fChoice.fPeer = peer; }

int getType() { return fChoice.fType; }


/**
 * Used by the peer to copy selection changes made in the native control back into the model.
 */
void updateSelectionIndex(int index) { fChoice.updateSelectionIndex(index); }

void updateSelectionList(int index, boolean select) { fChoice.updateSelectionList(index, select); }

}
