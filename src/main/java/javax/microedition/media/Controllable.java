/*
 * Defines how an object hands out its Control objects, all at once or one by type.
 */
package javax.microedition.media;

public interface Controllable {
	public Control[] getControls();
	public Control getControl(String controlType);
}
