/*
 * Reads Windows system colors for Display.getColor, turning the Windows 0x00BBGGRR layout into the
 * 0x00RRGGBB value that MIDP expects, and tells the shell window about displayable changes by
 * posting it a message. Specifiers without a mapped system color return 0.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Util;
import com.ibm.ive.midp.win.OS;

class DisplayPeer {
	ShellPeer fShellPeer;

	DisplayPeer(ShellPeer peer) {
		fShellPeer = peer;
	}

	protected int convertSystemColor(int systemColor) {
		// For example, system color 0x00FF8000 has red 0x00, green 0x80 and blue 0xFF, and becomes
		// 0x000080FF.
		int red		= (systemColor & 0x000000ff);
		int green	= (systemColor & 0x0000ff00) >> 8;
		int blue	= (systemColor & 0x00ff0000) >> 16;
		return (red << 16) | (green << 8) | blue;
	}

    int getSpecifiedColor(int colorSpecifier){
		int color = 0;	//black

		switch (colorSpecifier) {
			case Display.COLOR_BACKGROUND :
				// WinCE uses the window color for the background; other systems use the 3D face
				// color.
				if (OS.IsWinCE) {
					color = OS.GetSysColor(OS.COLOR_WINDOW);
				} else {
					color = OS.GetSysColor(OS.COLOR_3DFACE);
				}
				color = convertSystemColor(color);
				break;
			case Display.COLOR_FOREGROUND :
				Util.bodyUnimplemented();
				break;
			case Display.COLOR_HIGHLIGHTED_BACKGROUND :
				color = convertSystemColor(OS.GetSysColor(OS.COLOR_HIGHLIGHT));
				break;
			case Display.COLOR_HIGHLIGHTED_FOREGROUND :
				color = convertSystemColor(OS.GetSysColor(OS.COLOR_HIGHLIGHTTEXT));
				break;
			case Display.COLOR_BORDER :
				Util.bodyUnimplemented();
				break;
			case Display.COLOR_HIGHLIGHTED_BORDER :
				Util.bodyUnimplemented();
				break;
		}
		return color;
    }

	public void setCurrent(Displayable next) {
		// WM_USER + 1 tells the shell that the current displayable changed
		OS.PostMessageW(fShellPeer.fHandle, 1025, 0, 0);
	}
}
