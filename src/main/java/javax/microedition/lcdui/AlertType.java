/*
 * Each predefined type carries one Device sound id, and playSound plays it through Device and
 * reports true. A subclass made with the protected constructor plays the info sound.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * The kind of an Alert, with the sound the device plays for it.
 */
public class AlertType {
	public static final AlertType INFO = new AlertType(Device.SOUND_INFO);
	public static final AlertType WARNING = new AlertType(Device.SOUND_WARNING);
	public static final AlertType ERROR = new AlertType(Device.SOUND_ERROR);
	public static final AlertType ALARM = new AlertType(Device.SOUND_ALARM);
	public static final AlertType CONFIRMATION = new AlertType(Device.SOUND_CONFIRMATION);
	private int fSound;

protected AlertType() {
	this(Device.SOUND_INFO);
}

private AlertType(int sound) {
	fSound = sound;
}

public boolean playSound(Display display) {
	// A null display is rejected, although the sound itself does not use it.
	if (display == null) throw new NullPointerException();
	Device.playSound(fSound);
	return true;
}
}
