/*
 * Stand-in for the VM class library's file connection, which cannot be had here: a platform path
 * read and written through java.io.
 */
package com.ibm.oti.connection.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ContentConnection;

public class Connection implements ContentConnection {
	private File fFile;

public Connection(String path, int mode) {
	fFile = new File(path);
}

public InputStream openInputStream() throws IOException {
	return new FileInputStream(fFile.getPath());
}

public OutputStream openOutputStream() throws IOException {
	return new FileOutputStream(fFile.getPath(), false);
}

public String getType() {
	return null;
}

public long getLength() {
	return fFile.exists() ? fFile.length() : -1;
}

public void close() {
}
}
