package com.ibm.ive.midp;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * A platform request of a MIDlet: a JAD or JAR URL installs that suite (AmsInstallRequest); other
 * URLs go to the device.
 */
public abstract class PlatformRequest {
	protected MIDlet fRequester;
	protected String fUrl;
	/** True when the MIDlet must exit before the request is served. */
	protected boolean fExitFirst;

protected PlatformRequest(MIDlet midlet, String url, boolean exitFirst) throws Exception {
	fRequester = midlet;
	fUrl = url;
	fExitFirst = exitFirst;
}

protected abstract boolean performRequest();

/**
 * Serves MIDlet.platformRequest: true when the MIDlet must exit first. An empty URL cancels; a
 * URL nothing can serve is a ConnectionNotFoundException.
 */
public static boolean request(MIDlet midlet, String url) throws ConnectionNotFoundException {
	if (url == null || url.length() == 0) return false;
	String path = url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?'));
	if (path.endsWith(".jad") || path.endsWith(".jar")) { //$NON-NLS-1$ //$NON-NLS-2$
		PlatformRequest request;
		try {
			request = new AmsInstallRequest(midlet, url);
		} catch (Exception e) {
			throw new ConnectionNotFoundException(url);
		}
		request.performRequest();
		return request.fExitFirst;
	}
	if (!Device.platformRequest(url)) throw new ConnectionNotFoundException(url);
	return false;
}
}
