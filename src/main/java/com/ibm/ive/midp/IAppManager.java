/*
 * Declares what an application manager provides: MIDlet names and launch by index, lifecycle
 * requests and notifications, properties, and instance counting.
 */
package com.ibm.ive.midp;

import javax.microedition.midlet.MIDlet;

public interface IAppManager {
	String[] getMIDletNames();
	void launch(int index);
	void midletDestroyed(MIDlet m);
	void midletPaused(MIDlet m);
	MidletProperties getProperties();
	boolean instantiationAllowed();
	void incrementInstanceCount();
	void requestStartApp(MIDlet m);
	void requestPauseApp(MIDlet m);
	boolean requestDestroyApp(MIDlet m);
	void killApplication();
}
