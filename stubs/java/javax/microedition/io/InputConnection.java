/*
 * Stand-in for the VM class library's Generic Connection Framework, which cannot be had here.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends Connection {
	public InputStream openInputStream() throws IOException;
}
