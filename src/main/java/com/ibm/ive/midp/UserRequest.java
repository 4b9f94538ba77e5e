package com.ibm.ive.midp;

import com.ibm.ive.midp.ext.IPlatformRequestHandler;

import javax.microedition.midlet.MIDlet;

/**
 * Abstraction for a user platform request, the request will be handled by
 * method invocation.
 */
class UserRequest extends PlatformRequest {
	IPlatformRequestHandler fRequestHandler;

	UserRequest(MIDlet midlet, String url, IPlatformRequestHandler requestHandler) throws Exception {
		super(midlet, url, false);
		fRequestHandler= requestHandler;
	}

	/**
	 * Any Throwable from the handler is printed and reported as false, so handler failures never
	 * reach the caller.
	 */
	protected boolean performRequest() {
		try {
			fRequestHandler.handleRequest(fUrl);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
