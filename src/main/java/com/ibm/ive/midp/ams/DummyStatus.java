/*
 * Implements MidpStatus for unattended installs. It never reports a cancel, answers yes to every
 * prompt and offers no credentials. It prints download progress and stores the install's outcome.
 * Autotester reads the stored outcome back through getInstallMidlet and getFailureReason.
 */
package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.MidpMsg;

class DummyStatus implements MidpStatus {
	protected MidletEntry fMidletEntry;
	protected AmsException fFailureException;
	
	public MidletEntry getInstallMidlet() {
		return fMidletEntry;
	}
	
	public AmsException getFailureReason() {
		return fFailureException;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.MidpStatus#isCancelled()
	 */
	public boolean isCancelled() {
		// Returning false lets an install always run to its end.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.MidpStatus#postActiveTask(int)
	 */
	public void postActiveTask(int task) {
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.MidpStatus#postBytesDownloaded(int, int)
	 */
	public void postBytesDownloaded(int total, int totalSize) {
		System.out.println(MidpMsg.getString("Autotester.postBytesDownloaded.download_progress", new Integer(total), new Integer(totalSize))); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.MidpStatus#promptForUserAndPassword(java.lang.String)
	 */
	public String[] promptForUserAndPassword(String realm) {
		// No user and password pair is offered, so a login prompt gets no credentials.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.MidpStatus#promptForAnswer(com.ibm.ive.midp.ams.MidletEntry, int)
	 */
	public boolean promptForAnswer(MidletEntry midlet, int type) {
		// Every question is answered yes, so the install goes ahead without a user.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.MidpStatus#installFailed(com.ibm.ive.midp.ams.AmsException)
	 */
	public void installFailed(AmsException ex) {
		// Kept for getFailureReason; Autotester reads its status code to choose between a retry
		// and a stop.
		fFailureException= ex;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.MidpStatus#installSucceded(com.ibm.ive.midp.ams.MidletEntry)
	 */
	public void installSucceded(MidletEntry midlet) {
		// Kept for getInstallMidlet; a non-null entry tells Autotester the install succeeded.
		fMidletEntry= midlet;
	}

}
