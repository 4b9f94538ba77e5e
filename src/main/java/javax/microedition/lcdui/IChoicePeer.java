/*
 * Changes a choice component pushes to its peer: inserting, deleting or replacing elements, fonts,
 * selection and change notification.
 */
package javax.microedition.lcdui;

interface IChoicePeer {
	void insert(int elementNum, String stringPart, Image imagePart);
	void delete(int elementNum);
	void deleteAll();
	void set(int elementNum, String stringPart, Image imagePart);
	void setFont(int elementNum, Font font);
	void setSelectedIndex(int num, boolean selected);
	void fireStateChanged();
}
