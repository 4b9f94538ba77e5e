/*
 * Stand-in for the VM class library's file input stream, which cannot be had here: it reads a
 * platform path through java.io.
 */
package com.ibm.oti.connection.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;

import javax.microedition.io.ConnectionNotFoundException;

public class FileInputStream extends FilterInputStream {

public FileInputStream(String path) throws ConnectionNotFoundException {
	super(null);
	try {
		in = new java.io.FileInputStream(new File(path));
	} catch (FileNotFoundException e) {
		throw new ConnectionNotFoundException(e.getMessage());
	}
}
}
