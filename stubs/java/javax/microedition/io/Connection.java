/*
 * Stand-in for the VM class library's Generic Connection Framework, which cannot be had here.
 */
package javax.microedition.io;

import java.io.IOException;

public interface Connection {
	public void close() throws IOException;
}
