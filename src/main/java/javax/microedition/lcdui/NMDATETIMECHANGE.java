/*
 * Copies a native date-time change notification: its header, followed by the four flag bytes after
 * it.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.win.NMHDR;
import com.ibm.ive.midp.win.OS;

class NMDATETIMECHANGE {
	NMHDR nmhdr = new NMHDR();
	byte[] dwFlags = new byte[4]; // DWORD
	
	NMDATETIMECHANGE(int pointer) {
		OS.MoveMemory(nmhdr, pointer, NMHDR.sizeof);
		OS.MoveMemory(dwFlags, pointer + NMHDR.sizeof, 4 /* sizeof(DWORD) */);
	}
}
