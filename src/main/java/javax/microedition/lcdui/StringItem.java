package javax.microedition.lcdui;

/**
 * An immutable string for displaying on forms.
 * This item is a combination of two strings: a label 
 * and a content part. The application can specify font
 * and appearance mode for each StringItem individually.
 */
public class StringItem extends Item
{
	/**
	 * The current content of the StringItem.
	 */
	String fText;
	
	/**
	 * Defines how the string is treated
	 */
	int fAppearanceMode;
	
    /**
	 * Current font (null uses the default font)
	 */
	Font fFont;
	
    /**
	 * Reference to peer in case of allocation
	 */
	StringItemPeer fPeer;	
			
	/**
	 * Creates a new StringItem object with the given label and text contents.
	 * The created StringItem will have PLAIN appearance mode.
	 */
    public StringItem(String label, String content)
    {
    	// Items created with this constructor use PLAIN appearance.
    	this(label, content, PLAIN);
    }
	
	/**
	 * Creates a new StringItem object with the given label, contents,
	 * and appearance mode.
	 * 
	 * @param label item label
	 * @param content content text
     * @param appearance appearance mode for the string content
	 */
	public StringItem(String label, String content, int appearance)
	{
		super(label);
		// The mode is checked before any field is set.
		checkAppearanceMode(appearance);
		fText = content;
		fAppearanceMode = appearance;
	}
	
	/**
	 * Gets the text contents of the StringItem.
	 * 
	 * @return the text contents of the StringItem
	 */
	public String getText()
	{
		return fText;
	}
	
	/**
	 * Sets the text contents of the StringItem.
	 * 
	 * @param content the new text contents of the StringItem
	 */
    public void setText(String content)
    {
    	// No work if nothing changes.
    	if (((fText == null) && (content == null)) || ((fText != null) && (fText.equals(content))))
    		return;

    	fText = content;
    	
		// Update peer.
    	if (fPeer != null)
    		fPeer.setText(content);
    }

    /**
	 * Returns the appearance mode of the StringItem.
	 * 
	 * @return the appearance mode of the StringItem
	 */
	public int getAppearanceMode()
	{
		return fAppearanceMode;
	}
	
	/**
	 * Returns the font being used to display the StringItem's contents.
	 * 
	 * @return Returns the font being used to display the StringItem's contents.
	 */
	public Font getFont()
	{
	    // If no font is specified, the static text font is returned.
        if (fFont == null)
			return Font.getFont(Font.FONT_STATIC_TEXT);

		// fFont stays null when unset, so setFont(null) restores the static-text default.
		return fFont;
	}

	/**
	 * Set the Font used to display the StringItem's contents.
	 * 
 	 * @param font desired font
	 */
	public void setFont(Font font)
	{
		// No work for same value.
		if (fFont == font)
			return;

		fFont = font;

		// Update peer.
		if (fPeer != null)
			fPeer.setFont(font);
	}	

	/*
	 * @see javax.microedition.lcdui.Item#getType()
	 */
	int getType()
	{
		return TYPE_STRING;
	}

	/*
	 * @see javax.microedition.lcdui.Item#getHAlignment()
	 */
	int getHAlignment()
	{
		// Without LAYOUT_2 the alignment bits are ignored and the item is left aligned.
		if ((fLayout & LAYOUT_2) != 0)
			return super.getHAlignment();
		
		return LAYOUT_LEFT;
	}	
}
