/*
 * ImageItem holds an image, alternative text and an appearance mode for display on a form. The
 * constructor checks layout and appearance mode before storing anything. ImageItemPeer sets fPeer,
 * and setImage forwards new images to that peer once it exists.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Util;

/**
 * @see Item
 */
public class ImageItem extends Item {
	/**
	 * layout constants
	 */
	static public final int LAYOUT_DEFAULT = 0;
	static public final int LAYOUT_LEFT = 1;
	static public final int LAYOUT_CENTER = 3;
	static public final int LAYOUT_RIGHT = 2;
	static public final int LAYOUT_NEWLINE_BEFORE = 0x100;
	static public final int LAYOUT_NEWLINE_AFTER = 0x200;

	Image fImage;
	String fAlternativeText;
	int fAppearanceMode;

	// the interface to the peer model
	ImageItemPeer fPeer;

	/**
	 * Validity is checked as setLayout checks it: with LAYOUT_2 only Item's bit mask applies.
	 */
	public ImageItem(String label, Image img, int layout, String altText, int appearanceMode) {
		super(label);

		// checkValidity runs only without LAYOUT_2; Item.setLayout still rejects bits outside its
		// own mask.
		if ((layout & LAYOUT_2) == 0)
			checkValidity(layout);
		checkAppearanceMode(appearanceMode);

		setLayout(layout);

		fImage = img;
		fAlternativeText = altText;
		fAppearanceMode = appearanceMode;
	}

	public ImageItem(String label, Image img, int layout, String altText) {
		this(label, img, layout, altText, PLAIN);
	}

	public String getAltText() {
		return fAlternativeText;
	}

	public Image getImage() {
		return fImage;
	}

	public void setAltText(String text) {
		fAlternativeText = text;
		Util.bodyUnimplemented();
	}

	public void setLayout(int aLayout) {
		if ((aLayout & LAYOUT_2) == 0)
			checkValidity(aLayout);
		super.setLayout(aLayout);
	}

	public void setImage(Image anImage) {
		fImage = anImage;
		// fPeer stays null until an ImageItemPeer is built, and the peer clears it again on
		// dispose.
		if (fPeer != null) {
			fPeer.setImage(anImage);
		}
	}

	public int getAppearanceMode() {
		return fAppearanceMode;
	}

	private void checkValidity(int aLayout) {
		// check for default
		if (aLayout == LAYOUT_DEFAULT)
			return;

		// The low byte must be one of the horizontal values 0 to 3. 0x101 passes, but 0x110
		// (LAYOUT_TOP) gives 0x10 and throws.
		switch (aLayout & 0xFF) {
			case LAYOUT_DEFAULT :
			case LAYOUT_LEFT :
			case LAYOUT_RIGHT :
			case LAYOUT_CENTER :
				break;

			default :
				throw new IllegalArgumentException();
		}

		// Only newline bits may appear in 0xF00. LAYOUT_SHRINK (0x400) throws here unless LAYOUT_2
		// is set.
		switch (aLayout & 0xF00) {
			case LAYOUT_DEFAULT :
			case LAYOUT_NEWLINE_AFTER :
			case LAYOUT_NEWLINE_BEFORE :
			case LAYOUT_NEWLINE_AFTER | LAYOUT_NEWLINE_BEFORE :
				break;

			default :
				throw new IllegalArgumentException();
		}
	}

	int getType() {
		return TYPE_IMAGE;
	}
}
