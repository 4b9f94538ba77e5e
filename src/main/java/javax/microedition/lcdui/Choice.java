/*
 * Contract for a list of elements, each a string with an optional image, that tracks which
 * elements are selected and lets the caller choose per-element fonts and how long text fits.
 */
package javax.microedition.lcdui;

public interface Choice {
	/**
	 * EXCLUSIVE, MULTIPLE, IMPLICIT and POPUP are the kinds of choice.
	 */
	public static final int EXCLUSIVE = 1;
	public static final int MULTIPLE = 2;
	public static final int IMPLICIT = 3;
	public static final int POPUP = 4;
	/**
	 * The TEXT_WRAP values are the fit policies taken by setFitPolicy and returned by
	 * getFitPolicy.
	 */
	public static final int TEXT_WRAP_DEFAULT = 0;
	public static final int TEXT_WRAP_ON = 1;
	public static final int TEXT_WRAP_OFF = 2;

	public int size();
	public String getString(int elementNum);
	public Image getImage(int elementNum);
	public int append(String stringPart, Image imagePart);
	public void insert(int elementNum, String stringPart, Image imagePart);
	public void delete(int elementNum);
	public void deleteAll();
	public void set(int elementNum, String stringPart, Image imagePart);
	public boolean isSelected(int elementNum);
	public int getSelectedIndex();
	public int getSelectedFlags(boolean[] selectedArray_return);
	public void setSelectedIndex(int elementNum, boolean selected);
	public void setSelectedFlags(boolean[] selectedArray);
	public void setFitPolicy(int fitPolicy);
	public int getFitPolicy();
	public void setFont(int elementNum, Font font);
	public Font getFont(int elementNum);
}
