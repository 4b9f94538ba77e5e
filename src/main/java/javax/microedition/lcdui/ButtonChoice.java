/*
 * Draws and drives a choice list as a CustomItem. It shares the ChoiceImpl of its ChoiceGroup and
 * registers itself as that impl's peer. Rows, fonts, images and selection are read from that impl,
 * and selection changes are written back through updateSelectionIndex or updateSelectionList.
 * Sizes are sums of row heights, and the same sums map the highlight to its visible rectangle and
 * a pointer y back to a row. Choices the user makes notify the owning Form's listener, while
 * setSelectedIndex only repaints.
 */
package javax.microedition.lcdui;

/**
 * The peer of an EXCLUSIVE or MULTIPLE ChoiceGroup: one row per element with a radio button or a
 * check box, its image and its text. Up and down move the highlight within the group, fire or a
 * pointer press selects (EXCLUSIVE) or switches (MULTIPLE) the highlighted element.
 */
class ButtonChoice extends CustomItem implements IChoicePeer {
	/**
	 * BOX is the side of the radio or check square in pixels, and GAP is the spacing between box,
	 * image and text.
	 */
	private static final int BOX = 12, GAP = 3;
	private ChoiceGroup fChoiceGroup;
	private ChoiceImpl fGroup;
	private Display fDisplay;
	private boolean fHasFocus;
	/**
	 * Meaningful only while fHasFocus; paint highlights a row only when both hold.
	 */
	private int fHighlight;

ButtonChoice(ChoiceGroup group, Display display) {
	super(null);
	fChoiceGroup = group;
	// The ChoiceImpl is shared, so paint always reads the group's own current selection.
	fGroup = group.fChoice;
	fGroup.fPeer = this;
	fDisplay = display;
}

private int rowHeight(int index) {
	int height = Math.max(BOX, fGroup.getFont(index).getHeight());
	Image image = fGroup.getImageSnapshot(index);
	// Tallest of box, font and image, plus 2. Example: a 16 px font and no image give max(12, 16)
	// + 2 = 18.
	return Math.max(height, image == null ? 0 : image.getHeight()) + 2;
}

protected int getMinContentWidth() {
	return BOX + GAP;
}

protected int getMinContentHeight() {
	int height = 0;
	for (int i = 0; i < fGroup.size(); i++) height += rowHeight(i);
	// An empty group still takes the height of one default font line.
	return Math.max(height, Font.getDefaultFont().getHeight());
}

protected int getPrefContentWidth(int height) {
	int width = 0;
	for (int i = 0; i < fGroup.size(); i++) {
		Image image = fGroup.getImageSnapshot(i);
		// Example: no image and text 40 px wide give 12 + 3 + 40 = 55.
		int row = BOX + GAP + (image == null ? 0 : image.getWidth() + GAP) + fGroup.getFont(i).stringWidth(fGroup.getString(i));
		width = Math.max(width, row);
	}
	return width;
}

protected int getPrefContentHeight(int width) {
	return getMinContentHeight();
}

public int getLayout() {
	// LAYOUT_2 selects the MIDP 2 layout rules, and EXPAND lets the item take the row's width.
	return super.getLayout() | Item.LAYOUT_EXPAND | Item.LAYOUT_2;
}

protected void paint(Graphics g, int width, int height) {
	g.setColor(fDisplay.getColor(Display.COLOR_BACKGROUND));
	g.fillRect(0, 0, width, height);
	boolean radio = fGroup.fType == Choice.EXCLUSIVE;
	int y = 0;
	for (int i = 0; i < fGroup.size(); i++) {
		int row = rowHeight(i);
		if (fHasFocus && i == fHighlight) {
			g.setColor(fDisplay.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND));
			g.fillRect(0, y, width, row);
		}
		// Centres the box in its row: an 18 px row puts it (18 - 12) / 2 = 3 px down.
		int boxY = y + (row - BOX) / 2;
		g.setColor(0xffffff);
		if (radio) g.fillArc(0, boxY, BOX, BOX, 0, 360);
		else g.fillRect(0, boxY, BOX, BOX);
		g.setColor(0);
		if (radio) g.drawArc(0, boxY, BOX, BOX, 0, 360);
		else g.drawRect(0, boxY, BOX, BOX);
		if (fGroup.isSelected(i)) {
			// The radio dot is inset 3 px and is BOX - 5 = 7 px across.
			if (radio) g.fillArc(3, boxY + 3, BOX - 5, BOX - 5, 0, 360);
			else {
				// Two lines draw the check mark inside the square.
				g.drawLine(2, boxY + BOX / 2, BOX / 2, boxY + BOX - 3);
				g.drawLine(BOX / 2, boxY + BOX - 3, BOX - 2, boxY + 2);
			}
		}
		int x = BOX + GAP;
		Image image = fGroup.getImageSnapshot(i);
		if (image != null) {
			g.drawImage(image, x, y + 1, Graphics.TOP | Graphics.LEFT);
			x += image.getWidth() + GAP;
		}
		g.setFont(fGroup.getFont(i));
		g.setColor(fDisplay.getColor(fHasFocus && i == fHighlight ? Display.COLOR_HIGHLIGHTED_FOREGROUND : Display.COLOR_FOREGROUND));
		g.drawString(fGroup.getString(i), x, y + 1, Graphics.TOP | Graphics.LEFT);
		y += row;
	}
}

/** Entering highlights the first or last element; up and down move within the group. */
protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect) {
	if (fGroup.size() == 0) return false;
	if (!fHasFocus) {
		fHasFocus = true;
		// Entering upward starts at the last element, and any other direction starts at the first.
		fHighlight = dir == Canvas.UP ? fGroup.size() - 1 : 0;
	} else if (dir == Canvas.UP || dir == Canvas.DOWN) {
		int next = fHighlight + (dir == Canvas.UP ? -1 : 1);
		// At either end, false lets traversal leave the item.
		if (next < 0 || next >= fGroup.size()) return false;
		fHighlight = next;
	}
	// LEFT or RIGHT while focused keeps the highlight and still returns true. visRect gets the
	// highlighted row's top and height so the form can bring it into view. Example: highlight 2
	// with 18 px rows gives top 36 and height 18.
	int top = 0;
	for (int i = 0; i < fHighlight; i++) top += rowHeight(i);
	visRect[1] = top;
	visRect[3] = rowHeight(fHighlight);
	repaint();
	return true;
}

protected void traverseOut() {
	fHasFocus = false;
	repaint();
}

protected void keyPressed(int keyCode) {
	// -5 is the fire key code in Canvas.getDefaultGameAction, so it is checked directly as well.
	if (keyCode == -5 || getGameAction(keyCode) == Canvas.FIRE) choose(fHighlight);
}

protected void pointerPressed(int x, int y) {
	int top = 0;
	for (int i = 0; i < fGroup.size(); i++) {
		top += rowHeight(i);
		// The first row whose bottom lies past y is chosen. Example: 18 px rows and y = 20 choose
		// row 1. A y below the last row chooses nothing.
		if (y < top) {
			fHighlight = i;
			choose(i);
			return;
		}
	}
}

/** The user picked an element: EXCLUSIVE selects it, MULTIPLE switches it. */
private void choose(int index) {
	// An out-of-range index, such as highlight 0 in an empty group, does nothing.
	if (index < 0 || index >= fGroup.size()) return;
	if (fGroup.fType == Choice.EXCLUSIVE) {
		// Choosing the radio that is already selected changes nothing and fires no event.
		if (fGroup.getSelectedIndex() == index) return;
		fGroup.updateSelectionIndex(index);
	} else {
		fGroup.updateSelectionList(index, !fGroup.isSelected(index));
	}
	repaint();
	// Only choices made by the user reach the form's item listener.
	fireStateChanged();
}

Item getSelectedItem() {
	return fChoiceGroup;
}

public void insert(int index, String elementName, Image snapshot) {
	invalidate();
}

public void delete(int index) {
	// A highlight left past the end moves to the last element. Example: 3 elements left and
	// highlight 3 give 2, and an empty group gives 0.
	if (fHighlight >= fGroup.size()) fHighlight = Math.max(0, fGroup.size() - 1);
	invalidate();
}

public void deleteAll() {
	fHighlight = 0;
	invalidate();
}

public void set(int index, String elementName, Image snapshot) {
	invalidate();
}

public void setFont(int index, Font font) {
	invalidate();
}

public void setSelectedIndex(int index, boolean selected) {
	if (fGroup.fType == Choice.EXCLUSIVE) fGroup.updateSelectionIndex(index);
	else fGroup.updateSelectionList(index, selected);
	// Selection set by the program repaints but does not call fireStateChanged.
	repaint();
}

public void fireStateChanged() {
	Screen screen = fChoiceGroup.getScreen();
	// Only a Form has an item state listener to call. An item with no screen, or on another screen
	// type, stays silent.
	if (screen != null && screen.getDisplayableType() == Displayable.TYPE_FORM) ((Form) screen).callItemStateChanged(fChoiceGroup);
}
}
