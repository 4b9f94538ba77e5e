/*
 * The mutable drawing state of one Graphics, with clip and translation stored in absolute
 * coordinates.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Rectangle;

class GraphicsData{
	Rectangle fClipRect;
	Font fFont;
	int fStrokeStyle;
	int fColor;
	int fX;
	int fY;
	public GraphicsData(){}
}
