/*
 * Form item for editing text. It passes content calls to a TextImpl and sets its own layout rules,
 * which depend on the LAYOUT_2 flag.
 */
package javax.microedition.lcdui;

/** An editable text component to be placed into a Form. */
public class TextField extends Item {
	/**
	 * Values 0-5 are input kinds held in the low 16 bits (CONSTRAINT_MASK). The flags from 0x10000
	 * up are ORed on top, so NUMERIC | PASSWORD is 0x10002, whose masked kind is 2. TextImpl
	 * rejects any other bits.
	 */
	public static final int ANY = 0;
	public static final int EMAILADDR = 1;
	public static final int NUMERIC = 2;
	public static final int PHONENUMBER = 3;
	public static final int URL = 4;
	public static final int DECIMAL = 5;
	public static final int CONSTRAINT_MASK = 0xffff;
	public static final int PASSWORD = 0x10000;
	public static final int INITIAL_CAPS_SENTENCE = 0x200000;
	public static final int INITIAL_CAPS_WORD = 0x100000;
	public static final int NON_PREDICTIVE = 0x80000;
	public static final int SENSITIVE = 0x40000;
	public static final int UNEDITABLE = 0x20000;
	TextImpl fText;

	/**
	 * Creates this object with the specified label, initial contents, maximum
	 * size in characters, and constraints.
	 */
	public TextField(String label, String text, int maxSize, int constraints) {
		super(label);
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
	public int setMaxSize(int size) {
		return fText.setMaxSize(size);
	}
	public void setString(String text) {
		fText.setString(text);
	}
	public int size() {
		return fText.size();
	}
	int getType() {
		return TYPE_TEXTFIELD;
	}
	int getHAlignment() {
		// Without LAYOUT_2 the field is always left-aligned and the item's own alignment is
		// ignored.
		if ((fLayout & LAYOUT_2) != 0) {
			return super.getHAlignment();
		}
		return LAYOUT_LEFT;
	}
	boolean wantsNewlineBefore() {
		// LAYOUT_2 alone is enough to force a row break, as is LAYOUT_NEWLINE_BEFORE;
		// wantsNewlineAfter works the same way with LAYOUT_NEWLINE_AFTER.
		if ((fLayout & (LAYOUT_2 | LAYOUT_NEWLINE_BEFORE)) != 0) {
			return true;
		}
		return false;
	}

	boolean wantsNewlineAfter() {
		if ((fLayout & (LAYOUT_2 | LAYOUT_NEWLINE_AFTER)) != 0) {
			return true;
		}
		return false;
	}
}
