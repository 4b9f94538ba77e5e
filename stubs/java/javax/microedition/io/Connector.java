/*
 * Stand-in for the VM class library's Generic Connection Framework, which cannot be had here:
 * http: and https: over java.net.HttpURLConnection, file: over java.io. Once a suite's
 * PermissionManager is set, http and https need its permission when the suite's own code asks;
 * the runtime's own work (the application manager's downloads) is not a suite's request.
 */
package javax.microedition.io;

import com.ibm.oti.security.midp.PermissionManager;

import java.io.IOException;

public class Connector {
	public static final int READ = 1, READ_WRITE = 3;

public static Connection open(String name) throws IOException {
	return open(name, READ_WRITE, false);
}

/**
 * IllegalArgumentException for a name with no scheme, ConnectionNotFoundException for a scheme
 * with no handler, SecurityException when the suite may not use it.
 */
public static Connection open(String name, int mode, boolean timeouts) throws IOException {
	int colon = name == null ? -1 : name.indexOf(':');
	if (colon <= 0) throw new IllegalArgumentException(name);
	String scheme = name.substring(0, colon).toLowerCase();
	if (scheme.equals("http") || scheme.equals("https")) { //$NON-NLS-1$ //$NON-NLS-2$
		PermissionManager manager = PermissionManager.getManager();
		if (manager != null && calledBySuite()) manager.check("javax.microedition.io.Connector." + scheme); //$NON-NLS-1$
		return new com.ibm.oti.connection.http.Connection(name, timeouts);
	}
	if (scheme.equals("file")) return new com.ibm.oti.connection.file.Connection(name.substring(colon + 1), mode); //$NON-NLS-1$
	throw new ConnectionNotFoundException(name);
}

/** True when a class that is not the runtime's own (loaded from elsewhere) is on the stack. */
private static boolean calledBySuite() {
	final Object runtime = Connector.class.getProtectionDomain().getCodeSource().getLocation();
	return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames.anyMatch(frame -> {
		java.security.CodeSource source = frame.getDeclaringClass().getProtectionDomain().getCodeSource();
		return source != null && !runtime.equals(source.getLocation());
	})).booleanValue();
}
}
