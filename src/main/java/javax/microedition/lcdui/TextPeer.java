/*
 * Wraps a native EDIT control for a text field or text box and runs its own window procedure, so
 * typed characters, Delete, paste and clear are applied through the shared TextImpl model rather
 * than by the control. handleChar turns a keystroke into a replace range plus an inserted string,
 * and replace commits it to TextImpl, notifies the item and moves the caret. Messages that are not
 * consumed fall through to the class procedure captured in the static initializer. setTextImpl
 * pushes the model's text, limit and constraints into fHandle and links the model back to this
 * peer, and dispose clears that link.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Callback;
import com.ibm.ive.midp.DeviceOptions;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.TCHAR;
import com.ibm.ive.midp.win.TEXTMETRIC;
import com.ibm.ive.midp.win.WNDCLASS;

import java.util.Vector;

class TextPeer extends ItemPeer implements IItemPeer {

/**
 * Default EDIT procedure, read once from the class info; windowProc forwards every message it does
 * not consume to it.
 */
static final int TextProc;
static final TCHAR EditClass = new TCHAR (0, "EDIT", true);
/**
 * Line break as the control stores it; backspace and delete remove it as one two-character unit.
 */
public static final String DELIMITER;
static final int ES_AUTOVSCROLL = 0x0040;
static final int KEY_DELETE = 127;
static final int KEY_BACKSPACE = 8;

static final String SYMBOLS_URL = ".:/,-?!'@";
private FormPeer fForm;
private TextImpl fText;

static {
	WNDCLASS lpWndClass = new WNDCLASS ();
	OS.GetClassInfo(0, EditClass, lpWndClass);
	TextProc = lpWndClass.lpfnWndProc;
	DELIMITER = "\r\n";
}
public TextPeer(FormPeer parent, TextField text) {
	super(parent, text, 128); // ES_AUTOHSCROLL
	setTextImpl(text.fText);
	fForm = parent;
}
public TextPeer(WinPeer parent, TextBox text) {
	// The TextBox variant is multiline and passes a null item, so no state change is notified,
	// fForm stays null and handleSetFocus does nothing.
	super(parent, null, OS.ES_MULTILINE);
	setTextImpl(text.fText);
}
/**
 * fText must be assigned before setText, because setText reads the model's PASSWORD constraint.
 */
void setTextImpl(TextImpl impl) {
	fText = impl;
	setText(fText.getString());
	setMaxSize(fText.getMaxSize());
	fText.fPeer = this;
	setConstraints(fText.getConstraints());
}
public void dispose() {
	fText.fPeer = null;
	super.dispose();
}
public String getText() {
	int length = OS.GetWindowTextLengthW(fHandle);
	if (length == 0) return ""; //$NON-NLS-1$
	// The length excludes the terminator, so one extra slot is allocated for the null the API
	// writes.
	TCHAR buffer = new TCHAR(0, length + 1);
	OS.GetWindowText(fHandle, buffer, length + 1);
	return buffer.toString(0, length);
}
void setMaxSize(int size) {
	OS.SendMessageW(fHandle, OS.EM_LIMITTEXT, size, 0);
}
TCHAR getWindowClass() {
	return EditClass;
}
public Vector getPeers(int spaceLeftInRow, int fullWidth) {
	Vector newVector = new Vector();
	newVector.addElement(this);
	return newVector;
}
int widgetExtStyle() {
	if (OS.IsSP) return 0;
	return OS.WS_EX_CLIENTEDGE;
}
/**
 * Non-Unicode builds split values above 0xff into high and low bytes, for example 0x8140 becomes
 * {0x81, 0x40}; a failed conversion returns 0, which handleChar then drops as a control character.
 */
char mbcsToWcs (int ch, int codePage) {
	if (OS.IsUnicode) return (char) ch;
	int key = ch & 0xffff;
	if (key <= 0x7f) return  (char) ch;
	byte[] buffer;
	if (key <= 0xff) {
		buffer = new byte[1];
		buffer[0] = (byte) key;
	} else {
		buffer = new byte[2];
		buffer[0] = (byte) ((key >> 8) & 0xff);
		buffer[1] = (byte) (key & 0xff);
	}
	char[] unicode = new char[1];
	int cp = codePage != 0 ? codePage : OS.CP_ACP;
	int count = OS.MultiByteToWideChar (cp, OS.MB_PRECOMPOSED, buffer, buffer.length, unicode, 1);
	if (count == 0) return (char) 0;
	return unicode[0];
}

void handleChar(int msg, int wParam, int lParam) {
    if ((fText.getConstraints() & TextField.UNEDITABLE) == TextField.UNEDITABLE)
        return;
    // A DBCS lead byte on its own is ignored here.
    if (!OS.IsUnicode && OS.IsDBLocale) {
        byte lead = (byte) (wParam & 0xFF);
        if (OS.IsDBCSLeadByte (lead)) return;
    }
    char key = mbcsToWcs((char) wParam, 0);
    String newText = "";  //$NON-NLS-1$
    int [] start = new int[1], end = new int[1];
    OS.SendMessageW(fHandle, OS.EM_GETSEL, start, end);
    // On IsSP the selection end collapses to its start, so a selection is handled as a plain
    // caret.
    if (OS.IsSP) end[0] = start[0];
    switch (key) {
        case KEY_BACKSPACE:
           if (start[0] == end[0]) {
               if (start[0] == 0) return;
               // EM_LINEINDEX with -1 gives the start of the caret's line; a caret there deletes
               // the preceding CRLF, so in "ab\r\ncd" with the caret at 4 the range becomes [2,4).
               int lineStart = OS.SendMessageW (fHandle, OS.EM_LINEINDEX, -1, 0);
               if (start[0] == lineStart) {
                   start[0] -= DELIMITER.length();
               } else {
                   start[0]--;
                   if (OS.IsDBLocale) {
                       int[] newStart = new int[1], newEnd = new int[1];
                       // The selection is set and read back; if the control reports a different
                       // start, one more character is included in the deletion.
                       OS.SendMessageW (fHandle, OS.EM_SETSEL, start[0], end[0]);
                       OS.SendMessageW (fHandle, OS.EM_GETSEL, newStart, newEnd);
                       if (start[0] != newStart[0]) start[0]--;
                   }
               }
               start[0] = Math.max(start[0], 0);
           }
           break;
        case '\r':
           int bits = OS.GetWindowLongW(fHandle, OS.GWL_STYLE);
           // Enter inserts a line break only in a multiline control; a single-line field drops it.
           if ((bits & OS.ES_MULTILINE) == 0) return;
           newText = DELIMITER;
           break;
        case KEY_DELETE:
           if (start[0] == end[0]) {
               int length = OS.GetWindowTextLengthW(fHandle);
               if (start[0] == length) return;
               // The next line's start minus the delimiter length is the end of the current line,
               // so in "ab\r\ncd" with the caret at 2 the check gives 4-2=2 and the range becomes
               // [2,4).
               int line = OS.SendMessageW (fHandle, OS.EM_LINEFROMCHAR, end[0], 0);
               int lineStart = OS.SendMessageW (fHandle, OS.EM_LINEINDEX, line + 1, 0);
               if (end[0] == lineStart - DELIMITER.length()) {
                   end[0] += DELIMITER.length();
               } else {
                   end[0]++;
                   if (OS.IsDBLocale) {
                       int[] newStart = new int[1], newEnd = new int[1];
                       OS.SendMessageW (fHandle, OS.EM_SETSEL, start[0], end[0]);
                       OS.SendMessageW (fHandle, OS.EM_GETSEL, newStart, newEnd);
                       if (end[0] != newEnd[0]) end[0]++;
                   }
               }
               // Clamped so the range never passes the end of the text.
               end[0] = Math.min(end[0], length);
           }
           break;
        default:
           // Control characters other than tab are discarded.
           if (key != '\t' && key < ' ') return;
           newText = new String(new char[] {key});
           break;
    }
    // Backspace and delete reach this line with an empty string, which removes the range.
    replace(newText, start[0], end[0]);
}

/**
 * The caret lands after the inserted text: inserting "x" at caret 3 gives 4, and replacing [2,4)
 * with "" gives 2. An IllegalArgumentException from TextImpl, such as input that breaks the length
 * limit, is swallowed with no notification and no caret move.
 */
void replace(String newText, int textStart, int textEnd) {
    try {
        fText.replace(textStart, textEnd, newText);
        if (fItem != null) fItem.notifyStateChanged();
    
        int textLength = newText.length();
        int carretPosition = textEnd + textLength;
        if (textStart < textEnd) {
            carretPosition = textStart + textLength;
        }
        OS.SendMessageW(fHandle, OS.EM_SETSEL, carretPosition, carretPosition);
    } catch (IllegalArgumentException ex) {
        /* Do not allow the user input violating the text length to change the widget value */
    }
}

/**
 * Empty body; because windowProc returns 0 for WM_CLEAR, the control never clears text itself.
 */
void handleClear(int msg, int wParam, int lParam) {
}

void handleCut(int msg, int wParam, int lParam) {
    int bits = OS.GetWindowLongW(fHandle, OS.GWL_STYLE);
    if ((bits & OS.ES_READONLY) != 0) return;

    int [] start = new int[1], end = new int[1];
    OS.SendMessageW(fHandle, OS.EM_GETSEL, start, end);
    if (start[0] == end[0]) return;
}

void handlePaste(int msg, int wParam, int lParam) {
    int bits = OS.GetWindowLongW(fHandle, OS.GWL_STYLE);
    if ((bits & OS.ES_READONLY) != 0) return;

    int [] start = new int[1], end = new int[1];
    OS.SendMessageW(fHandle, OS.EM_GETSEL, start, end);
    
    // An empty or unavailable clipboard yields "", which deletes the current selection.
    String newText = getClipboardText();
    replace(newText, start[0], end[0]);
}

public int getCaretPosition() {
    int [] start = new int[1], end = new int[1];
    OS.SendMessageW(fHandle, OS.EM_GETSEL, start, end);
    return start[0];
}

/**
 * Returns "" if the clipboard cannot be opened or holds no text. The buffer is sized from the
 * global block's byte count, and strlen stops at the first null so padding is dropped; the block
 * is unlocked before the clipboard is closed.
 */
String getClipboardText() {
	String string = ""; //$NON-NLS-1$
    if (OS.OpenClipboard (0)) {
        int hMem = OS.GetClipboardData (OS.IsUnicode ? OS.CF_UNICODETEXT : OS.CF_TEXT);
        if (hMem != 0) {
            int byteCount = OS.GlobalSize (hMem);
            int ptr = OS.GlobalLock (hMem);
            if (ptr != 0) {
				TCHAR buffer = new TCHAR(0, byteCount / TCHAR.sizeof);
				OS.MoveMemory(buffer, ptr, byteCount);
				string = buffer.toString(0, buffer.strlen());
                OS.GlobalUnlock (hMem);
            }
        }
        OS.CloseClipboard ();
    }
    return string;
}
int windowProc(int hWnd, int msg, int wParam, int lParam) {
	switch (msg) {
        case OS.WM_SETFOCUS:
            handleSetFocus();
            break;
        case OS.WM_KEYDOWN:
            // MapVirtualKey mode 2 gives the key's character value; Delete yields none and would
            // produce no WM_CHAR, so it is routed to handleChar as KEY_DELETE. On WinCE mapKey is
            // always 0.
            int mapKey = OS.IsWinCE ? 0 : OS.MapVirtualKeyW (wParam, 2);
            if (mapKey == 0 && wParam == OS.VK_DELETE) {
                handleChar(OS.WM_CHAR, KEY_DELETE, 0);
                return 0;
            }
            break;
        case OS.WM_CHAR:
            handleChar(msg, wParam, lParam);
            return 0;
        case OS.WM_CLEAR:
            handleClear(msg, wParam, lParam);
            return 0;                
        case OS.WM_CUT:
            // Cut is consumed without handling, so the selection is neither removed nor copied.
            return 0;
        case OS.WM_PASTE:
            handlePaste(msg, wParam, lParam);
            return 0;
	}
	// Other key-downs reach the EDIT procedure here, and the characters they generate come back as
	// WM_CHAR.
	return OS.CallWindowProcW(TextProc, hWnd, msg, wParam, lParam);
}

protected void handleSetFocus() {
	if (fItem != null) {
		// fForm is set only by the TextField constructor, which is also the only one that passes
		// an item.
		fForm.setSelectedItem(fItem);
	}

}
Callback getWindowCallback(){
	return new Callback(this, "windowProc", 4); //$NON-NLS-1$
}

/**
 * Passwords become asterisks of equal length. Other text has each lone LF expanded to CRLF, so
 * "a\nb" becomes "a\r\nb", and a leading "\nx" becomes "\r\nx" with the scan resuming at 2.
 */
public void setText(String label) {
    if ((fText.getConstraints() & TextField.PASSWORD) != 0) {
        // Replace every character with "*" to hide the password while
        // keeping the same length.
        char[] passwordString = new char[label.length()];
        for (int i=0; i<passwordString.length; i++) passwordString[i] = '*';
        label = new String(passwordString);
    } else {
        // Convert lone line feed characters into (carriage return + line feed) pairs
        for (int start = label.indexOf('\n'); start != -1; start = label.indexOf('\n', start)) {
            if (start != 0) {
                char previousChar = label.charAt(start - 1);
                if (previousChar != '\r') { // Avoid converting an existing (carriage return + line feed) pair
                    // After the insert, start+2 points past the new LF, so the same LF is not
                    // found again.
                    label = label.substring(0, start) + '\r' + label.substring(start);
                    start += 2;
                } else ++start;
            } else {
                label = '\r' + label;
                start = 2;
            }
        }
    }
    super.setText(label);
}
void setConstraints(int constraints) {
    int readonlyValue = 0;
    if ((constraints & TextField.UNEDITABLE) != 0)
        readonlyValue = 1;
    // Read-only mode blocks native editing, and handleChar checks UNEDITABLE itself as well.
    OS.SendMessageW(fHandle, OS.EM_SETREADONLY, readonlyValue, 0);

    // On IsSP the constraint picks a device option holding a symbol set; a null or empty set, or
    // an unlisted constraint, leaves the symbols unchanged.
    if (OS.IsSP) {
        int optionLookup = -1;
        // map the input constraint to the device option holding its symbol set
        switch (constraints & TextField.CONSTRAINT_MASK) {
            case TextField.ANY:         optionLookup  = DeviceOptions.OPTION_CHARS_ANY; break;
            case TextField.EMAILADDR:   optionLookup  = DeviceOptions.OPTION_CHARS_EMAILADDR; break;
            case TextField.NUMERIC:     optionLookup  = DeviceOptions.OPTION_CHARS_NUMERIC; break;
            case TextField.PHONENUMBER: optionLookup  = DeviceOptions.OPTION_CHARS_PHONENUMBER; break;
            case TextField.URL:         optionLookup  = DeviceOptions.OPTION_CHARS_URL; break;
            case TextField.DECIMAL:     optionLookup  = DeviceOptions.OPTION_CHARS_DECIMAL; break;
            default: optionLookup = -1; break;
        }
        if (optionLookup != -1) {
            String chars = (String)DeviceOptions.getDeviceOptions().getValue(optionLookup);
            if (chars != null && chars.length() != 0) {
                OS.EditSetSymbols(fHandle, chars);
            }
        }
    }
}
public boolean traverse(int dir, int viewportWidth, int viewportHeight, int visRect_inout[]) {
	// Returns false if focus is already here so traversal moves on; otherwise takes focus and
	// reports the whole peer as the visible rectangle.
	if (OS.GetFocus() == fHandle) return false;
	setFocus();
	visRect_inout[0] = 0;
	visRect_inout[1] = 0;
	visRect_inout[2] = getWidth();
	visRect_inout[3] = getHeight();
	return true;
}
public boolean canExpand() {
	return true;
}
int getMinimumHeight() {
	int oldFont = 0;
	int hDC = OS.GetDC(fHandle);
	int newFont = OS.SendMessageW(fHandle, OS.WM_GETFONT, 0, 0);
	if (newFont != 0) oldFont = OS.SelectObject(hDC, newFont);
	TEXTMETRIC tm = new TEXTMETRIC();
	OS.GetTextMetricsW(hDC, tm);
	int height = tm.tmHeight;
	if (newFont != 0) OS.SelectObject(hDC, oldFont);
	OS.ReleaseDC(fHandle, hDC);
	int border = OS.GetSystemMetrics(OS.SM_CXEDGE);
	// Font line height plus one edge width for each of the top and bottom borders.
	return height + border * 2;
}
int getMinimumWidth() {
	return 120;
}
}
