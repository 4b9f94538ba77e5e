/*
 * A screen that edits text. Every text call is passed straight to one TextImpl, which holds the
 * contents, maximum size and constraints and checks each change against them.
 */
package javax.microedition.lcdui;

/** A screen for displaying and editing text. */
public class TextBox extends Screen {
	TextImpl fText;

	/**
	 * Creates this object with the specified title, initial contents, maximum
	 * size in characters, and constraints.
	 */
	public TextBox(String title, String text, int maxSize, int constraints) {
		super(title);
		// TextImpl turns null text into empty, rejects maxSize <= 0 with IllegalArgumentException,
		// and rejects text that breaks the constraints.
		fText = new TextImpl(text, maxSize, constraints);
	}

	public void delete(int offset, int length) {
		fText.delete(offset, length);
	}

	public int getCaretPosition() {
		return fText.getCaretPosition();
	}

	public int getChars(char[] chars) {
		return fText.getChars(chars);
	}

	public int getConstraints() {
		return fText.getConstraints();
	}

	public int getMaxSize() {
		return fText.getMaxSize();
	}

	public String getString() {
		return fText.getString();
	}

	public void insert(char[] chars, int offset, int length, int position) {
		fText.insert(chars, offset, length, position);
	}

	public void insert(String text, int position) {
		fText.insert(text, position);
	}

	public void setChars(char[] chars, int offset, int length) {
		fText.setChars(chars, offset, length);
	}

	public void setConstraints(int constraints) {
		fText.setConstraints(constraints);
	}

	public void setInitialInputMode(String characterSubset) {
		fText.setInitialInputMode(characterSubset);
	}

	/**
	 * Contents longer than the new size are cut to fit; the size given is returned.
	 */
	public int setMaxSize(int size) {
		return fText.setMaxSize(size);
	}

	public void setString(String aString) {
		fText.setString(aString);
	}

	public int size() {
		return fText.size();
	}
	int getDisplayableType() {
		return TYPE_TEXTBOX;
	}

}
