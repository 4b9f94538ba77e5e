/*
 * Stand-in for the VM class library's file output stream, which cannot be had here: it writes a
 * platform path through java.io and creates missing parent folders.
 */
package com.ibm.oti.connection.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

public class FileOutputStream extends FilterOutputStream {

public FileOutputStream(String path, boolean append) throws ConnectionNotFoundException {
	super(null);
	File file = new File(path);
	if (file.getParentFile() != null) file.getParentFile().mkdirs();
	try {
		out = new java.io.FileOutputStream(file, append);
	} catch (FileNotFoundException e) {
		throw new ConnectionNotFoundException(e.getMessage());
	}
}

public void write(byte[] buffer, int offset, int length) throws IOException {
	out.write(buffer, offset, length);
}
}
