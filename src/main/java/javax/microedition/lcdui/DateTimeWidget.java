package javax.microedition.lcdui;

import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.TCHAR;

import java.util.Calendar;

/**
 * A date and time picker control on a DateFieldPeer, showing its value in a format string (a
 * quoted literal shows as is). It tells its parent of changes and of its focus by WM_NOTIFY.
 */
class DateTimeWidget extends WinPeer {
	private static final TCHAR gClass = new TCHAR(0, "SysDateTimePick32", true); //$NON-NLS-1$

DateTimeWidget(DateFieldPeer parent, int style, TCHAR format) {
	super(parent, style);
	setFormat(format);
}

TCHAR getWindowClass() {
	return gClass;
}

int widgetStyle() {
	return super.widgetStyle() | OS.WS_TABSTOP;
}

/** Shows the calendar's date and time; null keeps the value. */
void setDate(Calendar calendar) {
	if (calendar == null) return;
	char[] systemTime = {(char) calendar.get(Calendar.YEAR), (char) (calendar.get(Calendar.MONTH) + 1),
			(char) (calendar.get(Calendar.DAY_OF_WEEK) - 1), (char) calendar.get(Calendar.DAY_OF_MONTH),
			(char) calendar.get(Calendar.HOUR_OF_DAY), (char) calendar.get(Calendar.MINUTE),
			(char) calendar.get(Calendar.SECOND), (char) calendar.get(Calendar.MILLISECOND)};
	OS.SendMessageW(fHandle, OS.DTM_SETSYSTEMTIME, OS.GDT_VALID, systemTime);
}

void setFormat(TCHAR format) {
	int bytes = format.length() * TCHAR.sizeof;
	int heap = OS.GetProcessHeap();
	int pointer = OS.HeapAlloc(heap, OS.HEAP_ZERO_MEMORY, bytes);
	OS.MoveMemory(pointer, format, bytes);
	OS.SendMessageW(fHandle, OS.DTM_SETFORMATW, 0, pointer);
	OS.HeapFree(heap, 0, pointer);
}
}
