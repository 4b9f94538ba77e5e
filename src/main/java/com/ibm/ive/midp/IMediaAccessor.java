/*
 * Exposes one Graphics object through getGraphics, chosen by each implementation.
 */
package com.ibm.ive.midp;

import javax.microedition.lcdui.Graphics;

public interface IMediaAccessor {
	public Graphics getGraphics();
}
