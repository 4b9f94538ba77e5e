/*
 * Holds a command's labels, type and priority, fixed at construction and only read afterwards.
 */
package javax.microedition.lcdui;

/**
 * An action the user can choose: a label, a type and a priority (lower values come first).
 */
public class Command {
	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int CANCEL = 3;
	public static final int OK = 4;
	public static final int HELP = 5;
	public static final int STOP = 6;
	public static final int EXIT = 7;
	public static final int ITEM = 8;
	private String fLabel;
	private String fLongLabel;
	private int fType;
	private int fPriority;

/**
 * getLongLabel returns null for a command built this way.
 */
public Command(String label, int commandType, int priority) {
	this(label, null, commandType, priority);
}

/**
 * The short label must not be null, and the type must lie in SCREEN..ITEM (1 to 8), so a type of 0
 * or 9 is rejected. The long label may be null, and any int is accepted as the priority.
 */
public Command(String shortLabel, String longLabel, int commandType, int priority) {
	if (shortLabel == null) throw new NullPointerException();
	if (commandType < SCREEN || commandType > ITEM) throw new IllegalArgumentException();
	fLabel = shortLabel;
	fLongLabel = longLabel;
	fType = commandType;
	fPriority = priority;
}

public String getLabel() {
	return fLabel;
}

public String getLongLabel() {
	return fLongLabel;
}

public int getCommandType() {
	return fType;
}

public int getPriority() {
	return fPriority;
}
}
