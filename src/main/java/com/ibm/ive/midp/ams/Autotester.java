/*
 * Installs a suite from one URL, runs it in a separate program, waits for it to exit and
 * uninstalls it, then starts again with the same URL. Each pass makes a fresh DummyStatus.
 * InstallProcess fills it through installSucceded or installFailed, and runTests reads the result
 * back. The loop stops when an install fails with an error other than comm failure or gateway busy
 * after at least one suite has installed, or when a launch returns 0.
 */
package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ext.ProgramLauncher;

public class Autotester {
	protected MidletCatalog fCatalog;
	protected LaunchConfiguration fConfiguartion;
	protected String fDebugArgs;
	

	public Autotester(MidletCatalog catalog, LaunchConfiguration configuration, String debugArgs) {
		super();
		fCatalog= catalog;
		fConfiguartion= configuration;
		fDebugArgs= debugArgs;
	}
	
	/**
	 * Installs jad at a given url and
	 * launches it. When finished, it removes the suite and polls
	 * for another one.
	 */
	public void runTests(String url) {
		boolean done= false;
		boolean firstTime= true;
		// A null entry from the status means the install failed, and getFailureReason is then used
		// for its error code.
		while (!done) {
	        DummyStatus status= new DummyStatus();
			InstallProcess process= new InstallProcess(url, MidpConstants.UPDATE_ANY, status, fCatalog);
			process.run();
			MidletEntry installedMidlet= status.getInstallMidlet();
			if (installedMidlet == null) {
				AmsException e= status.getFailureReason();
				switch (e.getStatus()) {
					case MidpConstants.RET_COMM_FAILURE: // fall thru
					// Comm failures and a busy gateway are retried after 100 ms, with no limit on
					// the number of tries.
					case MidpConstants.RET_GATEWAY_BUSY:
						System.out.println(MidpMsg.getString("Autotester.runTests.error.server_busy")); //$NON-NLS-1$
						try {
							Thread.sleep(100);
						} catch (InterruptedException ie) {
						}
						break;
					default:
						// Until one suite has installed, other errors only print a waiting message
						// and poll again; after that they end the loop.
						if (!firstTime) {
							System.out.println(MidpMsg.getString("Autotester.runTests.error.error_downloading_midlet")); //$NON-NLS-1$
							e.printStackTrace();
							done= true;
						} else {
							e.printStackTrace();
							System.out.println(MidpMsg.getString("Autotester.runTests.waiting_for_first_midlet")); //$NON-NLS-1$
						}
						break;
				}
			} else {
				firstTime= false;
				// launch this one. we block until this launched midlet is exited
				int result= new ProgramLauncher().launchProgram(fConfiguartion.getProgramName(), fConfiguartion.getProgramArguments(installedMidlet, fDebugArgs), true);
				// A result of 0 counts as a failed launch and ends the loop, but the suite is
				// still uninstalled below.
				if (result == 0) {
					System.out.println(MidpMsg.getString("Autotester.runTests.error.midlet_failed_to_launch")); //$NON-NLS-1$
					done= true;
				}
				try {
					// A failed uninstall is only logged, so the loop goes on to the next install.
					fCatalog.uninstallMidlet(installedMidlet);
				} catch (AmsException e) {
					System.err.println(MidpMsg.getString("Autotester.runTests.error.error_removing_midlet")); //$NON-NLS-1$
					e.printStackTrace();
				}
			}
		}
	}
}
