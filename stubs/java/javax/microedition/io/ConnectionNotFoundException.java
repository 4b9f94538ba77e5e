/*
 * Stand-in for the VM class library's Generic Connection Framework (javax.microedition.io), which
 * cannot be had here.
 */
package javax.microedition.io;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {

public ConnectionNotFoundException(String message) {
	super(message);
}
}
