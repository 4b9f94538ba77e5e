package javax.microedition.lcdui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.Util;

/**
 * Every content change goes through setString, which enforces the max size and the constraints and
 * pushes the text to the peer if one is attached.
 */
class TextImpl {

	private static final int STATE_START = 0;
	private static final int STATE_AFTER_MINUS = 1;
	private static final int STATE_FRACTION = 2;
	private static final int STATE_NUMBER = 3;
	private String fContents;
	private int fMaxSize;
	private int fConstraints;
	TextPeer fPeer;
	private static final int ALL_CONTRAINTS =
		TextField.CONSTRAINT_MASK
			| TextField.PASSWORD
			| TextField.INITIAL_CAPS_SENTENCE
			| TextField.INITIAL_CAPS_WORD
			| TextField.NON_PREDICTIVE
			| TextField.SENSITIVE
			| TextField.UNEDITABLE;

	public TextImpl(String contents, int maxSize, int constraints) {
		if (contents == null) {
			contents = "";
		}
		if (maxSize <= 0) {
			throw new IllegalArgumentException(
				MidpMsg.getString("TextImpl.constructor.MaxSize"));
		}
		fMaxSize = maxSize;
		// Must run before setString. setConstraints returns early while fContents is null, and
		// setString needs fConstraints to validate. Initial text that breaks the constraints
		// throws here rather than being cleared.
		setConstraints(constraints);
		setString(contents);
	}

	/**
	 * Delete characters from the TextImpl
	 * @param offset The beginning position to delete.
	 * @param length The length of the data to delete.
	 */
	public void delete(int offset, int length) {
		// Negative values are left to StringBuffer.delete, which also throws
		// StringIndexOutOfBoundsException.
		if (offset + length > size()) {
			throw new StringIndexOutOfBoundsException();
		}
		StringBuffer buffer = new StringBuffer(fContents);
		buffer.delete(offset, offset + length);
		setString(buffer.toString());
	}

	/**
	 * Obtain caret position
	 * @return caret position
	 */
	public int getCaretPosition() {
		// Without a peer the caret is always reported at 0.
		if (fPeer != null) {
			return fPeer.getCaretPosition();
		}
		return 0;
	}

	/**
	 * Copy the characters from the object into the character array.
	 * @param chars The character array to fill in
	 * @return The number of characters copied into chars.
	 */
	public int getChars(char[] chars) {
		if (chars == null) {
			throw new NullPointerException();
		}
		// The array must hold all the contents; elements past them are left untouched.
		if (chars.length < fContents.length()) {
			throw new ArrayIndexOutOfBoundsException();
		}
		fContents.getChars(0, fContents.length(), chars, 0);
		return fContents.length();
	}

	/**
	 * Obtain the current constraint setting.
	 * @return the current constraint setting.
	 */
	public int getConstraints() {
		return fConstraints;
	}

	/**
	 * @return the maximum size setting
	 */
	public int getMaxSize() {
		return fMaxSize;
	}

	/**
	 * @return this entire contents as a String.
	 */
	public String getString() {
		return fContents;
	}

	/**
	 * Insert a subrange of characters into the TextImpl.
	 * @param chars The source of the character data to be inputted.
	 * @param offset The start of the data in chars to be inputted.
	 * @param length The number of characters to be inputted.
	 * @param position The position in the TextImpl where the data is to be inserted.
	 */
	public void insert(char[] chars, int offset, int length, int position) {
		if (chars == null) {
			throw new NullPointerException();
		}
		try {
			// A bad offset or length refers to the array, so its exception is rethrown as an array
			// index error.
			String value = String.valueOf(chars, offset, length);
			insert(value, position);
		} catch (StringIndexOutOfBoundsException exp1) {
			throw new ArrayIndexOutOfBoundsException(exp1.getMessage());
		}
	}

	/**
	 * Insert a String into the item's text contents at the given position.
	 * @param text The String
	 * @param position The position at which to insert characters in the string.
	 */
	public void insert(String text, int position) {
		if (text == null) {
			throw new NullPointerException();
		}
		// A position past the end appends, and a negative position inserts at 0. For example,
		// "abc" with position 10 becomes "abc" followed by the text.
		if (position >= fContents.length()) {
			setString(new StringBuffer(fContents).append(text).toString());
			return;
		}
		if (position < 0) {
			position = 0;
		}
		StringBuffer buffer = new StringBuffer(fContents);
		buffer.insert(position, text);
		setString(buffer.toString());
	}

	/**
	 * sets the contents of the TextImpl to the specified characters
	 * @param chars The data to be set.
	 * @param offset The first character of data to be used.
	 * @param length The number of characters of data to be used.
	 */
	public void setChars(char[] chars, int offset, int length) {
		if (chars == null) {
			// A null array clears the contents.
			setString(null);
		} else {
			try {
				String newString = String.valueOf(chars, offset, length);
				setString(newString);
			} catch (StringIndexOutOfBoundsException exp1) {
				throw new ArrayIndexOutOfBoundsException(exp1.getMessage());
			}
		}
	}

	/**
	 * Sets the constraints setting
	 * @param constraints
	 */
	public void setConstraints(int constraints) {
		// The low 16 bits must be one of the six modes, and no bits outside the known flags may be
		// set.
		switch (constraints & TextField.CONSTRAINT_MASK) {
			case TextField.ANY:
			case TextField.EMAILADDR:
			case TextField.NUMERIC:
			case TextField.PHONENUMBER:
			case TextField.URL:
			case TextField.DECIMAL:
				break;
			default :
				throw new IllegalArgumentException();
		}
		if ((constraints & (~ALL_CONTRAINTS)) != 0) {
			throw new IllegalArgumentException();
		}

		fConstraints = constraints;
		// During construction there are no contents to recheck yet.
		if (fContents == null)
			return;

		// Test the constraint
		try {
			// Existing text that breaks the new constraints is cleared instead of causing a throw.
			checkConstraints(fContents);
			if (fPeer != null) {
				fPeer.setConstraints(fConstraints);
			}
		} catch (IllegalArgumentException e) {
			// clear the string; the control takes the new constraints all the same
			setString("");
			if (fPeer != null) {
				fPeer.setConstraints(fConstraints);
			}
		}

	}

	/**
	 * Sets the initial input mode
	 * @param characterSubset
	 */
	public void setInitialInputMode(String characterSubset) {
		Util.bodyUnimplemented();
	}

	/**
	 * Set the max size of the text. If the current contents are longer,
	 * they are truncated to the new size.
	 * @param size
	 * @return the maximum size
	 */
	public int setMaxSize(int size) {
		if (size <= 0) {
			throw new IllegalArgumentException();
		}
		// truncate contents that no longer fit
		if (size < fContents.length()) {
			String test = fContents.substring(0, size);
			setString(test);
			fMaxSize = size;
		}
		fMaxSize = size;
		if (fPeer != null) {
			fPeer.setMaxSize(size);
		}
		return size; 
	}

	/**
	 * replace the current contents with the contents of text.
	 * @param text
	 */
	public void setString(String text) {
		if (text == null) {
			text = "";
		}
		// Throws before anything changes, so the old contents remain.
		if (text.length() > fMaxSize) {
			throw new IllegalArgumentException(
				MidpMsg.getString("TextImpl.setString.Length"));
		}
		checkConstraints(text);
		fContents = new String(text);
		if (fPeer != null) {
			fPeer.setText(fContents);
		}
	}

	/**
	 * @return the number of characters currently in the field.
	 */
	public int size() {
		return fContents.length();
	}

	private void checkConstraints(String text) {
		// Empty text passes every constraint.
		if (text.equals("")) {
			return;
		}
		switch (fConstraints & TextField.CONSTRAINT_MASK) {
			case TextField.NUMERIC :
				checkNumeric(text);
				break;
			case TextField.PHONENUMBER :
				checkPhoneNumber(text);
				break;
			case TextField.DECIMAL :
				checkDecimal(text);
				break;
			default :
				break;
		}
	}

	/**
	 * Accepts an optional leading minus, digits, one optional point, then digits, with at least
	 * one digit overall. "-.5" and "3." pass; ".", "-" and "1.2.3" fail.
	 */
	private void checkDecimal(String text) {
		int state = STATE_START;
		boolean hadWholePart = false;
		boolean hadFractionPart = false;
		// [-] [WholePart] [.] [FractionPart]
		// WholePart: number
		// FractionPart: number 

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (state) {
				case STATE_START :
					if (c == '-') {
						state = STATE_AFTER_MINUS;
						break;
					}
					// ... and drop through if it's not a minus sign.
				case STATE_AFTER_MINUS :
				case STATE_NUMBER :
					if (c == '.') {
						state = STATE_FRACTION;
						break;
					}
					if (!Character.isDigit(c)) {
						throw new IllegalArgumentException();
					}
					state = STATE_NUMBER;
					hadWholePart = true;
					break;
				case STATE_FRACTION :
					if (!Character.isDigit(c)) {
						throw new IllegalArgumentException();
					}
					hadFractionPart = true;
					break;
			}
		}
		if (hadFractionPart || hadWholePart) {
			return;
		}
		throw new IllegalArgumentException();
	}

	private void checkNumeric(String text) {
		try {
			// Must parse as an int, so values outside the int range are rejected even if they are
			// all digits.
			Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException();
		}
	}
	private void checkPhoneNumber(String text) {
		// Digits only; '+', spaces and dashes are rejected.
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				throw new IllegalArgumentException(
					MidpMsg.getString("TextImpl.checkPhoneNumber.DigitChars"));
			}
		}
	}
	/**
	 * Replaces the range from start up to end with text. If the check fails, the contents are left
	 * unchanged.
	 */
	void replace(int start, int end, String text) {
		StringBuffer buffer = new StringBuffer(fContents);
		buffer.delete(start, end);
		buffer.insert(start, text);
		String newString = buffer.toString();
		checkConstraints(newString);
		setString(newString);
	}
}
