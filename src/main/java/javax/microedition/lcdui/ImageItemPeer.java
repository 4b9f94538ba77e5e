/*
 * ImageItemPeer shows an ImageItem's image in a native STATIC control with SS_BITMAP style. The
 * static initializer reads that class's window procedure into ImageItemProc. The constructor links
 * the item to this peer and pushes the current image, and setImage then re-lays out the form.
 * Preferred size follows the image's dimensions, or 0 without an image.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.TCHAR;
import com.ibm.ive.midp.win.WNDCLASS;

import java.util.Vector;

class ImageItemPeer extends ItemPeer implements IItemPeer{
	
	static final int ImageItemProc;
	static final TCHAR ImageItemClass = new TCHAR(0, "STATIC", true);
	
	static {
		WNDCLASS lpWndClass = new WNDCLASS();
		OS.GetClassInfo(0, ImageItemClass, lpWndClass);
		ImageItemProc = lpWndClass.lpfnWndProc;
	}

	private ImageItem fImage;
	private FormPeer fForm;

	public ImageItemPeer(FormPeer parent, ImageItem image) {
		super(parent, image);
		
		fImage = image;
		fImage.fPeer = this;
		// fForm is still null here, so setImage skips the form layout during construction.
		setImage(fImage.getImage());
		fForm = parent;
	}

	public void setImage(final Image newImage) {
		if (newImage != null) {
			// The uncached copy never joins the ImageCache list, so cleanup never freezes the
			// bitmap the control is showing.
			Image imageCopy = Image.createUncachedImage(newImage);
			
			OS.SendMessageW(fHandle, OS.STM_SETIMAGE, OS.IMAGE_BITMAP, imageCopy.fPeer.bmHandle);
		} else {
			// No image: the control shows none.
			OS.SendMessageW(fHandle, OS.STM_SETIMAGE, OS.IMAGE_BITMAP, 0);
		}
		
		if (fForm != null)
			fForm.layout();
	}

	TCHAR getWindowClass() {
		return ImageItemClass;
	}

	/**
	 * The whole item is always a single peer, whatever space is left in the row.
	 */
	public Vector getPeers(int spaceLeftInRow, int fullWidth) {
		Vector vector = new Vector();
		
		vector.addElement(this);
		
		return vector;
	}

	int widgetStyle() {
		return super.widgetStyle() | OS.SS_BITMAP;
	}

	int getNativePreferredWidth(int heightConstraint) {
		Image image = fImage.getImage();
		
		if (image != null) {
			return image.getWidth();
		} else {
			return 0;
		}
	}

	int getNativePreferredHeight(int widthConstraint) {
		Image image = fImage.getImage();
		
		if (image != null) {
			return image.getHeight();
		} else {
			return 0;
		}
	}

	int getMinimumHeight() {
		return 1;
	}

	int getMinimumWidth() {
		return 1;
	}
	
	public void dispose() {
		super.dispose();
		
		// Clearing the link stops ImageItem.setImage from forwarding to a disposed peer.
		fImage.fPeer = null;
	}
	
	public boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
		// We do not support tabbing to ImageItem.
		return false;
	}
}
