package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.Util;
import com.ibm.oti.connection.file.FileOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;

/**
 * Downloads a URL into a local file, answering HTTP status codes and Basic authentication along
 * the way.
 */
public class FileDownloader {
	
	private static final int BUFFER_SIZE = 500;
	
	
	/**
	 * Open a connections with the given URL string.
	 * Return the connections. 
	 */
	static Connection openConnection( String url)
		throws AmsException {
		
		try {
			try {

				return Connector.open( url, Connector.READ, true); 

			} catch (ConnectionNotFoundException e) {
					
				// The local file connection is a fallback only when no protocol handler exists.
				// Any other failure to open propagates.
				if (url.startsWith("file:")) {
		
					// No protocol handler was found, fall back to the local file connection.

					FileConnection fileConnection =
							new FileConnection();
					String fileSpec = url.substring(5); // drop the "file:" part
					fileConnection.setParameters2(fileSpec, Connector.READ, true);
				
					return fileConnection;
				}
				
				// ConnectionNotFoundException is an IOException, so this rethrow is also caught
				// below and reported as RET_CONNECTION_FAILED.
				throw e; 
			}
		}
		catch (IOException ioe) {
			throw new AmsException (MidpConstants.RET_CONNECTION_FAILED,
					MidpMsg.getString(
						"FileDownloader.openConnection.error.IOException",
						new String[] { url, ioe.getMessage() } ));
		
		}
	}

	public void downloadFile(String url, String targetFile, MidpStatus status) throws AmsException {
		Connection c = null;
		try {
			c = openConnection(url);
			int length = -1;
			if (c instanceof HttpConnection) {
				Connection oldConnection = null;
				// A new connection comes back only after authentication. Looping until the same
				// connection is returned makes the authenticated request's own response code pass
				// through the same checks. Each round either returns or throws; a replaced
				// connection is closed.
				do {
					oldConnection = c;
					c = handleHttpResponseCode ((HttpConnection) oldConnection, status);
					if (c != oldConnection)
						oldConnection.close();
				} while (oldConnection != c);
			}
			
			if (c instanceof ContentConnection) {
				// getLength gives -1 when the length is unknown, so saveFile may receive -1 as
				// totalSize.
				length = (int) ((ContentConnection)c).getLength(); 
			}				
			// Anything that is not an InputConnection is opened but nothing is saved.
			if (c instanceof javax.microedition.io.InputConnection) {
				javax.microedition.io.InputConnection inputConnection = (javax.microedition.io.InputConnection) c;
				InputStream input = inputConnection.openInputStream();			
				saveFile(input, targetFile, length, status);
			}
		} catch (IOException e) {
			throw new AmsException(MidpConstants.RET_COMM_FAILURE,
					MidpMsg.getString(
							"FileDownloader.downloadFile.error.IOException",
							new String[] { url, e.getMessage() } ));
		} catch (IllegalArgumentException e) {
			throw new AmsException(MidpConstants.RET_ILLEGAL_ARGUMENT,
					MidpMsg.getString(
							"FileDownloader.downloadFile.error.IllegalArgumentException", url));
		} finally {
			// The connection is closed on success and on every failure; a close error is dropped.
			try {
				if (c != null)
					c.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Save an InputStream to targetFileName.
	 * @param input the Inputstream to be saved to the file
	 * @param targetFileName the name of the file to be created
	 * @param totalSize the number of bytes to be read.
	 * @param status to use for posting status of the downloaded file; use null to disable
	 */
	public void saveFile (InputStream input, String targetFileName, int totalSize, MidpStatus status)
		throws AmsException {
		
		try {
			FileOutputStream fileOutputStream =
				new FileOutputStream( 
						targetFileName,
						false);

			if (status != null) {
				// The initial 0 is posted before any read, so a listener sees the start even if
				// the first read blocks.
				status.postBytesDownloaded(0, totalSize);
			}
			
			byte[] buffer = new byte[BUFFER_SIZE];
			int count = 0;
			int totalBytes = 0;
			try {
				long startTime = System.currentTimeMillis();
				while ((count = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
					totalBytes += count;
					if (status != null) {
						// Progress is posted at most once every 500 ms, not on every 500-byte
						// read.
						if (System.currentTimeMillis() - startTime > 500L) {
							status.postBytesDownloaded(totalBytes, totalSize);
							startTime = System.currentTimeMillis();
						}
					}
					fileOutputStream.write(buffer, 0, count);
				}
			} catch (IOException e) {
				throw new AmsException(MidpConstants.RET_IO_ERROR,
						MidpMsg.getString(
								"FileDownloader.saveFile.error.IOException",
								e.getMessage()));
			} finally {
				// Both streams are closed even when reading or writing fails. Close errors are
				// ignored so they do not hide the original failure.
				try {
					fileOutputStream.close();

				} catch (IOException e) {
				}
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		} catch (ConnectionNotFoundException e) {
			throw new AmsException(MidpConstants.RET_FILE_OPEN_FAILURE,
					MidpMsg.getString(
							"FileDownloader.saveFile.error.ConnectionNotFoundException",
							e.getMessage()));
			
		}
	}
	
	/**
	 * Handles different response code from a HTTP Request.
	 * After each response code switch to read the data.
	 * Returns the new connection to read the data from.
	 */
	public Connection handleHttpResponseCode (HttpConnection c, MidpStatus status)
		throws AmsException {
		try {
			int responseCode = c.getResponseCode();
			
			switch(responseCode){
	
				// Only 200, 201, 203 and 205 count as success. The same connection is returned
				// unchanged, which ends the loop in downloadFile.
				case HttpConnection.HTTP_OK:
				case HttpConnection.HTTP_CREATED:
				case HttpConnection.HTTP_NON_AUTHORITATIVE:
				case HttpConnection.HTTP_RESET:
					// nothing to do	
					return c;
	
				case HttpConnection.HTTP_ACCEPTED:
				case HttpConnection.HTTP_NO_CONTENT:
				case HttpConnection.HTTP_PARTIAL:
				case HttpConnection.HTTP_MULT_CHOICE:
				case HttpConnection.HTTP_SEE_OTHER:
				case HttpConnection.HTTP_NOT_MODIFIED:
				case HttpConnection.HTTP_BAD_REQUEST:
				case HttpConnection.HTTP_PAYMENT_REQUIRED:
				case HttpConnection.HTTP_FORBIDDEN:
				case HttpConnection.HTTP_NOT_FOUND:
				case HttpConnection.HTTP_BAD_METHOD:
				case HttpConnection.HTTP_NOT_ACCEPTABLE:
				case HttpConnection.HTTP_CLIENT_TIMEOUT:
				case HttpConnection.HTTP_CONFLICT:
				case HttpConnection.HTTP_GONE:
				case HttpConnection.HTTP_LENGTH_REQUIRED:
				case HttpConnection.HTTP_PRECON_FAILED:
				case HttpConnection.HTTP_ENTITY_TOO_LARGE:
				case HttpConnection.HTTP_REQ_TOO_LONG:
				case HttpConnection.HTTP_UNSUPPORTED_TYPE:
				case HttpConnection.HTTP_UNSUPPORTED_RANGE:
				case HttpConnection.HTTP_EXPECT_FAILED:
				case HttpConnection.HTTP_INTERNAL_ERROR:
				case HttpConnection.HTTP_NOT_IMPLEMENTED:
				case HttpConnection.HTTP_BAD_GATEWAY:
				case HttpConnection.HTTP_GATEWAY_TIMEOUT:
				case HttpConnection.HTTP_VERSION:
					throw new AmsException(MidpConstants.RET_CONNECTION_FAILED,
							MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.connection_failed"));
	
				case HttpConnection.HTTP_MOVED_PERM:
				case HttpConnection.HTTP_MOVED_TEMP:
				case HttpConnection.HTTP_USE_PROXY:
				case HttpConnection.HTTP_TEMP_REDIRECT:
					// redirects are not supported
					// use unimplemented to report a problem
					Util.bodyUnimplemented();
					throw new AmsException(MidpConstants.RET_CONNECTION_FAILED,
							MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.content_has_moved"));
				case HttpConnection.HTTP_UNAUTHORIZED:
				case HttpConnection.HTTP_PROXY_AUTH:
					// Returns a different connection, which tells downloadFile to check its
					// response code again.
					return handleAuthentication(c, status);
	
				case HttpConnection.HTTP_UNAVAILABLE:
					throw new AmsException(MidpConstants.RET_GATEWAY_BUSY,
							MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.busy_server"));
				default:
					throw new AmsException(MidpConstants.RET_INTERNAL_ERROR,
							MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.unknown_HTTP_response_code"));
			}
		} catch (IOException e) {
			
			throw new AmsException(MidpConstants.RET_COMM_FAILURE,
					MidpMsg.getString(
						"FileDownloader.handleHttpResponseCode.error.IOException",
						new String[] {c.getURL(), e.getMessage() } ));
			
		}
	}
	
	/**
	 * For the responsecodes unauthorized and proxy unauthorized.
	 */
	protected Connection handleAuthentication (HttpConnection connection, MidpStatus status) throws AmsException {
		try {
			
			// A proxy sends its challenge in Proxy-Authenticate, a server in WWW-Authenticate.
			boolean proxy = connection.getResponseCode() == HttpConnection.HTTP_PROXY_AUTH;
			String wwwHeader = connection.getHeaderField(proxy ? "Proxy-Authenticate" : "WWW-Authenticate");
			if (wwwHeader == null)
				wwwHeader = "";
			int spaceIndex = wwwHeader.indexOf(' ');
			if (spaceIndex == -1)
				spaceIndex = wwwHeader.length();
			// The scheme is the text before the first space, lower-cased, so "Basic" and "BASIC"
			// both match. A missing challenge has an empty scheme, which is unknown.
			String authenicationType = wwwHeader.substring(0, spaceIndex).trim().toLowerCase();
			Hashtable authParams = parseAuthenticationParameters (wwwHeader.substring(spaceIndex).trim());
			
			if ( authenicationType.equals("basic")) {
				return handleBasicAuthentication (connection, authParams, status);
			}
			
			throw new AmsException(MidpConstants.RET_UNKOWN_AUTHENTICATION_MODE,
					MidpMsg.getString(
							"FileDownloader.handleAuthentication.error.unknown_authentication_mode", authenicationType));
			
		} catch (IOException e) {
			
			throw new AmsException(MidpConstants.RET_COMM_FAILURE,
					MidpMsg.getString(
							"FileDownloader.handleAuthentication.error.IOException", e.getMessage()));
		}
	}
	
	/**
	 * For the HTTP Authentication BASIC mechanism.
	 */
	protected Connection handleBasicAuthentication (HttpConnection connection, Hashtable authParams, MidpStatus status)
		throws AmsException  {

		String realm = findAuthenicationRealm(authParams);
		// Unlike saveFile, this path dereferences status, so it must not be null when a server
		// asks for authentication.
		String[] usernameAndPassword = status.promptForUserAndPassword(realm);
		
		if (usernameAndPassword == null || usernameAndPassword.length != 2 ||
				usernameAndPassword[0] == null || usernameAndPassword[1] == null) {
					throw new AmsException(MidpConstants.RET_OPERATION_CANCELLED,
						MidpMsg.getString(
								"FileDownloader.handleBasicAuthentication.invalid_username_password"));
		}

		// The request headers of the old connection cannot be set once its response code has been
		// read. A fresh connection to the same URL carries the Authorization header instead.
		Connection newConnection = openConnection(connection.getURL());
		if ( ! (newConnection instanceof HttpConnection)) {
			throw new AmsException(MidpConstants.RET_INTERNAL_ERROR,
					MidpMsg.getString(
							"FileDownloader.handleBasicAuthentication.error.HTTP_connection_expected"));
		}
		
		HttpConnection newHttpConnection = (HttpConnection) newConnection;
		String userpass = usernameAndPassword[0] + ':' + usernameAndPassword[1];

		try {
			// A proxy takes the credentials in Proxy-Authorization.
			boolean proxy = connection.getResponseCode() == HttpConnection.HTTP_PROXY_AUTH;
			newHttpConnection.setRequestProperty(proxy ? "Proxy-Authorization" : "Authorization", 
					"Basic " + encodeBase64(userpass.getBytes()));
		} catch (IOException e) {
			try {
				newHttpConnection.close();
			} catch (IOException e1) {
			}
			throw new AmsException(MidpConstants.RET_COMM_FAILURE,
					MidpMsg.getString(
							"FileDownloader.handleBasicAuthentication.error.failed_to_send_username_password"));
		}
		
		return newHttpConnection;
	}
	
	/**
	 * Encodes the bytes as base64 encoding.
	 */
	protected String encodeBase64(byte[] bytes) {
		
		// Rounds up to whole groups of three bytes. For example, 4 bytes give 2 groups and 8
		// output characters.
		int triplesCount = bytes.length / 3;
		
		if (triplesCount * 3 < bytes.length) {
		    triplesCount++;
		}
		
		StringBuffer buffer = new StringBuffer();
		
		for (int i = 0; i < triplesCount; ++i) {
		    byte b1 = bytes[i * 3];
		    // The masks discard the sign extension of negative bytes, so every value passed to
		    // encodeByte is within 0..63.
		    buffer.append(encodeByte((byte) ((b1 >> 2) & 0x3F)));
		    byte e2 = (byte) ((b1 << 4) & 0x30);
		    if (i * 3 + 1 < bytes.length) {
				byte b2 = bytes[i * 3 + 1];
				e2 = (byte) (e2 | ((b2 >> 4) & 0x0F));
				buffer.append(encodeByte(e2));
				byte e3 = (byte) ((b2 << 2) & 0x3C);	
				if (i * 3 + 2 < bytes.length) {
					byte b3 = bytes[i * 3 + 2];
					e3 = (byte) (e3 | ((b3 >> 6) & 0x03));
					buffer.append(encodeByte(e3));
					buffer.append(encodeByte((byte) (b3 & 0x3F)));
				} else {	
					buffer.append(encodeByte(e3));
					// Two bytes in the last group give three characters and one '='. One byte
					// gives two characters and "==". For example, "Man" becomes "TWFu" and "Ma"
					// becomes "TWE=".
					buffer.append('=');
				}	
		    } else {
				buffer.append(encodeByte(e2));
				buffer.append('=');
				buffer.append('=');
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Encodes the given byte into the base64 encoding alphabet. 
	 */

	protected char encodeByte(byte b) {
		
		if (b <= 25 && b >= 0) {
			return (char) (b+65); // 65 is 'A' to 'Z'
		}else if(b <= 51 && b >= 26) {
			return (char) ((b - 26) + 97); // 97 is 'a' to 'z'
		} else if(b <= 61 && b >= 52) {
			return (char) ((b - 52) + '0');
		} else {
			switch (b) {
				case 62:
					return '+';
				case 63:	
					return '/';
				default:
					// Values outside 0..63 cannot come from encodeBase64 because of its masks.
					throw new IllegalArgumentException();
			}
		}
	}
 	
	protected Hashtable parseAuthenticationParameters(String parameter)	{

		Hashtable params = new Hashtable();
		int commaIndex = 0;
		// Each comma-separated piece is added in turn. The text after the last comma is added
		// after the loop.
		while((commaIndex = parameter.indexOf(',')) != -1){
				String auth = parameter.substring(0, commaIndex);
				addAuthParam(auth, params);
				parameter = parameter.substring(commaIndex + 1);
		}
		addAuthParam(parameter, params);
		return params;
	}
	
	protected void addAuthParam(String parameter, Hashtable params) {
		int equalIndex = parameter.indexOf('=');
		if (equalIndex == -1) {
			return;
		}
		String key = parameter.substring(0, equalIndex);
		// The value is taken to be quoted: the character after '=' and the final character are
		// dropped. For example, realm="x" maps "realm" to "x". Pieces without '=' are skipped, and
		// a repeated key keeps its later value.
		String value = parameter.substring(equalIndex + 2, parameter.length() -1);
		params.put(key, value);
	}
	
	protected String findAuthenicationRealm(Hashtable authParams) {
		Enumeration e = authParams.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			// Key matching ignores case. Null is returned when no realm is given, and that null is
			// passed on to the user prompt.
			if (key.toLowerCase().equals("realm")) {
				return (String) authParams.get(key);
			}
		}
		return null;
	}
	
}
