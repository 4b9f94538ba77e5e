package javax.microedition.lcdui;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * An editable date, time, or both, on a form. Without a date set it shows no value.
 */
public class DateField extends Item {
	public static final int DATE = 1;
	public static final int TIME = 2;
	public static final int DATE_TIME = 3;
	DateFieldPeer fPeer;
	int fInputMode;
	private Date fDate;
	private Calendar fCalendar;

public DateField(String label, int mode) {
	this(label, mode, null);
}

public DateField(String label, int mode, TimeZone timeZone) {
	super(label);
	checkMode(mode);
	fInputMode = mode;
	fCalendar = Calendar.getInstance(timeZone == null ? TimeZone.getDefault() : timeZone);
}

private static void checkMode(int mode) {
	if (mode != DATE && mode != TIME && mode != DATE_TIME) throw new IllegalArgumentException();
}

public Date getDate() {
	return fDate == null ? null : new Date(fDate.getTime());
}

/** A TIME field keeps only the time of day, on 1 January 1970. */
public void setDate(Date date) {
	fDate = date == null ? null : normalize(date);
	if (fPeer != null) fPeer.setDate(fDate);
}

private Date normalize(Date date) {
	fCalendar.setTime(date);
	if (fInputMode == TIME) fCalendar.set(1970, Calendar.JANUARY, 1);
	return fCalendar.getTime();
}

public int getInputMode() {
	return fInputMode;
}

public void setInputMode(int mode) {
	checkMode(mode);
	if (mode == fInputMode) return;
	fInputMode = mode;
	if (fDate != null) fDate = normalize(fDate);
	if (fPeer != null) fPeer.updateInputMode();
}

/** The field's calendar, holding its date, or now when it has none. */
Calendar getCalendar() {
	fCalendar.setTime(fDate == null ? new Date() : fDate);
	return fCalendar;
}

/** The user changed the date: it is kept, and the form told. */
void updateDate(Date date) {
	fDate = date;
	if (fScreen != null && fScreen.getDisplayableType() == Displayable.TYPE_FORM) {
		((Form) fScreen).callItemStateChanged(this);
	}
}

int getType() {
	return TYPE_DATEFIELD;
}
}
