package javax.microedition.lcdui;

import java.util.Vector;

/**
 * See Choice
 * 
 */
class ChoiceImpl implements Choice {

	/**
	 * fStrings, fImages and fImageSnapshots are parallel vectors of equal length. For MULTIPLE
	 * lists, fSelectionList has the same length too. All of them are null when the list is empty.
	 */
	Vector fStrings;
	Vector fImageSnapshots;
	Vector fImages;
	IChoicePeer fPeer;
	int fFitPolicy;
	Vector fFonts;
	int fType;

	/**
	 * -1 for no selection...
	 */
	private int fSelectedIndex = -1;
	/**
	 * Holds one Boolean per element, and is used only when fType is MULTIPLE.
	 */
	private Vector fSelectionList;

	/**
	 * ChoiceImpl constructor
	 * 
	 * @param type
	 */
	public ChoiceImpl(int type) {
		fType = type;
	}

	public void setContents(String[] stringElements, Image[] imageElements) {
		if (stringElements == null) {
			throw new NullPointerException();
		}
		// Insert string elements
		fStrings = new Vector(stringElements.length);
		for (int i = 0; i < stringElements.length; i++) {
			if (stringElements[i] == null) {
				throw new NullPointerException();
			}
			fStrings.addElement(stringElements[i]);
		}
		// Make sure length of the images array match string array.
		if ((imageElements != null) && (imageElements.length != stringElements.length)) {
			throw new IllegalArgumentException();
		}
		// Insert Image elements and snapshot version of the images
		fImages = new Vector(stringElements.length);
		fImageSnapshots = new Vector(stringElements.length);
		if (imageElements != null) {
			for (int i = 0; i < imageElements.length; i++) {
				fImages.addElement(imageElements[i]);
				fImageSnapshots.addElement(createSnapshot(imageElements[i]));
			}
		} else {
			// add Null Objects in image vectors to match the string vector
			// in size
			fImages.setSize(stringElements.length);
			fImageSnapshots.setSize(stringElements.length);
		}
		// Update selection list or selection index
		if (fType == Choice.MULTIPLE) {
			fSelectionList = new Vector(stringElements.length);
			for (int i = 0; i < stringElements.length; i++) {
				fSelectionList.addElement(new Boolean(false));
			}
		} else {
			// Initialize the members
			if (stringElements.length != 0) {
				updateSelectionIndex(0);
			}
		}
	}

	public int append(String stringPart, Image imagePart) {
		if (stringPart == null) {
			throw new NullPointerException();
		}
		if (fStrings == null) {
			fStrings = new Vector();
			fImages = new Vector();
			fImageSnapshots = new Vector();
		}
		// The first element of a non-MULTIPLE list becomes selected, since index 0 exists once
		// the add below completes; so in a list built from an empty array.
		if (fType != Choice.MULTIPLE && fStrings.size() == 0) {
			// set selection Index to 0
			updateSelectionIndex(0);
		}
		// add entries to the vector
		fStrings.addElement(stringPart);
		fImages.addElement(imagePart);
		Image is = createSnapshot(imagePart);
		fImageSnapshots.addElement(is);
		
		//add entry to selection list if multiple selection type
		if (fType == Choice.MULTIPLE) {
			if (fSelectionList == null) {
				fSelectionList = new Vector();
			}
			fSelectionList.addElement(new Boolean(false));
		}
		// Notify peer
		int position = fStrings.size() - 1;
		if (fPeer != null) {
			fPeer.insert(position, stringPart, is);
		}
		return position;
	}

	/**
	 * Creates snapshot version of an image
	 * @param imagePart
	 * @return Image
	 */
	protected Image createSnapshot(Image imagePart) {
		// make sure we do not have null image
		if (imagePart == null) {
			return null;
		} else {
			return Image.createImage(imagePart);
		}
	}

	public void delete(int elementIndex) {
		checkIndex(elementIndex);

		fStrings.removeElementAt(elementIndex);

		fImages.removeElementAt(elementIndex);
		// The old snapshot is read before removal so it can be disposed at the end, after the peer
		// has dropped its row.
		Image is = (Image) fImageSnapshots.elementAt(elementIndex);
		fImageSnapshots.removeElementAt(elementIndex);
		if (fStrings.size() == 0) {
			fStrings = null;
			fImages = null;
			fImageSnapshots = null;
		}
		if (fType == Choice.MULTIPLE) {
			fSelectionList.removeElementAt(elementIndex);
			if (fSelectionList.size() == 0) {
				fSelectionList = null;
			}
		} else {
			// update selection List or index
			if (elementIndex == fSelectedIndex) {
				// select the first element, or nothing if the list is empty
				if (fStrings != null ) {
					updateSelectionIndex(0);
				} else {
					updateSelectionIndex(-1);
				}
			} else if (elementIndex < fSelectedIndex) {
				updateSelectionIndex(fSelectedIndex - 1);
			}
		}
		// update fonts and array if necessary
		if (fFonts != null && elementIndex < fFonts.size()) {
			fFonts.removeElementAt(elementIndex);
			if (fFonts.size() == 0) {
				fFonts = null;
			}
		}
		if (fPeer != null) {
			fPeer.delete(elementIndex);
		}
		if (is != null) {
			is.dispose();
		}
	}

	public void deleteAll() {
		if (fStrings == null) {
			return;
		}
		fStrings = null;
		fImages = null;
		if (fType == Choice.MULTIPLE) {
			fSelectionList = null;
		} else {
			updateSelectionIndex(-1);
		}
		if (fFonts != null) {
			fFonts = null;
		}
		if (fPeer != null) {
			fPeer.deleteAll();
		}
		// Snapshots are disposed only after the peer has been told to clear, so the peer no longer
		// shows any of them.
		if (fImageSnapshots != null) {
			int numImages = fImageSnapshots.size();
			for (int i = 0; i < numImages; i++) {
				Image is = (Image) fImageSnapshots.elementAt(i);
				if (is != null) {
					is.dispose();
				}
			}
			fImageSnapshots = null;
		}
	}

	public int getFitPolicy() {
		return fFitPolicy;
	}

	public Font getFont(int elementIndex) {
		checkIndex(elementIndex);
		// Both a missing entry and a null entry fall back to the system font.
		if ((fFonts != null) && (elementIndex < fFonts.size())) {
			Font f = (Font) fFonts.elementAt(elementIndex);
			if (f != null) {
				return f;
			} else {
				return Font.getFont(Font.FACE_SYSTEM);
			}
		} else {
			return Font.getFont(Font.FACE_SYSTEM);
		}
	}

	public Image getImage(int elementIndex) {
		checkIndex(elementIndex);
		return (Image) fImages.elementAt(elementIndex);
	}

	public int getSelectedFlags(boolean[] selectedArray_return) {
		if (selectedArray_return == null) {
			throw new NullPointerException();
		}
		// The length is checked only when the list is non-empty, so any non-null array is accepted
		// for an empty list.
		if (fStrings != null && (selectedArray_return.length < fStrings.size())) {
			throw new IllegalArgumentException();
		}
		if (fType == Choice.MULTIPLE) {
			return getSelectedFlagsMultiple(selectedArray_return);
		} else {
			return getSelectedFlagsSingle(selectedArray_return);
		}
	}

	private int getSelectedFlagsMultiple(boolean[] selectedArray_return) {
		int setNumber = 0;
		int count = 0;
		if (fSelectionList != null) {
			for (int i = 0; i < fSelectionList.size(); i++) {
				Boolean b = (Boolean) fSelectionList.elementAt(i);
				selectedArray_return[i] = b.booleanValue();
				if (selectedArray_return[i]) {
					setNumber++;
				}
				count++;
			}
		}

		// Entries past the element count are cleared so that callers can reuse a larger array.
		for (int i = count; i < selectedArray_return.length; i++) {
			selectedArray_return[i] = false;
		}

		return setNumber;
	}

	private int getSelectedFlagsSingle(boolean[] selectedArray_return) {
		for (int i = 0; i < selectedArray_return.length; i++) {
			selectedArray_return[i] = (i == fSelectedIndex);
		}
		// -1 means no selection, so the count is 0. Otherwise exactly one element is selected.
		return (fSelectedIndex == -1) ? 0 : 1;
	}

	public int getSelectedIndex() {
		if (fType == Choice.MULTIPLE) {
			return -1;
		} else {
			return fSelectedIndex;
		}
	}

	public String getString(int elementIndex) {
		checkIndex(elementIndex);
		return (String) fStrings.elementAt(elementIndex);
	}

	public void insert(int elementIndex, String stringPart, Image imagePart) {
		if (stringPart == null) {
			throw new NullPointerException();
		}
		if ((fStrings == null) && (elementIndex != 0)) {
			throw new IndexOutOfBoundsException();
		}
		// inserting into an empty list or at the end is an append
		if ((fStrings == null) || (elementIndex == fStrings.size())) {
			append(stringPart, imagePart);
			return;
		}
		checkIndex(elementIndex);

		fStrings.insertElementAt(stringPart, elementIndex);
		fImages.insertElementAt(imagePart, elementIndex);
		Image is = createSnapshot(imagePart);
		fImageSnapshots.insertElementAt(is, elementIndex);
		if (fType == Choice.MULTIPLE) {
			fSelectionList.insertElementAt(new Boolean(false), elementIndex);
		} else {
			// update selection index
			if (elementIndex <= fSelectedIndex) {
				updateSelectionIndex(fSelectedIndex + 1);
			}
		}
		//update fonts and array if necessary
		if (fFonts != null && elementIndex < fFonts.size()) {
			fFonts.insertElementAt(null, elementIndex);
		}
		
		if (fPeer != null) {
			fPeer.insert(elementIndex, stringPart, is);
		}
	}

	public boolean isSelected(int elementIndex) {
		checkIndex(elementIndex);
		if (fType == Choice.MULTIPLE) {
			Boolean b = (Boolean) fSelectionList.elementAt(elementIndex);
			return b.booleanValue();
		} else {
			if (elementIndex == fSelectedIndex) {
				return true;
			} else {
				return false;
			}
		}
		
	}

	public void set(int elementIndex, String stringPart, Image imagePart) {
		if (stringPart == null) {
			throw new NullPointerException();
		}
		checkIndex(elementIndex);
		fStrings.setElementAt(stringPart, elementIndex);
		fImages.setElementAt(imagePart, elementIndex);
		// The old snapshot is disposed once the peer shows the new one.
		Image old = (Image) fImageSnapshots.elementAt(elementIndex);
		Image is = createSnapshot(imagePart);
		fImageSnapshots.setElementAt(is, elementIndex);
		if (fPeer != null) {
			fPeer.set(elementIndex, stringPart, is);
		}
		if (old != null) {
			old.dispose();
		}
	}

	public void setFitPolicy(int fitPolicy) {
		switch (fitPolicy) {
		case Choice.TEXT_WRAP_DEFAULT:
		case Choice.TEXT_WRAP_ON:
		case Choice.TEXT_WRAP_OFF:
			fFitPolicy = fitPolicy;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void setFont(int elementIndex, Font font) {
		checkIndex(elementIndex);
		
		if (fFonts == null) {
			// Create empty font array
			if (font != null) {
				// The vector grows with nulls up to the index. For example, index 3 gives [null,
				// null, null, font]. A null font past the end is ignored because the default
				// already applies.
				fFonts = new Vector(elementIndex + 1);
				fFonts.setSize(elementIndex + 1);
				fFonts.setElementAt(font, elementIndex);
			}
		} else {
			if (elementIndex < fFonts.size()) {
				fFonts.setElementAt(font, elementIndex);
			} else if (font != null) {
				// increase the size of the font array and
				// add the font.
				fFonts.setSize(elementIndex + 1);
				fFonts.setElementAt(font, elementIndex);
			}
		}
		
		if (fPeer != null) {
			fPeer.setFont(elementIndex, font);
		}
	}

	public void setSelectedFlags(boolean[] selectedArrayToSet) {
		if (selectedArrayToSet == null) {
			throw new NullPointerException();
		}
		int size = size();
		// An empty list accepts any non-null array and does nothing.
		if (size == 0) return;
		
		if (selectedArrayToSet.length < size) {
			throw new IllegalArgumentException();
		}
		if (fType == Choice.MULTIPLE) {
			for (int i = 0; i < size; i++) {
				setSelectedIndex(i, selectedArrayToSet[i]);
			}
		} else {
			int i;
			// If no flag is set, element 0 is selected, because a non-empty single-choice list
			// always keeps one selection.
			int selectedIndex = 0;
			for (i = 0; i < size; i++) {
				if (selectedArrayToSet[i]) {
					selectedIndex = i;
					break;
				}
			}		
			setSelectedIndex(selectedIndex, true);
		}
	}

	public void setSelectedIndex(int elementIndex, boolean selected) {
		checkIndex(elementIndex);
		switch (fType) {
		case Choice.MULTIPLE:
			// With a peer attached, only the peer is told; the stored selection flag is left
			// unchanged here.
			if (fPeer != null) {
				fPeer.setSelectedIndex(elementIndex, selected);
			} else {
				fSelectionList.setElementAt(new Boolean(selected),
						elementIndex);
			}
			break;
			
		case Choice.IMPLICIT:
		case Choice.POPUP:
		case Choice.EXCLUSIVE:
			if (!selected) return;
			// With a peer attached, fSelectedIndex is not changed here; only the peer receives the
			// new index.
			if (fPeer == null) {
				updateSelectionIndex(elementIndex);
			} else {
				fPeer.setSelectedIndex(elementIndex, true);
			}
			break;
			
		default:
			//Nothing to do here
			break;
		}
	}

	Image getImageSnapshot(int index) {
		if (fImageSnapshots == null) {
			// Returns null while the list is empty, instead of throwing.
			return null; // Nothing to return if this is empty..
		} else {
			return (Image) fImageSnapshots.elementAt(index);
		}
	}

	public int size() {
		if (fStrings == null) {
			return 0;
		} else {
			return fStrings.size();
		}
	}

	/**
	 * Checks whether the given {@code elementIndex} is valid.
	 * 
	 * @param elementIndex
	 *            the index to check.
	 * @throws IndexOutOfBoundsException
	 *             if the {@code elementIndex} is not in the range [0;
	 *             {@link #size()} - 1].
	 */
	private void checkIndex(int elementIndex) {
		// When the list is empty, every index is rejected, including 0.
		if (fStrings == null) {
			throw new IndexOutOfBoundsException();
		}
		if (elementIndex < 0 || elementIndex > size() - 1) {
			throw new IndexOutOfBoundsException();
		}
	}

	void updateSelectionIndex(int newIndex) {
		fSelectedIndex = newIndex;
	}

	void updateSelectionList(int index, boolean flag) {
		fSelectionList.setElementAt(new Boolean(flag), index);
	}
}
