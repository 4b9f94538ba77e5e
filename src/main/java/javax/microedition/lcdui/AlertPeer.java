/*
 * Presents an Alert as a form whose items come from the Alert, and makes it content-modal when the
 * laid-out widgets are taller than the peer.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.win.OS;

class AlertPeer extends FormPeer {

	AlertPeer(ShellPeer parent, Alert d, int x, int y, int width, int height) {
		super(parent, d, x, y, width, height);
		OS.UpdateWindow(parent.fHandle);
	}
	
	int getItemCount(){
		return ((Alert)fDisplayable).getItemCount();
	}
	
	Item getItem(int index){
		return ((Alert)fDisplayable).getItem(index);
	}

	protected int createWidgets(int width){
		// Content-modal cancels any pending alarm and sets the timeout to FOREVER; passing false
		// changes neither.
		int ret = super.createWidgets(width);
		// content taller than the alert makes it modal
		if (ret > getHeight()){
			((Alert)fDisplayable).setContentModal(true);
		}else{
			((Alert)fDisplayable).setContentModal(false);
		}
		return ret;
	}

}
