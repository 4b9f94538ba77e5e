package javax.microedition.lcdui;

import com.ibm.ive.midp.MidpMsg;

import java.util.Vector;

/**
 * A <code>Form</code> is a <code>Screen</code> containing an
 * arbitrary mixture of items: images, read-only strings, editable fields,
 * gauges, choice groups, and custom items.
 */
public class Form extends Screen
{
	/** ItemStateListener registered with the Form. */
	private ItemStateListener fItemListener;
	
	/**
	 * Stores all items in the Form; index maps back to items.
	 */
	Vector fItems;
	
	/**
	 * Messages shared by append, insert and set, for a null item and for an item already owned by
	 * a screen.
	 */
	private static final String
	    ERROR_ITEM_ALREADY_USED = MidpMsg.getString("Form.Used.Item"),	// $NON-NLS$
	    ERROR_NULL_ITEM = MidpMsg.getString("Form.Null.Item");			// $NON-NLS$
	    
	/** The current selected item. */
	Item fCurrentItem;

    /** Pseudo command type used for the item-specific menu. */
    private static final int ITEM_COMMAND = 1001;
	    
	/**
	 * Creates a form with the given title.
	 * The title may be <code>null</code>.
	 *
	 * @param formTitle the title of the form
	 */
	public Form(String formTitle)
	{
		this(formTitle, null);
	}
	
	/**
	 * Creates a form with the given title string and the given set of items.
	 * The title or the set of items may be <code>null</code>. 
	 * <code>null</code> is equivalent to an empty array.
	 *
	 * @param formTitle 	the title of the form
	 * @param initItems 	the initially created items for the form
	 * @exception  NullPointerException 	if <code>initItems</code> contains 
	 * 				a <code>null</code> element
	 * @exception  IllegalStateException 	if an item object is added to 
	 * 				more than one container
	 */
	public Form(String formTitle, Item[] initItems)
	{
		super(formTitle);
		
		if (initItems != null)
		{
			// A null array leaves fItems null, which every method here treats as an empty form.
			fItems = new Vector(initItems.length);


			for (int i = 0; i < initItems.length; ++i)
			{
				Item currentItem = initItems[i];
				if (currentItem == null)
				{
					fItems = new Vector();
					throw new NullPointerException();

				}
				// An item owned by any screen, this form included, is rejected.
				if (currentItem.getScreen() != null)
				{
					throw new IllegalStateException();
				}
				// Create the item on the Java side.
				// Doing this assigns the item to the form.
				currentItem.setScreen(this);

				fItems.addElement(currentItem);
			}
		}
		
	}
	
	/**
	 * Appends the specified image to the end of the <code>Form</code>. The
	 * image may not be <code>null</code>.
	 *
	 * @param img the image to be appended
	 * @return the assigned index of the appended image
	 * @exception NullPointerException 	if <code>img</code> is <code>null</code>
	 */
	public int append(Image img)
	{
		if (img == null)
		{
			throw new NullPointerException(
				MidpMsg.getString("Form.append.NullImage"));	// $NON-NLS$

		}
		// Wrapped in an ImageItem with no label and default layout, then appended like any other
		// item.
		return append(new ImageItem(null, img, Item.LAYOUT_DEFAULT, null));
	}
	
	/**
	 * Appends the specified <code>Item</code> to the end of the <code>Form</code>.
	 * The item may not be <code>null</code>.
	 *
	 * @param item the item to be appended
	 * @return the assigned index of the appended item
	 * @exception NullPointerException 	if <code>item</code> is <code>null</code>
	 * @exception IllegalStateException 	if the item is already owned by
	 * some container
	 */
	public int append(Item item)
	{
		if (item == null)
		{
			throw new NullPointerException(ERROR_NULL_ITEM);
		}
		// Ownership is checked before anything changes, so a rejected item leaves the form
		// untouched.
		if (item.getScreen() != null)
		{
			throw new IllegalStateException(ERROR_ITEM_ALREADY_USED);
		}
		
		// Assign the Item to the Form.
		item.setScreen(this);
		
		// fItems is created lazily. It is null for a form that never had items, and again after
		// deleteAll.
		if (fItems == null)
		{
			fItems = new Vector();

		}
		fItems.addElement(item);
		
		// The Java-side vector is updated before the peer, so the peer sees the item at its final
		// index.
		if (fFormPeer != null)
		{
			fFormPeer.append(item);
		}		
		
		// The new item's index, for example 0 for the first item.
		return fItems.size() - 1;
	}
	
	/**
	 * Appends the specified <code>String</code> to the end of the
	 * <code>Form</code>. The string may not be <code>null</code>.
	 *
	 * @param str the <code>String</code> to be appended
	 * @return the assigned index of the appended string
	 * @exception NullPointerException	if <code>str</code> is <code>null</code>
	 */
	public int append(String str)
	{
		if (str == null)
		{
			throw new NullPointerException(
				MidpMsg.getString("Form.append.NullString"));	// $NON-NLS$

		}

		// Wrapped in a StringItem with no label.
		return append(new StringItem(null, str));
	}
	
	/**
	 * Deletes the <code>item</code> specified.
	 *
	 * @param itemNum the number of the item obtained from the return value from a
	 * 			previous call to <code>append</code> or <code>insert</code>
	 * @exception IndexOutOfBoundsException 	if <code>item</code> is invalid
	 * @see #append(Item)
	 * @see #append(Image)
	 * @see #append(String)
	 * @see #insert(int, Item)
	 */
	public void delete(int itemNum)
	{
		if (fItems == null)
		{
			// Bad access.
			throw new IndexOutOfBoundsException();

		}

		// An out-of-range index makes Vector.elementAt throw ArrayIndexOutOfBoundsException, a
		// subclass of IndexOutOfBoundsException. The item is read before removal so the peer gets
		// both its old index and the item.
		Item anItem = (Item)fItems.elementAt(itemNum);
		fItems.removeElementAt(itemNum);

		// A deleted item must not remain the current item.
		if (anItem == fCurrentItem)
		{
			// Save lookup time for the common case.
			fCurrentItem = null;
		}
		
		// Remove on the Java side.
		anItem.setScreen(null);
		
		if (fFormPeer != null)
		{
			fFormPeer.delete(itemNum, anItem);

		}
	}
	
	/**
	 * Gets the item at <code>itemNum</code>.
	 *
	 * @param itemNum the number of the item obtained from the return value from a
	 * 			previous call to <code>append</code> or <code>insert</code>
	 * @return the item at <code>itemNum</code>.
	 * @exception IndexOutOfBoundsException 	if <code>item</code> is invalid
	 */
	public Item get(int itemNum)
	{
		if (fItems == null)
		{
			// Bad.
			throw new IndexOutOfBoundsException();

		}

		return (Item)fItems.elementAt(itemNum);
	}
	
	/**
	 * Deletes all the items in the <code>Form</code>.
	 */
	public void deleteAll()
	{
		if (fItems == null)
		{
			return;

		}

		// For old items, remove the assignment to the form.
		for (int i = 0; i < fItems.size(); ++i)
		{
			Item item = (Item)fItems.elementAt(i);
			item.setScreen(null);
		}

		fCurrentItem = null;

		// Dropping the vector returns the form to its never-filled state: size() reports 0 and the
		// next append creates a new vector.
		fItems = null;
		
		if (fFormPeer != null)
		{
			fFormPeer.deleteAll();
		}
	}
	
	/**
	 * Inserts the specified item into this form just before the item
	 * specified by <code>itemNum</code>.
	 * Items that lie at that index and below are shifted up by
	 * one position.  To insert at the end of the form, use a
	 * value equivalent to the number of items in the form (<code>size()</code>).
	 *
	 * @param itemNum the position should the inserted item appear before
	 * @param item    the item to be inserted
	 * @exception NullPointerException 	if <code>item</code> is <code>null</code>.
	 * @exception IndexOutOfBoundsException 	if <code>itemNum</code> is invalid.
	 * @exception IllegalStateException 	if the item is already used in a form
	 */
	public void insert(int itemNum, Item item)
	{
		if (item == null)
		{
			throw new NullPointerException(ERROR_NULL_ITEM);
		}
		if (item.getScreen() != null)
		{
			throw new IllegalStateException(ERROR_ITEM_ALREADY_USED);
		}
		
		// Inserting at size() is treated as append, which also creates fItems for an empty form.
		if (itemNum == size())
		{
			// Append to the end of the form.
			append(item);

			return;
		}
		
		if (fItems == null)
		{
			// Bad access.
			throw new IndexOutOfBoundsException();

		}

		// Add on the Java side; a bad index throws before the item is owned.
		fItems.insertElementAt(item, itemNum);
		item.setScreen(this);
		
		if (fFormPeer != null)
		{
			fFormPeer.insert(itemNum, item);

		}
	}
	
	/**
	 * Sets the specified item on this form in place of the item
	 * specified by <code>itemNum</code>.  The previously occurring item
	 * is removed from the form.
	 *
	 * @param itemNum 	the position to place the new item
	 * @param item 		the item to be placed
	 * @exception NullPointerException	 	if <code>item</code> is <code>null</code>
	 * @exception IndexOutOfBoundsException 	if <code>itemNum</code> is invalid
	 * @exception IllegalStateException 	if the item is already used in a form
	 */
	public void set(int itemNum, Item item)
	{
		if (item == null)
		{
			throw new NullPointerException(ERROR_NULL_ITEM);
		}
		if (item.getScreen() != null)
		{
			throw new IllegalStateException(ERROR_ITEM_ALREADY_USED);
		}
		
		if (fItems == null)
		{
			// Bad access.
			throw new IndexOutOfBoundsException();

		}

		// Remove from the Java side.
		Item oldItem = (Item)fItems.elementAt(itemNum);
		// A replaced current item is cleared so the selection is looked up again.
		if (oldItem == fCurrentItem)
		{
			// Set for refetching.
			fCurrentItem = null;
		}
		// Skip if the item is the same.
		if (oldItem == item)
		{
			return;

		}
		oldItem.setScreen(null);
		
		// Add to the Java side.
		item.setScreen(this);

		fItems.setElementAt(item, itemNum);
		if (fFormPeer != null)
		{
			fFormPeer.set(itemNum, item, oldItem);

		}
	}
	
	/**
	 * Sets an <code>ItemStateListener</code> for the <code>Form</code>, replacing
	 * any previous <code>ItemStateListener</code> object. A <code>null</code>
	 * reference is allowed and has the effect of removing any existing listener.
	 *
	 * @param listener the <code>ItemStateListener</code> for the Form, or <code>null</code>.
	 */
	public void setItemStateListener(ItemStateListener listener)
	{
		fItemListener = listener;
	}
	
	/**
	 * Returns the number of items in the <code>Form</code>.
	 *
	 * @return the number of items in the Form
	 */
	public int size()
	{
		if (fItems == null)
		{
			return 0;

		}
		return fItems.size();
	}
	/**
	 * Called by the user or item to change the state of the items.
	 */
	void callItemStateChanged(Item item)
	{
		if (fItemListener != null)
		{
			fItemListener.itemStateChanged(item);

		}
	}
	
	/**
	 *	Sets the focus to the particular item.
	 */	
	void setCurrentItem(Item item)
	{
		fCurrentItem = item;
		
		// Without a peer only the field is recorded; with one, the peer brings the item into view.
		if (fPeer != null)
		{
			((FormPeer)fPeer).scrollSelectedItemIntoView();

		}
	}
	
	/**
	 * Indicate this Screen-based Displayable class.
	 */
	int getDisplayableType()
	{
		return TYPE_FORM;
	}
	
	
	/**
	 * Provide Form-specific command strategy to separate out the
	 * Item UI option.
	 */
	Object[][] getCommandStrategy()
	{
		// Form adds a third row for item commands, which moves HELP to row 3. Row 2 must match the
		// menu index checked in commandPressed and the ITEM_COMMAND check in getSortedCommands.
		Object[][] cmdSets = {
			// EXIT and BACK are in the navigation bar.
			{ MidpMsg.getString("Form.GoCommand"), new int[] {
				Command.BACK, Command.STOP, Command.EXIT } },
				// Commands of type OK, CANCEL, SCREEN and ITEM.
			{ MidpMsg.getString("Form.ActionsCommand"), new int [] {
				Command.OK, Command.CANCEL, Command.SCREEN, Command.ITEM } },
			{ MidpMsg.getString("Form.ItemCommand"), new int[] {
				ITEM_COMMAND } },
				// Only commands of type HELP are of interest.
			{ MidpMsg.getString("Form.HelpCommand"), new int [] {
				Command.HELP } }
		};
		
		return cmdSets;

	}
	
	/**
	 * Notify the selected item about the user's selection.  This
	 * does not use the command listener for the form.
	 */
	void commandPressed(Command commandPressed, int menuIndex)
	{
		// Row 2 is the item menu. Its commands go to the selected item's fireCommand and never to
		// the form's command listener; with no selected item the command is dropped.
		if (menuIndex == 2)
		{
			// Have the underlying items receive the command on a path
			// independent from the user.
			Item item = ((FormPeer)fPeer).getSelectedItem();
			if (item != null)
			{
				item.fireCommand(commandPressed);

			}
		}
		else
		{
			super.commandPressed(commandPressed, menuIndex);

		}
	}
	
	/**
	 * Overriden to support item-based commands.
	 */
	Vector getSortedCommands(Vector allCommands, int[] commandTypes)
	{
		// Only a lookup for exactly the ITEM_COMMAND pseudo type is redirected. It returns the
		// selected item's own command vector, unsorted and uncopied, or an empty vector when there
		// is no peer, no selection or no commands.
		if (commandTypes.length == 1 && commandTypes[0] == ITEM_COMMAND)
		{
			Vector portableCommands = new Vector();
			Item item = fPeer == null ? null
				: ((FormPeer)fPeer).getSelectedItem();
			if (item == null || item.fCommands == null)
			{
				return portableCommands;
			}
			// "Sort" isn't necessary.
			return item.fCommands;
		}
		else
		{
			return super.getSortedCommands(allCommands, commandTypes);
		}

	}
}
