/*
 * Stand-in for the VM class library's VM class, which cannot be had here: zip access, shutdown
 * hooks and the bootstrap-caller check through the JDK.
 */
package com.ibm.oti.vm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSource;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VM {

/**
 * The bytes of the entry of the zip file, or null when the entry is missing or the file is not a
 * zip file.
 */
public static byte[] fileFromZip(String zipPath, String entryName) {
	try (ZipFile zip = new ZipFile(zipPath)) {
		ZipEntry entry = zip.getEntry(entryName);
		if (entry == null) return null;
		InputStream in = zip.getInputStream(entry);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	} catch (IOException e) {
		return null;
	}
}

/**
 * True when the caller of the method that asks is part of the runtime (loaded from where this
 * class was), false for a MIDlet suite's classes.
 */
public static boolean callerIsBootstrap() {
	List frames = (List) StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
			.walk(s -> s.limit(3).collect(Collectors.toList()));
	if (frames.size() < 3) return true;
	Class caller = ((StackWalker.StackFrame) frames.get(2)).getDeclaringClass();
	return location(caller).equals(location(VM.class));
}

static String location(Class c) {
	CodeSource source = c.getProtectionDomain().getCodeSource();
	return source == null || source.getLocation() == null ? "" : source.getLocation().toString(); //$NON-NLS-1$
}

public static void addShutdownClass(Runnable runnable) {
	Runtime.getRuntime().addShutdownHook(new Thread(runnable));
}

/**
 * Each suite runs in a process of its own here, so a suite that exits ends only itself: nothing
 * to stop.
 */
public static void stopExit() {
}

public static void allowMidpExit() {
}
}
