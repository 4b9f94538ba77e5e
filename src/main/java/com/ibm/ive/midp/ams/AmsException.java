package com.ibm.ive.midp.ams;

/**
 * A failed install, update or removal: its status is one of the MidpConstants.RET_* codes, and
 * its notify URL, when there is one, is told of the failure.
 */
public class AmsException extends Exception {
	private int fStatus;
	private String fNotifyURL;

public AmsException(int status, String message) {
	this(status, message, null);
}

public AmsException(int status, String message, String notifyURL) {
	super(message);
	fStatus = status;
	fNotifyURL = notifyURL;
}

public int getStatus() {
	return fStatus;
}

public String getNotifyURL() {
	return fNotifyURL;
}
}
