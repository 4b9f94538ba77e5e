package javax.microedition.lcdui;

/**
 * Blank space of a minimum size on a form; it has no label and no commands.
 */
public class Spacer extends Item {
	int fMinWidth;
	int fMinHeight;
	SpacerPeer fPeer;

public Spacer(int minWidth, int minHeight) {
	super(null);
	setMinimumSize(minWidth, minHeight);
}

public void setMinimumSize(int minWidth, int minHeight) {
	if (minWidth < 0 || minHeight < 0) throw new IllegalArgumentException();
	fMinWidth = minWidth;
	fMinHeight = minHeight;
	if (fPeer != null) fPeer.setMinimumSize(minWidth, minHeight);
}

public void addCommand(Command cmd) {
	throw new IllegalStateException();
}

public void setDefaultCommand(Command cmd) {
	throw new IllegalStateException();
}

public void setLabel(String label) {
	throw new IllegalStateException();
}

int getType() {
	return TYPE_SPACER;
}
}
