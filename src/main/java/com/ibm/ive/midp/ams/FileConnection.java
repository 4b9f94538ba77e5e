/*
 * Reads a local file through the ContentConnection interface. setParameters2 checks the path and
 * stores it, then openInputStream and getLength work from that path. Writing is refused.
 */
package com.ibm.ive.midp.ams;

import com.ibm.oti.connection.file.FileInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ContentConnection;

/**
 * A local file read as a connection, for a "file:" URL that no protocol handler serves.
 */
class FileConnection implements ContentConnection {
	private String fFileSpec;

void setParameters2(String fileSpec, int mode, boolean timeouts) throws IOException {
	// A directory or a missing path fails here, before any stream exists.
	if (!new File(fileSpec).isFile()) throw new IOException(fileSpec);
	fFileSpec = fileSpec;
}

public InputStream openInputStream() throws IOException {
	return new FileInputStream(fFileSpec);
}

public OutputStream openOutputStream() throws IOException {
	throw new IOException(fFileSpec);
}

public String getType() {
	return null;
}

public long getLength() {
	return new File(fFileSpec).length();
}

public void close() {
}
}
