/*
 * Marker interface with no methods, implemented by every control a Controllable hands out.
 */
package javax.microedition.media;

public interface Control {
}
