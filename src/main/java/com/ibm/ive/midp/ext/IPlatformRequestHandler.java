/*
 * Takes a URL string to handle; what handling means is up to the implementation.
 */
package com.ibm.ive.midp.ext;

public interface IPlatformRequestHandler {
	public void handleRequest(String url);
}
