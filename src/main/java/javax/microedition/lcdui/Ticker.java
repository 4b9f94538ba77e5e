package javax.microedition.lcdui;

/**
 * Class <code>Ticker</code> implements a "ticker tape", a piece of text that runs
 * continuously across the display. Ticker can be used with any <code>Screen</code>.
 *
 * <P>The same <code>Ticker</code> object may be shared by several
 * <code>Screen</code>s.</P>
 *
 * <P>The ticker string is specified via the constructor or the
 * <code>setString(String)</code> method. Line feeds in the string are
 * displayed as spaces.</P>
 */
public class Ticker {

	private String fText;
	private String fFormattedText;
	private TickerPeer fPeer;

/**
 * Creates a <code>Ticker</code> object with the specified <code>String</code>.
 * @param string The string of the ticker
 * @throws NullPointerException - if string is null
 */
public Ticker(String string) {
	if (string == null) {
		throw new NullPointerException();
	}
	setString(string);
}
/**
 * Retrieves the <code>Ticker</code> string.
 * @return Ticker string
 */
public String getString() {
	return fText;
}

String getFormattedString() {
	return fFormattedText;
}

/**
 * Sets the <code>Ticker</code> string.
 * @param string Text of the ticker
 * @throws NullPointerException if <code>string</code> is <code>null</code>.
 */
public void setString(String string) {
	if (string == null) throw new NullPointerException();
	fText = string;
	fFormattedText = removeLineBreaks(fText);
	// A peer exists only while the ticker is shown. A newly created peer reads the formatted text
	// itself.
	if (fPeer != null) {
		fPeer.setString(fFormattedText);
	}
}

/**
 * Each LF becomes a space, so the length is kept and CR is left alone. For example, "a\nb" becomes
 * "a b". Without any LF, the same instance is returned.
 */
private String removeLineBreaks(String str) {
	StringBuffer buf = new StringBuffer(str);
	int length = buf.length();
	char c;
	boolean newString = false;
	for (int i = 0; i < length; i++) {
		c = buf.charAt(i);
		if (c == '\n') {
			newString = true;
			buf.setCharAt(i, ' ');
		}
	}
	if (newString)
		return buf.toString();
	else
		return str;
}
/**
 * Called when a peer is created for this ticker; stores the peer.
 */
void peerCreated(TickerPeer peer) {
	fPeer = peer;
}

/**
 * The position argument is not used. Only the link to the peer is dropped.
 */
void peerDisposed(int windowX) {
	fPeer = null;
}

}
