/*
 * Holds static state: a table from each MIDlet to its accessor, and one shared app manager. Call
 * initialize before addMIDlet, since addMIDlet hands the accessor whatever manager is held at that
 * moment, null if none.
 */
package com.ibm.ive.midp;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class MIDletManager {
	
	public static final int MIDLET_ACTIVE = 0;
	public static final int MIDLET_PAUSED = 1;
	public static final int MIDLET_DESTROYED = 2;
	
	private static Hashtable gMidlets;
	private static IAppManager gAppManager;
	
	public static void initialize(IAppManager appManager) {
		gAppManager = appManager;
	}
	
	public static void addMIDlet(MIDlet m, IMIDletAccessor a) {
		if (gMidlets == null)
			gMidlets = new Hashtable();
		gMidlets.put(m, a);
		a.setAppManager(gAppManager);
	}
	
	public static IMIDletAccessor getAccessor(MIDlet m) {
		// Returns null if no MIDlet was ever added or this one is unregistered.
		if (gMidlets == null)
			return null;
		if (gMidlets.containsKey(m))
			return (IMIDletAccessor)gMidlets.get(m);
		return null;
	}
	
	public static IAppManager getAppManager() {
		return gAppManager;
	}

}
