/*
 * Shows a DateField as up to two native date-time picker widgets, with the date picker stacked
 * above the time picker inside one dialog-class window. The constructor builds the locale-based
 * display formats and then calls updateInputMode, which creates or disposes widgets to match the
 * field's input mode and pushes the field's date into them. windowProc turns picker change
 * notifications back into a Date for the field and moves focus between the widgets. traverse hands
 * key traversal to traverseDate, traverseTime or traverseDateTime by input mode. A null
 * fCurrentDate means the field has no value; the widgets then show quoted placeholder text that
 * gains arrow markers while focused, and setDate and the first edit swap in the real formats.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Callback;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.win.NMHDR;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.TCHAR;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

class DateFieldPeer extends ItemPeer implements IItemPeer
{
	static final int DTN_FIRST = -760;
	static final int DTN_DATETIMECHANGE = -759;
	static final int NM_SETFOCUS = -7;
	static final int NM_KILLFOCUS = -8;
	static final int DTN_WMKEYDOWNW = -744;
	static TCHAR DateFieldClass;

	private DateField fDateField;
	private FormPeer fFormPeer;

	private DateTimeWidget fDateWidget;
	private DateTimeWidget fTimeWidget;
	
	private DateTimeWidget currentFocusWidget;
	
	/**
	 * Last date pushed to or read from the widgets; null selects the placeholder formats and the
	 * placeholder focus handling in windowProc and the traverse methods.
	 */
	private Date fCurrentDate;
	
	private final static int LOCALE_USER_DEFAULT = 0;
	private final static int LOCALE_ITIME = 0x0023;				// time format specifier
	private final static int LOCALE_STIME = 0x001E;				// time separator
	private final static int LOCALE_IDATE = 0x0021;				// short date format ordering specifier
	private final static int LOCALE_SDATE = 0x001D;				// date separator
    
	private static TCHAR DATE_SET;
	private static TCHAR TIME_SET;
	
	private final static TCHAR DATE_NO_FOCUS = new TCHAR(0, new StringBuffer("'--").append(MidpMsg.getString("DateFieldPeer.DATE_NO_FOCUS")).append("--'").toString(), true);
	private final static TCHAR DATE_FOCUS = new TCHAR(0, new StringBuffer("'->>").append(MidpMsg.getString("DateFieldPeer.DATE_FOCUS")).append("<<-'").toString(), true);
	
	private final static TCHAR TIME_NO_FOCUS = new TCHAR(0, new StringBuffer("'--").append(MidpMsg.getString("DateFieldPeer.TIME_NO_FOCUS")).append("--'").toString(), true);
	private final static TCHAR TIME_FOCUS = new TCHAR(0, new StringBuffer("'->>").append(MidpMsg.getString("DateFieldPeer.TIME_FOCUS")).append("<<-'").toString(), true);

	private final static int FIELD_HEIGHT = 22;
	private final static int FIELD_WIDTH = 100;
	private final static int FIELD_SPACE = 4;
	
    /**
     * Order matters: the formats must exist before updateInputMode can call setDate, fDateField
     * must be set because updateInputMode reads it, and fFormPeer is assigned last so
     * updateInputMode skips sizing and form layout while the peer is still being built.
     */
    public DateFieldPeer(FormPeer parent, DateField item) {
    	super(parent, item);
    	
    	setDateTimeFormat();

    	item.fPeer = this;
    	fDateField = item;

		updateInputMode();
		fFormPeer = parent;
    }
    
    /**
     * Rebuilds the shared DATE_SET and TIME_SET patterns from the user locale each time a peer is
     * constructed; the separators are wrapped in quotes so the picker shows them literally.
     */
    private static void setDateTimeFormat()
    {
    	int length = 4;
    	int size;
    	
        TCHAR buffer = new TCHAR(0, length);

		// GetLocaleInfo reports a length that counts the terminating null, so only size - 1
		// characters are kept.
		size = OS.GetLocaleInfo(LOCALE_USER_DEFAULT, LOCALE_ITIME, buffer, length);
		String timeMode = buffer.toString(0, size - 1);
		
		size = OS.GetLocaleInfo(LOCALE_USER_DEFAULT, LOCALE_STIME, buffer, length);
		String timeSeparator = buffer.toString(0, size - 1);

		size = OS.GetLocaleInfo(LOCALE_USER_DEFAULT, LOCALE_IDATE, buffer, length);
		String dateFormat = buffer.toString(0, size - 1);

		size = OS.GetLocaleInfo(LOCALE_USER_DEFAULT, LOCALE_SDATE, buffer, length);
		String dateSeparator = buffer.toString(0, size - 1);

		int clock = 0;
		int date = 0;
		try { clock = Integer.parseInt(timeMode); } catch (NumberFormatException e) { /* already set to 0 (12 hour) */ }
		try { date = Integer.parseInt(dateFormat); } catch (NumberFormatException e) { /* already set to 0 (MM/dd/yyyy) */ }

		StringBuffer formatting = new StringBuffer();
		// Value 1 gives a 24-hour "HH'sep'mm" pattern; every other value gives a 12-hour pattern
		// with the "tt" marker.
		if (clock == 1)
		{
			formatting.append("HH'");
			formatting.append(timeSeparator);
			formatting.append("'mm");
		}
		else
		{
			formatting.append("hh'");
			formatting.append(timeSeparator);
			formatting.append("'mm tt");
		}
		
		TIME_SET = new TCHAR(0, formatting.toString(), true);

		formatting = new StringBuffer();
		// For example, date order 1 with separator "." yields dd'.'MM'.'yyyy; unknown orders fall
		// back to month first.
		switch(date) {
			case 2:
				formatting.append("yyyy'");
				formatting.append(dateSeparator);
				formatting.append("'MM'");
				formatting.append(dateSeparator);
				formatting.append("'dd");				
			break;
			case 1:
				formatting.append("dd'");
				formatting.append(dateSeparator);
				formatting.append("'MM'");
				formatting.append(dateSeparator);
				formatting.append("'yyyy");	
			break;
			case 0:
			default:
				formatting.append("MM'");
				formatting.append(dateSeparator);
				formatting.append("'dd'");
				formatting.append(dateSeparator);
				formatting.append("'yyyy");
		}
		
		DATE_SET = new TCHAR(0, formatting.toString(), true);
    }

	/**
	 * Formats change only when the value switches between null and non-null: null to a date
	 * selects the real patterns, a date to null restores the unfocused placeholders, and a
	 * date-to-date update only moves the widgets' calendar.
	 */
	public void setDate(Date date) {
		boolean changing = false;
		TCHAR dateFormat = null;
		TCHAR timeFormat = null;
		
		if((fCurrentDate == null) && (date != null)) {
			changing = true;
			dateFormat = DATE_SET;
			timeFormat = TIME_SET;
		}else if((fCurrentDate != null) && (date == null)) {
			changing = true;
			dateFormat = DATE_NO_FOCUS;
			timeFormat = TIME_NO_FOCUS;
		}
		
		fCurrentDate = date;
		Calendar calendar = null;
		if(date != null) {
			calendar = fDateField.getCalendar();
			calendar.setTime(date);
		}
		if(fDateWidget != null) {
			fDateWidget.setDate(calendar);
			if(changing)
				fDateWidget.setFormat(dateFormat);
		}
		if(fTimeWidget != null) {
			fTimeWidget.setDate(calendar);
			if(changing)
				fTimeWidget.setFormat(timeFormat);
		}
	}

	/**
	 * Disposes the widget that the new mode no longer uses, then creates any missing one with the
	 * unfocused placeholder.
	 */
	public void updateInputMode() {
		int input = fDateField.getInputMode();
		if((input == DateField.DATE) && (fTimeWidget != null)) {
			fTimeWidget.dispose();
			fTimeWidget = null;
		}
		if((input == DateField.TIME) && (fDateWidget != null)) {
			fDateWidget.dispose();
			fDateWidget = null;
		}
		if((input & DateField.DATE) == DateField.DATE) {
			if(fDateWidget == null)
				fDateWidget = new DateTimeWidget(this, 0, DATE_NO_FOCUS);
			// Clearing fCurrentDate makes setDate treat a non-null field date as a transition, so
			// a newly created widget receives the real format instead of keeping its placeholder;
			// with a null date the placeholder stays.
			fCurrentDate = null;
			setDate(fDateField.getDate());
		}
		if((input & DateField.TIME) == DateField.TIME) {
			if(fTimeWidget == null)
				fTimeWidget = new DateTimeWidget(this, 9, TIME_NO_FOCUS);
			fCurrentDate = null;
			setDate(fDateField.getDate());
		}
		
		// fFormPeer is still null during construction, so resizing and relayout happen only on
		// later mode changes.
		if(fFormPeer != null) {
			updateWidgetSizes(getWidth(), getHeight());
			fFormPeer.layout();
		}
	}

	/**
	 * Every message, handled or not, is still passed on to DefWindowProcW when handling ends.
	 */
	int windowProc(int hWnd, int msg, int wParam, int lParam) 
	{
		switch(msg) {
			case DTN_DATETIMECHANGE :
				NMDATETIMECHANGE notify = new NMDATETIMECHANGE(lParam);
				break;

			case OS.WM_SIZE :
				// The low word holds the width and the high word the height, so lParam 0x00300064
				// gives width 100 and height 48.
				int width = lParam & 0xFFFF;
				int height = (lParam >> 16) & 0xFFFF;
				updateWidgetSizes(width, height);
			break;
			case OS.WM_SETFOCUS:
				fFormPeer.setSelectedItem(fDateField);
				break;
			// wParam names the window gaining focus; if focus leaves for anything other than this
			// window, the focused placeholder loses its arrow markers.
			case OS.WM_KILLFOCUS:
				if(fCurrentDate == null) {
					if(wParam != fHandle) {
						if((fTimeWidget != null) && (currentFocusWidget == fTimeWidget)) {
							fTimeWidget.setFormat(TIME_NO_FOCUS);
						}else if((fDateWidget != null) && (currentFocusWidget == fDateWidget)) {
							fDateWidget.setFormat(DATE_NO_FOCUS);
						}
					}
				}
			break;
			case OS.WM_NOTIFY:
				NMHDR hdr = new NMHDR();
				OS.MoveMemory(hdr, lParam, NMHDR.sizeof);
				
				if(hdr.code == DTN_DATETIMECHANGE) {
					// SYSTEMTIME is eight 16-bit words, read as unsigned chars: year, month, day
					// of week, day, hour, minute, second, milliseconds; index 2 is never read.
					char[] systemTime = new char[8];
					// the SYSTEMTIME follows the NMHDR and the dwFlags field
					OS.MoveMemory(systemTime, lParam + NMHDR.sizeof + 4, /*sizeof(SYSTEMTIME)*/16);
					Calendar c = fDateField.getCalendar();
					// Starting from the stored date keeps the half that the other widget owns.
					if(fCurrentDate != null)
						c.setTime(fCurrentDate);
					if((fTimeWidget != null) && (hdr.hwndFrom == fTimeWidget.fHandle)) {
						c.set(Calendar.HOUR_OF_DAY, systemTime[4]);	//wHour
						c.set(Calendar.MINUTE, systemTime[5]);		//wMinute
						c.set(Calendar.SECOND, systemTime[6]);			//wSecond
						c.set(Calendar.MILLISECOND,  systemTime[7]);	//wMilliseconds
						if(fCurrentDate == null) {
							// A time edit with no date yet pins the date to 1 January 1970.
							c.set(Calendar.YEAR, 1970);
							c.set(Calendar.MONTH, Calendar.JANUARY);
							c.set(Calendar.DAY_OF_MONTH, 1);
						}
					}
					if((fDateWidget != null) && (hdr.hwndFrom == fDateWidget.fHandle)) {
						c.set(Calendar.YEAR, systemTime[0]);				//wYear
						// SYSTEMTIME months start at 1 and Calendar months at 0, so wMonth 3
						// becomes Calendar.MARCH.
						c.set(Calendar.MONTH, systemTime[1] - 1);		//wMonth
						c.set(Calendar.DATE, systemTime[3]);				//wDay
						if(fCurrentDate == null) {
							c.set(Calendar.HOUR_OF_DAY, systemTime[4]);	//wHour
							c.set(Calendar.MINUTE, systemTime[5]);		//wMinute
							c.set(Calendar.SECOND, systemTime[6]);			//wSecond
							c.set(Calendar.MILLISECOND,  systemTime[7]);	//wMilliseconds
						}
					}
					fDateField.updateDate(c.getTime());
					// The first edit of an empty field switches both widgets from placeholders to
					// the real patterns and returns focus to the widget that held the placeholder
					// focus.
					if(fCurrentDate == null) {
						fCurrentDate = c.getTime();
						if(fDateWidget != null)
							fDateWidget.setFormat(DATE_SET);
						if(fTimeWidget != null)
							fTimeWidget.setFormat(TIME_SET);
						currentFocusWidget.setFocus();
					}
					// The next edit starts from this one, so a time edit keeps an earlier date edit.
					fCurrentDate = c.getTime();
				}else if(hdr.code == NM_SETFOCUS) {
					if(fCurrentDate == null) {
						if((fTimeWidget != null) && (hdr.idFrom == fTimeWidget.fHandle)) {
							super.setFocus();
							fTimeWidget.setFormat(TIME_FOCUS);
							currentFocusWidget = fTimeWidget;
						}else if((fDateWidget != null) && (hdr.idFrom == fDateWidget.fHandle)) {
							super.setFocus();
							fDateWidget.setFormat(DATE_FOCUS);
							currentFocusWidget = fDateWidget;
						}
					}else
						fFormPeer.setSelectedItem(fDateField);
				}else if(hdr.code == NM_KILLFOCUS) {
					if(fCurrentDate == null) {
						if((fTimeWidget != null) && (hdr.idFrom == fTimeWidget.fHandle)) {
							fTimeWidget.setFormat(TIME_NO_FOCUS);
						}else if((fDateWidget != null) && (hdr.idFrom == fDateWidget.fHandle)) {
							fDateWidget.setFormat(DATE_NO_FOCUS);
						}
					}
				} 
				break;
			case OS.WM_KEYDOWN :
				if(wParam == '\r') {
					enterPressed();
				}
			break;
		}
		
		return OS.DefWindowProcW(hWnd, msg, wParam, lParam);
	}

	/**
	 * Commits the field calendar's current value; in TIME mode the date part is reset to 1 January
	 * 1970 first, and setDate then replaces any placeholders with the real patterns.
	 */
	private void enterPressed(){
		Calendar c = fDateField.getCalendar();
		if(fDateField.fInputMode == DateField.TIME) {
			c.set(Calendar.MONTH, Calendar.JANUARY);
			c.set(Calendar.DATE, 1);
			c.set(Calendar.YEAR, 1970);
		}
		fDateField.updateDate(c.getTime());
		setDate(c.getTime());
		currentFocusWidget.setFocus();
	}
	
	/**
	 * The date widget always sits at the top; the time widget moves down one field plus the gap
	 * only when both exist, so with both it starts at y = 26.
	 */
	protected void updateWidgetSizes(int width, int height)
	{
		int timeStart = 0;
		if((fDateWidget != null) && (fTimeWidget != null)) {
			timeStart = FIELD_HEIGHT + FIELD_SPACE;
		}
		if(fDateWidget != null) {
			fDateWidget.setBounds(0, 0, width, FIELD_HEIGHT);
		}
		if(fTimeWidget != null) {
			fTimeWidget.setBounds(0, timeStart, width, FIELD_HEIGHT);
		}
	}

	TCHAR getWindowClass() {
		return new TCHAR(0, OS.IsWinCE ? "Dialog" : "#32770", true);
	}

	/**
	 * The item always occupies a single peer, whatever space is left in the row.
	 */
	public Vector getPeers(int spaceLeftInRow, int fullWidth) {
		Vector vector = new Vector();
		vector.addElement(this);
		return vector;
	}
	
	/**
	 * The argument count 4 matches windowProc's parameters.
	 */
	Callback getWindowCallback() {
		return new Callback(this, "windowProc", 4);
	}
	
	public void dispose() {
		// The field's back reference is cleared first so the field stops forwarding calls to this
		// peer; widgets are disposed before the base window.
		fDateField.fPeer = null;
		if(fTimeWidget != null) {
			fTimeWidget.dispose();
			fTimeWidget = null;
		}
		if(fDateWidget != null) {
			fDateWidget.dispose();
			fDateWidget = null;
		}
		super.dispose();
	}
	
	/**
	 * Returns true when traversal moves focus into the item and false when it already holds it, so
	 * the next traversal leaves the item; assumes the date widget exists.
	 */
	protected boolean traverseDate(int dir, int focusedWidget) {
		// With no date, focus goes to the container window and only the placeholder text shows the
		// focus, so the picker does not take input before a value exists.
		if(fCurrentDate == null) {
			if(focusedWidget != fHandle) {
				fDateWidget.setFormat(DATE_FOCUS);
				currentFocusWidget = fDateWidget;
				super.setFocus();
				return true;
			}
		}else {
			if(focusedWidget != fDateWidget.fHandle) {
				fDateWidget.setFocus();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same rules as traverseDate, applied to the time widget.
	 */
	protected boolean traverseTime(int dir, int focusedWidget) {
		if(fCurrentDate == null) {
			if(focusedWidget != fHandle) {
				fTimeWidget.setFormat(TIME_FOCUS);
				currentFocusWidget = fTimeWidget;
				super.setFocus();
				return true;
			}
		}else {
			if(focusedWidget != fTimeWidget.fHandle) { 
				fTimeWidget.setFocus();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Requires both widgets. TRAVERSE_DOWN moves from date to time and Canvas.UP moves from time to
	 * date. Any other move returns false so traversal leaves the item.
	 */
	protected boolean traverseDateTime(int dir, int focusedWidget) {
		// With no date, native focus stays on the container and only the arrow markers move
		// between the placeholders.
		if(fCurrentDate == null) {
			if((focusedWidget != fHandle) && (focusedWidget != fDateWidget.fHandle) && (focusedWidget != fTimeWidget.fHandle)) {
				// Entering downward lands on the upper date widget; any other direction lands on
				// the lower time widget.
				if(dir == TRAVERSE_DOWN) {
					fDateWidget.setFormat(DATE_FOCUS);
					currentFocusWidget = fDateWidget;
				}else {
					fTimeWidget.setFormat(TIME_FOCUS);
					currentFocusWidget = fTimeWidget;
				}
				super.setFocus();
				return true;
			}else {
				if((currentFocusWidget == fDateWidget) && (dir == TRAVERSE_DOWN)) {
					fDateWidget.setFormat(DATE_NO_FOCUS);
					fTimeWidget.setFormat(TIME_FOCUS);
					currentFocusWidget = fTimeWidget;
					return true;
				}
				if((currentFocusWidget == fTimeWidget) && (dir == Canvas.UP)) {
					fTimeWidget.setFormat(TIME_NO_FOCUS);
					fDateWidget.setFormat(DATE_FOCUS);
					currentFocusWidget = fDateWidget;
					return true;
				}
				return false;
			}
		}else {
			if(focusedWidget == fDateWidget.fHandle) {
				switch(dir) {
					case Canvas.UP:
						return false;
					case TRAVERSE_DOWN:
						fTimeWidget.setFocus();
						return true;
					default:
						return false;
				}
			}else if(focusedWidget == fTimeWidget.fHandle) {
				switch(dir) {
					case Canvas.UP:
						fDateWidget.setFocus();
						return true;
					case TRAVERSE_DOWN:
						return false;
					default: 
						return false;
				}
			}else {
				// Entering from outside with a date set: UP lands on the lower time widget and
				// TRAVERSE_DOWN on the upper date widget.
				switch(dir) {
					case Canvas.UP:
						fTimeWidget.setFocus();
						return true;
					case TRAVERSE_DOWN:
						fDateWidget.setFocus();
						return true;
					default:
						return false;
				}
			}
		}
	}
	
	public boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
		// The whole item is reported as the visible rectangle whatever the direction.
		visRect_inout[0] = 0;
		visRect_inout[1] = 0;
		visRect_inout[2] = getWidth();
		visRect_inout[3] = getHeight();

		if((fDateWidget == null) && (fTimeWidget == null)) {
			return false;
		}
		
		int focusedWidget = OS.GetFocus();
	
		switch(fDateField.fInputMode) {
			case DateField.DATE :
				return traverseDate(dir, focusedWidget);
			case DateField.TIME:
				return traverseTime(dir, focusedWidget);
			case DateField.DATE_TIME:
				return traverseDateTime(dir, focusedWidget);
		}
		
		// Any input mode other than the three handled ones never takes focus.
		return false;
	}
	
	int getMinimumHeight() {
		if((fDateWidget != null) && (fTimeWidget != null)) {
			// Both widgets need 22 + 4 + 22 = 48 pixels.
			return FIELD_HEIGHT * 2 + FIELD_SPACE;
		}
		return FIELD_HEIGHT;
	}
	
	int getMinimumWidth() {
		return FIELD_WIDTH;
	}
}
