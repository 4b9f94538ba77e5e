package com.ibm.ive.midp;

import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.InstallProcess;
import com.ibm.ive.midp.ams.MidletCatalog;
import com.ibm.ive.midp.ams.MidpConstants;
import com.ibm.ive.midp.ams.ui.ActionStatus;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * AmsInstallRequest fulfills platform requests that are to be
 * fulfilled locally, using the AMS install process.
 */
class AmsInstallRequest extends PlatformRequest {
    
    protected MIDlet fMidlet;
    
    /**
     * Constructor
     * @param midlet launching MIDlet
     * @param url platform request
     */
    AmsInstallRequest(MIDlet midlet, String url) throws Exception {
        // The launching MIDlet is kept so that startInstallProcess can look up its Display.
        super(midlet,url,false);
        fMidlet = midlet;
        Util.bodyUnimplemented();
    }
    
    /**
     * Relays platform request to platform-specific call
     */
    protected boolean performRequest() {
        // Returns true once the install thread has been started and joined. An AmsException is
        // logged and not rethrown. An exception thrown inside the install thread never reaches
        // this catch.
        try {
            startInstallProcess(fUrl);
            return true;
        } catch (AmsException e) {
            System.err.println(MidpMsg.getString("PlatformRequest.performRequest.InstallError")); //$NON-NLS-1$
            e.printStackTrace();
            return false;
        }
    }
    
    protected void startInstallProcess(String url) throws AmsException {
        Display display = Display.getDisplay(fMidlet);
        Displayable current = display.getCurrent();
        ActionStatus status = new ActionStatus(current,current,display);
    	InstallProcess process = new InstallProcess(url, // Url of the jad or jar file
    			MidpConstants.INSTALL_MIDLET,  // Override selections
    			status, MidletCatalog.getDefault());
    	status.showStatusPage(MidpMsg.getString("PlatformRequest.startInstallProcess.Installing",url)); //$NON-NLS-1$ // Status screen
    	// Create a new thread to run the installation
    	Thread installThread = new Thread(process);
    	// Start the thread
    	installThread.start();
    	// Wait for the thread to complete
    	try {
    		// Blocks the caller until installation finishes. If interrupted, the trace is printed
    		// and this returns while the install may still be running.
    		installThread.join();
    	} catch (InterruptedException e) {
    		e.printStackTrace();
    	}
    }
}
