package javax.microedition.lcdui;

import java.util.Vector;

import com.ibm.ive.midp.Rectangle;

/**
 * The peer of an item on a form, as FormPeer lays it out.
 */
interface IItemPeer {
	Rectangle getBounds();
	void dispose();
	Vector getPeers(int spaceLeftInRow, int fullWidth);
}
