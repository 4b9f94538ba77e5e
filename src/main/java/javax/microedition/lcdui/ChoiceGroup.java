/*
 * A Form item that offers a list of choices. Every Choice method forwards to one ChoiceImpl, built
 * in the constructor for the validated type, while the item hooks fix the type tag and left
 * alignment and decide from layout bits where the line breaks.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.MidpMsg;

public class ChoiceGroup extends Item
    implements Choice
{

    /**
     * Holds the entries and selection state; set once by the constructor and never replaced.
     */
    ChoiceImpl fChoice;

    public ChoiceGroup(String label, int type)
    {
        super(label);
        // Only EXCLUSIVE, MULTIPLE and POPUP are accepted. Any other value, IMPLICIT included,
        // throws IllegalArgumentException.
        switch(type) {
            case EXCLUSIVE:
            case MULTIPLE:
            case POPUP:
                fChoice = new ChoiceImpl(type);
                return;
        }
        throw new IllegalArgumentException(MidpMsg.getString("ChoiceGroup.constructor.InvalidType"));
    }

    public ChoiceGroup(String label, int type, String elements[], Image images[])
    {
        // The type is checked first, so an invalid type throws before setContents sees the arrays.
        this(label, type);
        fChoice.setContents(elements, images);
    }

    public int append(String newString, Image newImage)
    {
        return fChoice.append(newString, newImage);
    }

    public void delete(int pos)
    {
        fChoice.delete(pos);
    }

    public Image getImage(int pos)
    {
        return fChoice.getImage(pos);
    }

    public int getSelectedFlags(boolean selectedArray_return[])
    {
        return fChoice.getSelectedFlags(selectedArray_return);
    }

    public int getSelectedIndex()
    {
        return fChoice.getSelectedIndex();
    }

    public String getString(int pos)
    {
        return fChoice.getString(pos);
    }

    public void insert(int pos, String str, Image img)
    {
        fChoice.insert(pos, str, img);
    }

    public boolean isSelected(int pos)
    {
        return fChoice.isSelected(pos);
    }

    public void set(int pos, String str, Image img)
    {
        fChoice.set(pos, str, img);
    }

    public void setSelectedFlags(boolean selectedArray[])
    {
        fChoice.setSelectedFlags(selectedArray);
    }

    public void setSelectedIndex(int pos, boolean selected)
    {
        fChoice.setSelectedIndex(pos, selected);
    }

    public int size()
    {
        return fChoice.size();
    }

    public void deleteAll()
    {
        fChoice.deleteAll();
    }

    public int getFitPolicy()
    {
        return fChoice.getFitPolicy();
    }

    public Font getFont(int index)
    {
        return fChoice.getFont(index);
    }

    public void setFitPolicy(int policy)
    {
        fChoice.setFitPolicy(policy);
    }

    public void setFont(int index, Font font)
    {
        fChoice.setFont(index, font);
    }

    int getType()
    {
        return TYPE_CHOICEGROUP;
    }

    int getHAlignment()
    {
        // Always left-aligned, whatever horizontal layout bits are set.
        return LAYOUT_LEFT;
    }

    boolean wantsNewlineBefore()
    {
        // True if either bit is set. LAYOUT_2 is shared with wantsNewlineAfter, so a layout of
        // LAYOUT_2 breaks the line on both sides.
        return (fLayout & (LAYOUT_2 | LAYOUT_NEWLINE_BEFORE)) != 0;
    }

    boolean wantsNewlineAfter()
    {
        // For example, LAYOUT_NEWLINE_AFTER alone breaks only after the item, while LAYOUT_2
        // breaks on both sides.
        return (fLayout & (LAYOUT_2 | LAYOUT_NEWLINE_AFTER)) != 0;
    }
}
