/*
 * ItemMediaAccessor gives media code a Graphics that draws into a CustomItem's native window. The
 * constructor registers it with MediaAccessManager. Each getGraphics call disposes the previous
 * context and builds a new one from the window's device context, returning null when the item has
 * no peer.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.IMediaAccessor;
import com.ibm.ive.midp.MediaAccessManager;
import com.ibm.ive.midp.win.OS;

class ItemMediaAccessor implements IMediaAccessor {

	private CustomItem fItem;
	private Graphics fGraphics;
        
	public ItemMediaAccessor(final CustomItem item) {
		if (item == null)
			throw new IllegalArgumentException();
		fItem = item;
		MediaAccessManager.addAccessor(item, this);
	}
	
	public Graphics getGraphics() {// return a graphics context valid for the item's window
		if (fItem.fPeer == null)
			return null;
		
		if (fGraphics != null)
		    fGraphics.dispose();
		
		fGraphics = new GraphicsPeer(OS.GetDC(fItem.fPeer.fHandle), fItem.fPeer.fHandle).getGraphics();
	    return fGraphics;
	}
}
