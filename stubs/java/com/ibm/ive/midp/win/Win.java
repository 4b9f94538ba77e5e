/*
 * Part of the stand-in for Win32 (see OS): one window, its place, its messages' owner thread,
 * its update region, scroll bar and what its system class keeps.
 */
package com.ibm.ive.midp.win;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

final class Win {
	int handle;
	Win parent;
	Vector children = new Vector();
	String className;
	int style, exStyle, id, proc, font, menu;
	String text = ""; //$NON-NLS-1$
	int x, y, width, height;
	Thread thread;
	Rectangle update;
	boolean redraw = true;
	BufferedImage surface;
	int scrollMin, scrollMax = 100, scrollPage, scrollPos;
	boolean scrollBar;
	int background = 0xffffff;
	Object data;

	static final int CAPTION = 19, FRAME = 3;

boolean isTopLevel() {
	return parent == null && (style & OS.WS_CAPTION) != 0;
}

int border() {
	if ((exStyle & OS.WS_EX_CLIENTEDGE) != 0) return 2;
	return (style & OS.WS_BORDER) != 0 ? 1 : 0;
}

/** The client area's left edge in window coordinates. */
int clientX() {
	return isTopLevel() ? FRAME : border();
}

int clientY() {
	return isTopLevel() ? FRAME + CAPTION + (menu != 0 ? CAPTION : 0) : border();
}

int clientWidth() {
	int w = width - 2 * clientX() - (scrollBar ? OS.SCROLLBAR_WIDTH : 0);
	return Math.max(0, w);
}

int clientHeight() {
	return Math.max(0, height - clientY() - (isTopLevel() ? FRAME : border()));
}

boolean isVisible() {
	for (Win w = this; w != null; w = w.parent) {
		if ((w.style & OS.WS_VISIBLE) == 0) return false;
	}
	return true;
}

/** The client origin in screen coordinates. */
int screenX() {
	return (parent == null ? x : parent.screenX() + x) + clientX();
}

int screenY() {
	return (parent == null ? y : parent.screenY() + y) + clientY();
}

/** The client surface, made again at the client size when that changed. */
BufferedImage surface() {
	int w = Math.max(1, clientWidth()), h = Math.max(1, clientHeight());
	if (surface == null || surface.getWidth() != w || surface.getHeight() != h) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new java.awt.Color(Gdi.rgb(background)));
		g.fillRect(0, 0, w, h);
		if (surface != null) g.drawImage(surface, 0, 0, null);
		g.dispose();
		surface = image;
	}
	return surface;
}

Win root() {
	Win w = this;
	while (w.parent != null) w = w.parent;
	return w;
}
}
