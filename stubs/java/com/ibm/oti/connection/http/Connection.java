/*
 * Stand-in for the VM class library's HTTP connection, which cannot be had here: a
 * java.net.HttpURLConnection. The exchange is made when the response is first asked for, or at
 * the latest when the request body or the connection is closed, so a POST nobody reads is still
 * sent. 401 and 407 are left to the caller.
 */
package com.ibm.oti.connection.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.io.HttpConnection;

public class Connection implements HttpConnection {
	private String fUrl;
	private HttpURLConnection fConnection;
	private ByteArrayOutputStream fBody;
	private boolean fExchanged;

public Connection(String url, boolean timeouts) throws IOException {
	fUrl = url;
	fConnection = (HttpURLConnection) new URL(url).openConnection();
	fConnection.setInstanceFollowRedirects(false);
	if (timeouts) {
		fConnection.setConnectTimeout(30000);
		fConnection.setReadTimeout(30000);
	}
}

/** Sends the request with its body, once. */
private void exchange() throws IOException {
	if (fExchanged) return;
	fExchanged = true;
	if (fBody != null) {
		fConnection.setDoOutput(true);
		OutputStream out = fConnection.getOutputStream();
		fBody.writeTo(out);
		out.close();
	}
	fConnection.getResponseCode();
}

public String getURL() {
	return fUrl;
}

public void setRequestMethod(String method) throws IOException {
	fConnection.setRequestMethod(method);
}

public void setRequestProperty(String key, String value) {
	fConnection.setRequestProperty(key, value);
}

public int getResponseCode() throws IOException {
	exchange();
	return fConnection.getResponseCode();
}

public String getHeaderField(String name) throws IOException {
	exchange();
	return fConnection.getHeaderField(name);
}

public String getType() {
	try {
		exchange();
	} catch (IOException e) {
		return null;
	}
	return fConnection.getContentType();
}

public long getLength() {
	try {
		exchange();
	} catch (IOException e) {
		return -1;
	}
	return fConnection.getContentLengthLong();
}

public InputStream openInputStream() throws IOException {
	exchange();
	if (fConnection.getResponseCode() >= 400) {
		InputStream error = fConnection.getErrorStream();
		if (error != null) return error;
	}
	return fConnection.getInputStream();
}

public OutputStream openOutputStream() throws IOException {
	fBody = new ByteArrayOutputStream();
	return new OutputStream() {
		public void write(int b) {
			fBody.write(b);
		}
		public void write(byte[] b, int off, int len) {
			fBody.write(b, off, len);
		}
		public void close() throws IOException {
			exchange();
		}
	};
}

public void close() throws IOException {
	if (fBody != null) exchange();
	fConnection.disconnect();
}
}
