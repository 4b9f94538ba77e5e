package javax.microedition.midlet;

import com.ibm.ive.midp.IAppManager;
import com.ibm.ive.midp.IMIDletAccessor;
import com.ibm.ive.midp.MIDletManager;
import com.ibm.ive.midp.PlatformRequest;
import com.ibm.oti.security.midp.PermissionManager;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * A MIDP application. Only the application manager creates MIDlets: each is registered with its
 * accessor, through which the manager drives its life cycle, and starts paused.
 */
public abstract class MIDlet {
	private IAppManager fAppManager;

	/** The application manager's hold on this MIDlet. */
	private class Accessor implements IMIDletAccessor {
		private volatile int fState = MIDletManager.MIDLET_PAUSED;
		private int fId = -1;
		public int getState() {
			return fState;
		}
		public void setState(int state) {
			fState = state;
		}
		public int getId() {
			return fId;
		}
		public void setId(int id) {
			fId = id;
		}
		public void startApp() throws MIDletStateChangeException {
			MIDlet.this.startApp();
		}
		public void pauseApp() {
			MIDlet.this.pauseApp();
		}
		public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
			MIDlet.this.destroyApp(unconditional);
		}
		public void setAppManager(IAppManager appManager) {
			fAppManager = appManager;
		}
	}

protected MIDlet() {
	IAppManager appManager = MIDletManager.getAppManager();
	if (appManager == null) throw new SecurityException();
	appManager.incrementInstanceCount();
	if (!appManager.instantiationAllowed()) throw new SecurityException();
	MIDletManager.addMIDlet(this, new Accessor());
}

protected abstract void startApp() throws MIDletStateChangeException;

protected abstract void pauseApp();

protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

public final void notifyDestroyed() {
	fAppManager.midletDestroyed(this);
}

public final void notifyPaused() {
	fAppManager.midletPaused(this);
}

public final void resumeRequest() {
	fAppManager.requestStartApp(this);
}

public final String getAppProperty(String key) {
	return (String) fAppManager.getProperties().get(key);
}

public final boolean platformRequest(String url) throws ConnectionNotFoundException {
	return PlatformRequest.request(this, url);
}

/** 1 when the permission is granted, 0 when it is refused; the user may be asked. */
public final int checkPermission(String permission) {
	PermissionManager manager = PermissionManager.getManager();
	if (manager == null) return 1;
	return manager.isAllowed(permission) ? 1 : 0;
}
}
