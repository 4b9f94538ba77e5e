/*
 * Stand-in for the VM class library's Generic Connection Framework, which cannot be had here.
 */
package javax.microedition.io;

public interface ContentConnection extends StreamConnection {
	public String getType();
	public long getLength();
}
