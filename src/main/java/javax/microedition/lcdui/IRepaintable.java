/*
 * Lets a component have a region repainted and report its display and paint thread.
 */
package javax.microedition.lcdui;

interface IRepaintable {
	void performRepaint(int x, int y, int w, int h);
	Display getDisplay();
	Thread getPaintThread();
}
