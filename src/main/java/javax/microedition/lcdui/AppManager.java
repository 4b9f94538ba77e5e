package javax.microedition.lcdui;

import com.ibm.ive.midp.BlockingQueue;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.DeviceOptions;
import com.ibm.ive.midp.IAppManager;
import com.ibm.ive.midp.IMIDletAccessor;
import com.ibm.ive.midp.MIDletManager;
import com.ibm.ive.midp.MIDletSuite;
import com.ibm.ive.midp.MidletProperties;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.win.MSG;
import com.ibm.ive.midp.win.OS;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.security.midp.UserPermissionAgent;
import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Interface to the Win32 message pipe.
 */
class AppManager implements IAppManager {
    /** This is the host AppManager of the application */
    static AppManager gAppManager; 
    
    /** The MidletProperties for the midlet suite */
    static MidletProperties gProperties;

	/** The midlet table, telling the instances of the run midlets */
    Hashtable fMidletTable;
	/** The shell/midlet table */
    Hashtable fShellLookup;
    
    private Object fWaitObj = new Object();
    private boolean fWait;
    
    /** The number of simultaneous instances. */
    private int fInstanceCount;

    /** The thread that runs the Win32 message loop */
    private Thread fMessageDispatchThread;
	private int fMessageDispatchThreadPriority;
    
	/** True whilst the message loop is running. */
	private boolean fMessageDispatchThreadRunning = false;

    /** 
     * This is the message only window used by the message dispatch thread
     * when launching midlets.
     */
    private MessageOnlyWindow fMsgWindow;

    /** ShellPeer last brought to front */
    private ShellPeer fLastShell;
    
	/** The queue and thread that run the serial event runnables */
	private BlockingQueue fSerialEventQueue;
    private Thread fSerialEventThread;
    private int fSerialEventTimeout;
       
    /** 
     * Runnables that are to be executed on a clean shutdown 
     */
    private static Runnable gShutdownClass;
    private static Vector gShutdownRunnables;
        
    /** MIDP version taken from the suite's MicroEdition-Profile, 0 until computed */
    private static int gMidpVersion = 0;
    
    /**
    * Registers a shutdown hook that runs the shutdown runnables and
    * prints the native resource usage.
    */
	static {
		/*
		 * Not registered on PPC and SP.
		 */
		if ((!OS.IsPPC) && (!OS.IsSP)) {
			gShutdownClass = new Runnable()
			{
				public void run()
				{
					// run shutdown runnables
					if ((gShutdownRunnables != null) && (gShutdownRunnables.size() > 0)) {
						// The size is taken once, so runnables added while shutdown runs are not
						// executed; null entries are skipped.
						int size = gShutdownRunnables.size();
						for(int i = 0; i < size; i++) {
							Runnable r = (Runnable)gShutdownRunnables.elementAt(i);
							if (r != null) {
								r.run();
							}
						}
					}

					OS.printNativeResourceUsage();
				}
			};
			VM.addShutdownClass(gShutdownClass);
		}
	}
	
	/**
	 * Add the given runnable to the list of those to run at shutdown.
	 */
	static void addShutdownRunnable(Runnable r) {
		if(gShutdownRunnables == null) {
			gShutdownRunnables = new Vector();
		}
		gShutdownRunnables.addElement(r);
	}
	
	/**
	 *	Constructor. 
	 */
    public AppManager(String jadFile){
		init(jadFile);
		MIDletManager.initialize(this);
    }
    
    /**
     *	Returns the names of all midlets declared in the suite.
     */
	 public String[] getMIDletNames() {
		int midletNum = 1;
		Vector midletNames = new Vector();
		// Properties are read as MIDlet-1, MIDlet-2, ... and the scan stops at the first missing
		// number.
		String midletName = (String) gProperties.get("MIDlet-"+midletNum);		
		while (midletName != null) {
			// The name is the text before the first comma, e.g. "Game, /icon.png, a.b.Game" gives
			// "Game".
			midletName = midletName.substring (0, midletName.indexOf (','));
			midletNames.addElement (midletName);
			midletName = (String) gProperties.get("MIDlet-"+(++midletNum));
		}			
		String[] returnValue = new String[midletNames.size ()];
		midletNames.copyInto (returnValue);
		return returnValue;
	}
    /**
    * Check if a entry point to a midlet instance is allowed.
    */
    public boolean instantiationAllowed () {
       // True while the count is 0 or 1; launch and open reset it to 0 before creating a midlet or
       // the picker.
       if (fInstanceCount <= 1)
			return true;
		return false;
    }

    /**
     * Count number of instantiations.
     */
    public void incrementInstanceCount () {
    	++fInstanceCount;
    }
    
    /** 
     * Reset the instance count.
     */
    private void allowInstantiation () {
       fInstanceCount = 0;
    }

	/**
	* Launches the midlet with the given index. If the midlet is already running
	* its shell is brought to front; if it has been destroyed it is launched again.
	*/		
	public void launch (int index) {
		if (fMidletTable == null) 
			fMidletTable = new Hashtable ();
		MIDlet testMidlet = (MIDlet) fMidletTable.get (new Integer (index));
		if (testMidlet == null) {
			// index is zero-based while the MIDlet-n properties start at 1, so index 0 reads
			// MIDlet-1.
			String className = getClassName(index+1);
			if (className == null) {
				System.out.println(MidpMsg.getString("AppManager.error.no_midlets_found_in_jad"));
				terminateApplication ();
				return;
			}
			// convert path-style names to dotted class names
			if (className.indexOf('/') != -1) {
				// E.g. "a/b/Game" becomes "a.b.Game" for Class.forName.
				className = className.replace('/', '.');
			}
			try {    
				// Set before the midlet is created so that midletLaunched blocks while the midlet
				// has no current displayable; only signal(), called from midletDestroyed, clears
				// it.
				fWait = true;
				allowInstantiation ();
				MIDlet midlet = (MIDlet) (Class.forName(className).newInstance ());
				IMIDletAccessor accessor = MIDletManager.getAccessor (midlet);
				accessor.setId (index);
				// Keyed by the same zero-based index stored as the accessor id, which
				// midletDestroyed uses to remove the entry.
				fMidletTable.put (new Integer (index), midlet);
				launch (midlet);
			} catch (IllegalAccessException e) {
				handleException(MidpMsg.getString("AppManager.launch_I.handleException1"), e);
			} catch (InstantiationException e) {
				handleException(MidpMsg.getString("AppManager.launch_I.handleException2"), e);
			} catch (ClassNotFoundException e) { 
				handleException(MidpMsg.getString("AppManager.launch_I.handleException3"), e);
			}
		} else {
			IMIDletAccessor accessor = MIDletManager.getAccessor (testMidlet);
			if (accessor.getState () == MIDletManager.MIDLET_DESTROYED) {
				// launch starts only a paused midlet
				accessor.setState (MIDletManager.MIDLET_PAUSED);
				launch (testMidlet);
			} else {
				ShellPeer shellPeer = (ShellPeer)fShellLookup.get (testMidlet);
				OS.BringWindowToTop (shellPeer.fHandle);
				OS.SetForegroundWindow (shellPeer.fHandle);
				fLastShell = shellPeer;
			}
		}
	}

	/**
	 * Called by AppManager.launch () to launch a midlet.
	 * Asks the MIDletAccessor to be started.  If it fails to start,
	 * the midlet is destroyed.
	 * @param midlet the midlet to be launched
	 */
	protected void launch(MIDlet midlet) {
		IMIDletAccessor midletAccessor = MIDletManager.getAccessor(midlet);
		startMidlet(midlet, midletAccessor);

		// A midlet still paused after startApp is destroyed here, so that
		// the shutdown goes through midletDestroyed.
		if(midletAccessor.getState() == MIDletManager.MIDLET_PAUSED) {
			try {
				midletAccessor.destroyApp(true);
				midletAccessor.setState(MIDletManager.MIDLET_DESTROYED);
			} catch(MIDletStateChangeException e) {
			}
		}
		if(midletAccessor.getState() == MIDletManager.MIDLET_DESTROYED) {
			// abort	
			midletDestroyed(midlet);
		} else {
			// Shells are created in midletLaunched, so on any other thread the work is handed to
			// the message only window owned by the dispatch thread, whose GetMessageW loop
			// receives messages for windows that thread creates.
			if (Thread.currentThread() != fMessageDispatchThread) {
				fMsgWindow.midletLaunched(midlet);	
			} else {
				midletLaunched(midlet);
			}
		}
	}


	/**
	* Construct the PermissionManager and apply it
	*/
	private void setSecurity () { 
        String [] jadPermissions = parseJadPermissions ();
		String domain = Device.getSecurityDomain ();
		UserPermissionAgent userAgent = new UserPermission ((String)gProperties.get("MIDlet-Vendor"));
		PermissionManager.setManager (new PermissionManager((String)gProperties.get("MIDlet-Name"), jadPermissions, domain, userAgent));
	}
	
    
    /**
     * Collects the permission names from the MIDlet-Permissions and
     * MIDlet-Permissions-Opt properties.
     */
    private String[] parseJadPermissions() 
    {
        // first, get the permissions
        Vector permissions = new Vector();

        // fetch a comma separated string and tokenize it
		String value = (String)gProperties.get("MIDlet-Permissions");
		// Absent or empty values add nothing; required permissions come first, then optional ones,
		// and duplicates are kept.
		if (value != null && value.length() != 0)
			tokenizeProperty(value,permissions);

		value = (String)gProperties.get("MIDlet-Permissions-Opt");
		if (value != null && value.length() != 0)
			tokenizeProperty(value,permissions);

        String[] permStr = new String[permissions.size()];
        permissions.copyInto(permStr);
        return permStr;
    }
    
    private void tokenizeProperty(String value, Vector tokens) 
    {
        // full name is comma-separated, with optional blanks
        int pos = 0;
        while(pos < value.length()) {
            // skip whitespace; blanks after the last comma end the list
            while(pos < value.length() && (value.charAt(pos) == ' ' || value.charAt(pos) == '\t'))
                pos++;
            if (pos == value.length())
                break;
            // Tokens are split on commas with surrounding blanks and tabs removed, e.g. "a.b , c.d"
            // gives "a.b" then "c.d".
            int endPos = value.indexOf(',',pos+1);
            if (endPos == -1)
                endPos = value.length(); 
            int nextPos = endPos+1;
            while(value.charAt(endPos-1) == ' ' || value.charAt(endPos-1) == '\t')
                endPos--;
            String token = value.substring(pos,endPos);
            tokens.addElement(token);
            pos = nextPos;
        }
    }
	
	/**
	 * Initialization function. 
	 */
	public void init (String jad) {
		
	  	gProperties = new MidletProperties (jad, 
			getClass().getResourceAsStream("/META-INF/MANIFEST.MF"));
    	MidletLoader.init ((String)gProperties.get("MIDlet-Name"), (String)gProperties.get("MIDlet-Vendor"));
		VM.stopExit ();
	}
    
    /**
     * Routine that removes the splash screen for CE.
     */
    private void disposeSplashScreen() 
    {        
        // CE specific stuff, remove the splashscreen
        if (OS.IsWinCE)
            OS.disposeSplashScreen();
    }
    
    /**
     * Returns the MIDP version of the suite, taken from the
     * MicroEdition-Profile property.
     */
    static int getMidpVersion() {
		// 0 means not yet computed; the result is cached for later calls.
		if (gMidpVersion == 0) { 
	        String version = (String)gProperties.get("MicroEdition-Profile");
	        if (version == null) {
	            // assume 2 if not present
	            gMidpVersion = 2;
	        } else {
	            // E.g. "MIDP-2.0" gives index 5 and character '2'; "MIDP-1.0" gives 1. With no '-'
	            // the first character is tested, and anything but '1' counts as version 2.
	            int index = version.indexOf('-')+1;
	            switch (version.charAt(index)) {
	                case '1':
	                   gMidpVersion = 1;
	                   break;
	                case '2':
	                default:
	                   gMidpVersion = 2;
	            }
	        }
		}
        return gMidpVersion;
    }
    
    /**
     * Returns the properties of the midlet suite.
     */
    public MidletProperties getProperties () {
        return gProperties;
    }
    
    /**
    * Run the object's startApp method
    */
	public void startMidlet (MIDlet midlet, IMIDletAccessor accessor) {
		try {
			callStartApp (midlet, accessor);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace ();
		} catch (RuntimeException e) {
			try {
				handleException(MidpMsg.getString("AppManager.startMidlet.handleException"),e);
				IMIDletAccessor midletAccessor = MIDletManager.getAccessor(midlet);
				midletAccessor.destroyApp(true);
				midletAccessor.setState(MIDletManager.MIDLET_DESTROYED);
			} catch(MIDletStateChangeException mse) {
			}
		}
	}
	
	/**
	 * Marks the midlet as paused and brings the suite to front.
	 */
	public void midletPaused(MIDlet midlet) {
		IMIDletAccessor accessor = MIDletManager.getAccessor(midlet);
		accessor.setState(MIDletManager.MIDLET_PAUSED);
		bringMIDletSuiteToFront();
	}
    
	public void midletDestroyed(MIDlet midlet) {
		IMIDletAccessor midletAccessor = MIDletManager.getAccessor(midlet); 
		midletAccessor.setState(MIDletManager.MIDLET_DESTROYED);
		int id = midletAccessor.getId ();
		if (fMidletTable != null) {
			fMidletTable.remove (new Integer(id));
		}

		// release waiting threads
		signal();
		
		// no shell has been created yet
		if (fShellLookup == null) {
			terminateApplication();
			return;
		}
		
		ShellPeer shellPeer = (ShellPeer)fShellLookup.get(midlet);
		if (shellPeer != null) {
			shellPeer.close();
			fShellLookup.remove (midlet);
		}

		// Closing the last shell ends the application; otherwise focus returns to a remaining
		// shell of the suite.
		if (fShellLookup.size() == 0) {
			terminateApplication(); 
		} else {
			bringMIDletSuiteToFront();
		}
	}
	
	/**
	 * Allow the waiting threads to progress
	 */
	void signal () {
		synchronized (fWaitObj) {
			fWait = false;
			fWaitObj.notifyAll ();
		}
	}
	
    /**
     * This is the method that causes startApp to be called upon the passed in midlet.
     * startApp is only called if the midlet is in paused state.
     */
	public void callStartApp (
		MIDlet midlet, 
		IMIDletAccessor accessor) 
		throws MIDletStateChangeException {    
        if (accessor == null)
                accessor = MIDletManager.getAccessor (midlet);
      // State becomes active before startApp runs, so calls made from inside startApp see it
      // active; if startApp refuses with a MIDletStateChangeException, the midlet is paused again.
      if (accessor.getState() == MIDletManager.MIDLET_PAUSED) {
         accessor.setState(MIDletManager.MIDLET_ACTIVE);
         try {
			accessor.startApp();
         } catch (MIDletStateChangeException e) {
            accessor.setState(MIDletManager.MIDLET_PAUSED);
            throw e;
         }
        }
	}

    /**
     *	Starts the midlet if it is paused.
     */
	public void requestStartApp (MIDlet midlet) {
		IMIDletAccessor accessor = MIDletManager.getAccessor (midlet);
		if (accessor.getState () == MIDletManager.MIDLET_PAUSED) {
			startMidlet (midlet, accessor);
		}
	}
	
	/**
	 * Pauses the midlet if it is active.
	 */
	public void requestPauseApp (MIDlet midlet) {
		IMIDletAccessor accessor = MIDletManager.getAccessor (midlet);
		if (accessor.getState() == MIDletManager.MIDLET_ACTIVE) { 
			// Marked paused before pauseApp, so the midlet is already paused while its own
			// pauseApp runs.
			accessor.setState (MIDletManager.MIDLET_PAUSED);
			accessor.pauseApp ();
		}
	}

    /**
     * Destroys the passed in midlet. Returns false if it is already
     * destroyed or refuses with a MIDletStateChangeException.
     */
	public boolean requestDestroyApp (MIDlet midlet) {
		IMIDletAccessor accessor = MIDletManager.getAccessor (midlet);
		if (accessor.getState () == MIDletManager.MIDLET_DESTROYED) {
			return false;
		}
		try {	
			// Passing false lets the midlet refuse: a MIDletStateChangeException returns false and
			// leaves the state unchanged, while any other Throwable is reported and the midlet is
			// still marked destroyed.
			accessor.destroyApp (false);
		} catch (MIDletStateChangeException e) {
			return false;
		} catch (Throwable t) {
			handleException(MidpMsg.getString("AppManager.requestDestroyApp.handleException"), t);
		}
		accessor.setState (MIDletManager.MIDLET_DESTROYED);
		return true;
	}
	
	/**
	 * Find the first shell window of the suite, and bring it to front (select)
	 * Return false if there is no such window
	 */
	private boolean bringMIDletSuiteToFront () {
		// The window class name is built from MIDlet-Name alone, so this finds a top-level window
		// of any running instance of the same suite.
		int oldWindow = OS.FindWindowW (getFirstShellWindowClassName(), null);
		if (oldWindow != 0) {
			OS.BringWindowToTop (oldWindow);
			OS.SetForegroundWindow (oldWindow);
			fLastShell = findShell (oldWindow);
			return true;
		}
		return false;
	}
	
	/**
	 * Connect the message loop and give it a facade
	 */
	public void open () { 

	  	// If such a window exists it is brought to front and this call returns without starting
	  	// anything, so a second launch of the suite only refocuses the first.
	  	if (!bringMIDletSuiteToFront ()) {
			setSecurity ();
			// Does nothing if the message loop is already running
			startMessageDispatchThread();
			
			// No MIDlet-2 means only MIDlet-1 is declared, so it is launched directly instead of
			// through the MIDletSuite picker.
			if (getClassName(2) == null) { // only one midlet!
				launch (0);
			} else {
				allowInstantiation ();
				MIDletSuite midletPicker = new MIDletSuite (this);
				launch (midletPicker);
			}
			disposeSplashScreen ();
			
			// block until the message thread completes
			try {
				// The main thread blocks here until the message loop ends; main then calls
				// VM.allowMidpExit and System.exit.
				if(fMessageDispatchThread != null)
					fMessageDispatchThread.join();
			} catch(InterruptedException ie) {
			}
		}
	}
	
	/**
	 * Start the message dispatch thread and wait until it has created
	 * the message only window.
	 */
	private void startMessageDispatchThread () {
		if (fMessageDispatchThreadRunning == true) {
			return;
		}

		Object syncLock = new Object();
		Runnable runnable = new Runnable() {
			public void run() {
				messageDispatchLoop(syncLock);
			}
		};
		fMessageDispatchThread = new Thread(runnable);
		fMessageDispatchThreadPriority = fMessageDispatchThread.getPriority();

		// allow the fMessageDispatchThread to start, and wait for it to tell me that it's
		// created the MessageOnlyWindow (fMsgWindow).
		synchronized(syncLock) {
			fMessageDispatchThread.start();
			while(fMsgWindow == null) {
				try {
					syncLock.wait();
				} catch(InterruptedException ie) {
				}
			}
		}
	}
	
	/**
	 * The actual message dispatch loop.
	 */
	private void messageDispatchLoop(Object syncLock) {
		// Create a message only window	
		fMsgWindow = new MessageOnlyWindow();
		MSG msg = new MSG();

		// Must be true before the serial event thread starts, because serialEventLoop returns at
		// once while this flag is false.
		fMessageDispatchThreadRunning = true;

		// create the serial event thread, then wake the starting thread.
		startSerialEventThread();
		synchronized(syncLock) {
			syncLock.notifyAll();
		}

		// run the message loop
		while (fMessageDispatchThreadRunning) {
			try { 
				if (OS.GetMessageW (msg, 0, 0, 0)) {
					// if we've filtered this message then get the next one.
					if (filterMessage(msg)) continue;

					OS.TranslateMessage (msg);
					OS.DispatchMessageW (msg);
				}
			} catch (Throwable e) {
				handleException(MidpMsg.getString("AppManager.messageDispatchLoop.handleException"),e);
			}
		}
	}
		
    /**
     * Stop the message loop and the serial event thread.
     */
	private void terminateApplication() {
		fMessageDispatchThreadRunning = false;
		if (fMsgWindow != null)
			fMsgWindow.wakeup ();
		// close the serial event queue so that no more serial runnables
		// are carried out while the app is shutting down.
		fSerialEventQueue.close();
	}

	public void killApplication() {
		gAppManager.terminateApplication();			
	}

	/*
	 * Interrogate the user for permissions.
	 */ 
	static void openPermissionDialog() {
		// Posted, not sent, so this returns at once and the request is handled later on the
		// message dispatch thread.
		OS.PostMessageW (gAppManager.fMsgWindow.fHandle, 1025, 0, 0);
	}

	/**
	 * Answer the receiver's window class name.
    */
	protected static String getMidletWindowClassName () {
		String midletName = (String)gAppManager.getProperties().get("MIDlet-Name");
    	return "MIDPNG-"+midletName;
	}

	/**
	 * Answer the first shells window class name.
    */
	protected static String getFirstShellWindowClassName () {
		String midletName = (String)gAppManager.getProperties().get("MIDlet-Name");  
    	return "MIDPNG-TOP-"+midletName;
    }

	/**
	 * Return true if this is the last shown 
	 */
	boolean isLastShell (ShellPeer shellPeer)
	{
		if (shellPeer == fLastShell)
			return true;
		else
			return false;
	}

	/*
	 * Callback when a new midlet has been started.
	 * Creates and shows the shell for the midlet's current displayable.
	 */
	 
	public void midletLaunched(MIDlet midlet) {
		Display display = Display.getDisplay (midlet);
		
		// wait until signalled if nothing is shown yet
		if (display.getCurrent () == null) {
			synchronized (fWaitObj) {
				while (fWait) {
					try {
						fWaitObj.wait ();
					} catch (InterruptedException e) {
					}
				}
			}
		}	
		
		// The midlet may have been destroyed during startApp or while this thread waited.
		if (MIDletManager.getAccessor(midlet).getState() == MIDletManager.MIDLET_DESTROYED) {
			// abort	
			terminateApplication();
			return;
		}

		if (fShellLookup == null) {
			fShellLookup = new Hashtable ();
		}

		if (display.getCurrent() != null ) {
			ShellPeer shell = new ShellPeer(this, midlet);
			shell.setBounds(0, Device.getShellY(), Device.getShellWidth(), Device.getShellHeight());
			shell.setDisplay(display);

			// store the shell
			fLastShell = shell;
            
            display.fPeer.setCurrent (display.getCurrent());
			fShellLookup.put(midlet, shell);
			OS.ShowWindow (shell.fHandle, 5);
			OS.UpdateWindow (shell.fHandle);	
		} else {
			// A midlet still showing nothing after the wait ends the application.
			terminateApplication();
		}
	}

	/**
	 * Return the SerialEventThread
	 */
	Thread getSerialEventThread () {
		return fSerialEventThread;
	}

    private void startSerialEventThread() {
        // if I haven't created the serialEventQueue yet, then create it
		if(fSerialEventQueue == null)
			fSerialEventQueue = new BlockingQueue();
        // now, create the thread itself
        Runnable r = new Runnable() {
            public void run() {
                serialEventLoop();
            }
        };

        fSerialEventThread = new Thread(r);
        // The wait is bounded so the loop keeps re-checking fMessageDispatchThreadRunning and does
        // not block forever on an empty queue.
        fSerialEventTimeout = 1; // timeout when waiting for new serial events
        fSerialEventThread.start();
	}
	
	/**
	 * This method is the main loop for the serial event thread.
	 * This method is executed by the fSerialEventThread
	 */
	private void serialEventLoop () {
		while (fMessageDispatchThreadRunning) {
			Runnable r = (Runnable) fSerialEventQueue.getNextObject(fSerialEventTimeout);
			// a null r comes only from a queue that was shut down.
			if(fSerialEventQueue.isClosed()) {
				return;
			} else if(r == null) {
				continue;
			}
		    try {
		    	// A failing runnable is reported and the thread goes on with the next one.
		    	r.run ();
		    } catch (Throwable t) {
		    	handleException(MidpMsg.getString("AppManager.serialEventLoop.handleException"), t);
		    }
	    }
	}

	/**
	 * Post a runnable to the serial event queue of the application's AppManager.
	 */
	static void postSerialRunnable (Runnable r) {
		gAppManager.postRunnable(r);
	}
 
	/**
	 * Post a runnable to the serial event queue
	 */
 	private void postRunnable (Runnable r) {
 		if(r == null)
 			return;

		// The queue may be created here, before the dispatch thread exists; startSerialEventThread
		// keeps an existing queue, so runnables posted early are not lost.
		if(fSerialEventQueue == null)
			fSerialEventQueue = new BlockingQueue();
 		fSerialEventQueue.postObject(r);
 	}

	/*
	 * Turns page up/down and arrow up/down key presses into traversal events on the shell,
	 * and swallows the matching key releases for canvases.
	 */
	protected boolean filterMessage (MSG msg) {
	
		if (msg.message == OS.WM_KEYDOWN) {
			ShellPeer shell;
			boolean up = false;
			switch(msg.wParam) {
				case 33: // VK_PRIOR
				// The missing break is deliberate: the up keys set up to true and fall through to
				// the down keys, so all four keys share one traversal call and differ only in
				// direction.
				case OS.VK_UP:
					up = true;
				case 34: // VK_NEXT
				case OS.VK_DOWN:
					shell = findShell(msg.hwnd);
					if(shell != null) {
						return shell.handleTraversalEvent(up);
					} else {
						return false;
					}
				default:
					return false;
			}
		} else if(msg.message == OS.WM_KEYUP) {
			switch(msg.wParam) {
				case 33:
				case 34:
				case OS.VK_UP:
				case OS.VK_DOWN:
					ShellPeer shell = findShell(msg.hwnd);
					// The key release for these four keys is swallowed only when the shell's
					// displayable is a Form; for any other type it goes on to TranslateMessage
					// and DispatchMessageW.
					if((shell != null) && (shell.fDisplayable.getDisplayableType() == Displayable.TYPE_FORM)) {
						return true;
					} else {
						return false;
					}
				default:
					return false;
			}
		}

		return false;
	}

	/**
     * findShell(int hWnd) - get the ShellPeer associated with a win32 window handle
	 */
	ShellPeer findShell (int handle) {
		// The message handle may belong to a child control, so walk up GetParent until it returns
		// 0 to reach the top-level window, which is what a ShellPeer's fHandle is compared
		// against.
		int lastHandle = handle;
		boolean done = false;
		while(!done) {
			int parentHandle = OS.GetParent(lastHandle);
			if(parentHandle == 0) {
				done = true;
			} else {
				lastHandle = parentHandle;
			}
		}

		if(fShellLookup == null) return null;
		Enumeration e = fShellLookup.elements(); 
		if(e == null) return null;
		while(e.hasMoreElements()) {
			ShellPeer peer = (ShellPeer)e.nextElement();
			if(peer.fHandle == lastHandle) {
				return peer;
			}
		}

		return null;
	}

	/**
	* Get the class name for the the midlet(numbered nr) 
	* @return the text after the last comma of the MIDlet-nr property, trimmed,
	* or null if the property does not exist.
	*/
	String getClassName (
		int nr
	) {
		String s = (String) gProperties.get("MIDlet-" + nr);
		if (s == null)
			return null;
		// E.g. "Game, /icon.png, a.b.Game" gives "a.b.Game"; a value with no comma is returned
		// whole, trimmed.
		return s.substring (s.lastIndexOf(',') + 1).trim();
	}
	
	/**
	* To find a string in a stream, in this case the "jxeName"
	*/
	 private static boolean lookFor (String text, InputStream is) throws IOException {
		boolean found = false;
		while (!found) {
			int i = 0, max = text.length();
			int c;
			for (i = 0; i < max; ++i) {
				c = is.read ();
				if (c == -1)
					return found;
				if ((char) c != text.charAt (i))
					break;
			}
			// Returns true with the stream just past text, false if the stream ends first.
			found = i == max;
		}
		return found;
	}	
	
	/**
	* Get the jxeName string from an InputStream
	*/
	 protected static StringBuffer getJxeName (InputStream is) throws IOException {

		if (lookFor ("jxeName ", is)) {
			StringBuffer name = new StringBuffer ();
			int c;
			while (true) {
				c = is.read ();
				if (c == -1) {
					break;
				} else if (c == '\r' || c == '\n') {
					break; 
				}
				name.append ((char) c);
			}
			// Drops one trailing blank or control character, e.g. "app " becomes "app".
			int endPosition = name.length () - 1;
			if (name.charAt (endPosition) <= ' ') {
				name.deleteCharAt (endPosition);
			}
			return name;
		} 
		return null;
	}

    public static void main(String [] args) {
		// first argument is the jad file, if called from a command line
		String jadFile = null;
		int optionsStart = 0;
		// The first argument is taken as the jad only when it ends in ".jad"; device options are
		// read from the following argument on.
		if (args.length != 0 && args[0].endsWith(".jad")) {
			jadFile = args[0];
			optionsStart = 1;
		}
		// Must be assigned before open(), because static helpers such as postSerialRunnable and
		// getFirstShellWindowClassName go through gAppManager.
		gAppManager = new AppManager (jadFile);
		DeviceOptions.loadDeviceFromCommandLineArgs(args, optionsStart);
		gAppManager.open();
		VM.allowMidpExit();
		System.exit(0);
    }
    
    static Thread getUIThread() {
    	return gAppManager.fMessageDispatchThread; 
    }

    static ShellPeer getLastShell() {
    	return gAppManager.fLastShell;
    }
    
	public void handleException(String message, Throwable throwable) {
	    System.err.println (message);
	    throwable.printStackTrace();
	}
}
