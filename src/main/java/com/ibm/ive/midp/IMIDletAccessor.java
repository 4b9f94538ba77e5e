package com.ibm.ive.midp;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The application manager's hold on a MIDlet: its state (0 active, 1 paused, 2 destroyed), its
 * index in the suite and its life-cycle methods.
 */
public interface IMIDletAccessor {
	public int getState();
	public void setState(int state);
	public int getId();
	public void setId(int id);
	public void startApp() throws MIDletStateChangeException;
	public void pauseApp();
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException;
	public void setAppManager(IAppManager appManager);
}
