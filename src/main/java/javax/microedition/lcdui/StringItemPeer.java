/*
 * Lays out a string item's text as a set of native label windows and tracks them so they can be
 * focused, measured and disposed. getPeers splits the text at each '\n' and hands each segment to
 * addPeers. addPeers uses findNext to measure prefixes with the item's font and cut them into rows
 * that fit the width. createLabelPeer makes one LabelPeer per row. The labels are kept in
 * fCurrentPeers until the next getPeers call or dispose, and setFocus and getBounds work on that
 * list.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Rectangle;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.RECT;

import java.util.Vector;

class StringItemPeer implements IItemPeer {
	private StringItem fStringItem;
	private FormPeer fForm;
	private WinPeer fParent;
	/**
	 * Labels from the last getPeers call; null before the first call, after dispose and after a
	 * call where the text was null.
	 */
	private Vector fCurrentPeers;

	public StringItemPeer(FormPeer parent, StringItem stringItem) {
		init(parent, parent, stringItem);
	}

	public StringItemPeer(WinPeer parent, StringItem stringItem) {
		init(null, parent, stringItem);
	}

	private void init(FormPeer formPeer, WinPeer parent, StringItem stringItem) {
		fForm = formPeer;
		fParent = parent;
		fStringItem = stringItem;
		stringItem.fPeer = this;
	}

	public void dispose() {
		if (fCurrentPeers != null) {
			disposeOfChildren();
		}
		// Clears the item's back link so the item no longer reaches a disposed peer.
		fStringItem.fPeer = null;
	}

	private void disposeOfChildren() {
		for (int i = 0; i < fCurrentPeers.size(); i++) {
			WinPeer peer = (WinPeer) fCurrentPeers.elementAt(i);
			peer.dispose();
		}
		fCurrentPeers = null;
	}

	/**
	 * The text is not stored here: relayout calls getPeers again, which rebuilds labels from the
	 * item's current text. Only peers built with a FormPeer can relayout.
	 */
	public void setText(String text) {
		if (fForm != null) {
			// force a layout
			fForm.layout();
		}
	}

	public void setFont(Font font) {
		if (fForm != null) {
			// force a layout
			fForm.layout();
		}
	}

	public Vector getPeers(int spaceLeftInRow, int fullWidth) {
		int preferredWidth = fStringItem.fPreferredWidth;
		// A preferred width of -1 means unset; otherwise it caps both widths, e.g. preferred 80
		// with 120 left in the row gives 80.
		if (preferredWidth != -1) {
			if (preferredWidth < spaceLeftInRow) {
				spaceLeftInRow = preferredWidth;
			}
			if (preferredWidth < fullWidth) {
				fullWidth = preferredWidth;
			}
		}
		if (fCurrentPeers != null) {
			disposeOfChildren();
		}
		String string = fStringItem.getText();
		if (string == null) {
			return new Vector();
		}
		Vector peers = new Vector();
		int length = string.length();
		int nextNewLine;
		// Uses <= so a trailing newline yields a final empty segment: "ab\n" gives "ab" then "" (a
		// blank row). Only the first segment can continue the current row; later ones pass 0 and
		// start on a new row.
		for (int start = 0; start <= length; start = nextNewLine + 1) {
			nextNewLine = string.indexOf('\n', start);
			nextNewLine = nextNewLine == -1 ? string.length() : nextNewLine;
			String subString = string.substring(start, nextNewLine);
			addPeers(start == 0 ? spaceLeftInRow : 0, fullWidth, peers, subString);
		}
		fCurrentPeers = peers;
		return peers;
	}

	private void addPeers(int spaceLeftInRow, int fullWidth, Vector peers, String string) {
		int subStart = 0;
		int subEnd = 0;
		int subLength = string.length();
		if (subLength == 0) {
			peers.addElement(createLabelPeer(string, fullWidth));
			return;
		}
		// Fills what is left of the current row without splitting words; skipping subEnd + 1 drops
		// the space at the break. If the first word does not fit, nothing is added and the loop
		// below starts at 0.
		if (spaceLeftInRow != 0) {
			subEnd = findNext(0, spaceLeftInRow, false, string);
			if (subEnd > subStart) {
				String substring = string.substring(subStart, subEnd);
				peers.addElement(createLabelPeer(substring, fullWidth));
				subStart = subEnd + 1;
			}
		}
		while (subEnd < subLength) {
			subEnd = findNext(subStart, fullWidth, true, string);
			// No progress means nothing more fits, which stops an endless loop.
			if (subEnd == subStart) {
				break;
			}
			String substring = string.substring(subStart, subEnd);
			peers.addElement(createLabelPeer(substring, fullWidth));
			subStart = subEnd;
		}
	}

	private LabelPeer createLabelPeer(String string, int fullWidth) {
		// On WinCE the text is trimmed and given a trailing space, but the space is dropped if it
		// makes the label wider than the row.
		if (OS.IsWinCE) {
			string = string.trim();
			LabelPeer label = new LabelPeer(fParent, string + " ", 12, fStringItem);
			if (label.getWidth() > fullWidth) {
				label = new LabelPeer(fParent, string, 12, fStringItem);
				return label;
			}
			return label;
		}
		else {
			return new LabelPeer(fParent, string, 12, fStringItem);
		}
	}
	/**
	 * Grows the candidate word by word up to each space and returns the end of the longest prefix
	 * that fits. For "hello world" where only "hello" fits, it returns 5. A first word too wide on
	 * its own is cut per character when breakWordsIfNeeded is set; otherwise start is returned,
	 * meaning nothing fits.
	 */
	private int findNext(int start, int spaceLeft, boolean breakWordsIfNeeded, String text) {
		int lastend = start;
		int end = start;
		int font = fStringItem.getFont().fPeer.getHandle();
		do {
			int nextSpace = text.indexOf(' ', lastend + 1);
			end = nextSpace == -1 ? text.length() : nextSpace;
			int width = LabelPeer.getWidth(text.substring(start, end), fParent.fHandle, font);
			if (width > spaceLeft) {
				if (lastend == start && breakWordsIfNeeded) {
					for (int i = start + 1; i < text.length(); i++) {
						String substring = text.substring(start, i);
						width = LabelPeer.getWidth(substring, fParent.fHandle, font);
						if (width > spaceLeft) {
							return i - 1;
						}
					}
				} else {
					return lastend;
				}
			} else {
				lastend = end;
			}
		} while (end != text.length());
		return end;
	}

	/**
	 * Set the focus to this widget.
	 */
	public boolean setFocus(boolean top) {
		if (fCurrentPeers == null || fCurrentPeers.size() == 0) {
			return false;
		}
		WinPeer peer = (WinPeer) fCurrentPeers.elementAt(0);
		peer.setFocus();
		// Focus goes to the first label, but false is returned whatever happens.
		return false;
	}

	public Rectangle getBounds() {
		if (fCurrentPeers == null) {
			return new Rectangle(0, 0, 0, 0);
		}
		// Takes the union of all label rectangles, starting from extreme values so the first label
		// sets every edge.
		int top = Integer.MAX_VALUE;
		int bottom = Integer.MIN_VALUE;
		int left = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE;
		int size = fCurrentPeers.size();
		for (int i = 0; i < size; i++) {
			WinPeer peer = (WinPeer) fCurrentPeers.elementAt(i);
			RECT bounds = peer.getWindowBounds();
			if (bounds.left < left) {
				left = bounds.left;
			}
			if (bounds.right > right) {
				right = bounds.right;
			}
			if (bounds.top < top) {
				top = bounds.top;
			}
			if (bounds.bottom > bottom) {
				bottom = bounds.bottom;
			}
		}
		return new Rectangle(left, top, right - left, bottom - top);
	}
}
