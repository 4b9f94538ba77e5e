/*
 * Builds a form from a DeviceOptions set. The constructor makes one item for each option that
 * applies on the current platform, stored at the option's own index in fFields. commandAction
 * reads the items back into the options by that same index. Save writes the values to the entry
 * and closes the default catalog, and both commands then show fPrevious again.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.DeviceOptions;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.MidletCatalog;
import com.ibm.ive.midp.ams.MidletEntry;
import com.ibm.ive.midp.ext.OS;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * Edits the device options a suite is launched with, those of this platform: a yes/no choice for
 * a boolean, a number or a text field. Save keeps them in the suite's catalog entry; both commands
 * return to the previous screen.
 */
public class MIDletOptionsPage extends Form implements CommandListener {
  protected MidletEntry fEntry;
  protected Displayable fPrevious;
  protected Display fDisplay;
  protected DeviceOptions fOptions;
  /**
   * Indexed like fOptions. Slots of options ignored on this platform stay null, and the instanceof
   * tests on save skip them.
   */
  protected Item[] fFields;
  protected Command fSaveCommand;
  protected Command fCancelCommand;

  public MIDletOptionsPage(MidletEntry entry, Displayable previous, Display display) {
    super(MidpMsg.getString("MidletInfoPage.buildForm.command.options")); //$NON-NLS-1$
    fEntry = entry;
    fPrevious = previous;
    fDisplay = display;
    fOptions = DeviceOptions.createDeviceOptions(entry);
    // Chosen before the loop that consults ignorePlatform. Smart phone is tested before Pocket PC,
    // and desktop is the fallback.
    fOptions.setPlatform(OS.isSmartPhone() ? DeviceOptions.PLATFORM_SP
        : OS.isPocketPC() ? DeviceOptions.PLATFORM_PPC : DeviceOptions.PLATFORM_DESKTOP);
    fFields = new Item[fOptions.size()];
    for (int i = 0; i < fOptions.size(); i++) {
      if (fOptions.ignorePlatform(i)) continue;
      Object value = fOptions.getValue(i);
      switch (DeviceOptions.getType(i)) {
        case DeviceOptions.TYPE_BOOLEAN:
          // A one-element MULTIPLE group serves as a check box, with the label repeated as the
          // element text.
          ChoiceGroup choice = new ChoiceGroup(fOptions.getLabel(i), ChoiceGroup.MULTIPLE, new String[] {fOptions.getLabel(i)}, null);
          // Only Boolean.TRUE checks the box; null or any other value leaves it clear.
          choice.setSelectedIndex(0, Boolean.TRUE.equals(value));
          fFields[i] = choice;
          break;
        case DeviceOptions.TYPE_INTEGER:
          // A numeric field of at most 10 characters, holding the value's string form.
          fFields[i] = new TextField(fOptions.getLabel(i), String.valueOf(value), 10, TextField.NUMERIC);
          break;
        default:
          // Other types get free text of up to 100 characters, and a null value shows as empty.
          fFields[i] = new TextField(fOptions.getLabel(i), value == null ? "" : value.toString(), 100, TextField.ANY); //$NON-NLS-1$
          break;
      }
      append(fFields[i]);
    }
    fSaveCommand = new Command(MidpMsg.getString("PermissionsPage.buildForm.command.save"), Command.OK, 0); //$NON-NLS-1$
    fCancelCommand = new Command(MidpMsg.getString("PermissionsPage.buildForm.command.cancel"), Command.CANCEL, 1); //$NON-NLS-1$
    addCommand(fSaveCommand);
    addCommand(fCancelCommand);
    setCommandListener(this);
  }

  public void commandAction(Command aCommand, Displayable aDisplayable) {
    if (aCommand == fSaveCommand) {
      for (int i = 0; i < fFields.length; i++) {
        if (fFields[i] instanceof ChoiceGroup) {
          // The check box state is stored back as a Boolean.
          fOptions.setValue(i, new Boolean(((ChoiceGroup) fFields[i]).isSelected(0)));
        } else if (fFields[i] instanceof TextField) {
          String text = ((TextField) fFields[i]).getString();
          if (DeviceOptions.getType(i) == DeviceOptions.TYPE_INTEGER) {
            try {
              fOptions.setValue(i, new Integer(text));
            } catch (NumberFormatException e) {
              continue;
            }
          } else {
            fOptions.setValue(i, text);
          }
        }
      }
      // Only Save writes and closes the catalog. Cancel skips both, so edits made on the form are
      // dropped.
      fOptions.saveValues(fEntry);
      MidletCatalog.getDefault().close();
    }
    // Every command, Save or otherwise, returns to the previous screen.
    fDisplay.setCurrent(fPrevious);
  }
}
