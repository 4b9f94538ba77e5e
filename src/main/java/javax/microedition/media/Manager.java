package javax.microedition.media;

import com.ibm.ive.microedition.media.OS;
import com.ibm.ive.microedition.media.PlayerPeerToneWin32;
import com.ibm.ive.microedition.media.PlayerPeerToneWinCE;
import com.ibm.ive.microedition.media.PlayerPeerWave;
import com.ibm.ive.midp.MidpMsg;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.media.control.ToneControl;

/**
 * The <code>Manager</code> class is used to obtain instances of
 * {@link Player}s.
 * 
 * <a name = "PROTOCOLS"/>
 * <h4>Locators and Protocols</h4>
 * 
 * <p>
 * The locator passed to the <code>createPlayer</code> method is opened with
 * javax.microedition.io.Connector. The following protocols are handled:
 * <b><blockquote><pre>
 * http
 * https
 * device
 * </pre></blockquote></b>
 * 
 * <p>
 * For playing tones, the pre-defined <code>locator</code>
 * "<code>device://tone</code>" is used.
 * 
 * <h4>Protocol Inference</h4>
 * 
 * <p>
 * In this implementation, the <code>Player</code>s support the following
 * combination of protocols and content-types. 
 * <table border="1">
 * <tr>
 * <th> Content Type (MIME Type)
 * <th> Protocol 
 * <tr>
 * <td><code>audio/x-wav</code><td>http, https 
 * 
 * <tr>
 * <td><code>audio/x-tone-seq</code><td>device
 * 
 * <tr>
 * <td>??? (all others currently)<td>none. </table>
 * 
 * <br>
 * <h4>Simplest Mime-Type Inference</h4>
 * 
 * <p>
 * When no content type is given for an <code>InputStream</code>, this
 * implementation checks for a valid RIFF WAVE header and for a valid
 * ToneSequence header to determine the content type.
 */
public final class Manager {

	/**
	 * All members are static, so no instances are made.
	 */
	private Manager() {
	}

	private static String MIME_TYPE_WAVE = "audio/x-wav";
	private static String MIME_TYPE_TONE = "audio/x-tone-seq";
	/**
	 * Both getSupported methods return this array as is, so every caller shares it.
	 */
	private static String[] gAllMimeTypes = { MIME_TYPE_WAVE, MIME_TYPE_TONE };
	private static String[] gAllProtocols = { "http", "https", "device" };

	/**
	 * Provides a <code>locator</code> String that can be used to provide a
	 * <code>Player</code> to produce tones.
	 */
	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	/**
	 * Check if byte array contains RIFF header.
	 */
	private static boolean isWave(byte[] buffer) {
		//RIFF Header section
		if (buffer[0] != 0x52)
			// 'R'
			return false;
		if (buffer[1] != 0x49)
			// 'I'
			return false;
		if (buffer[2] != 0x46)
			// 'F'
			return false;
		if (buffer[3] != 0x46)
			// 'F'
			return false;

		// WAVE chunk ID section
		if (buffer[8] != 0x57)
			// 'W'
			return false;
		if (buffer[9] != 0x41)
			// 'A'
			return false;
		if (buffer[10] != 0x56)
			// 'V'
			return false;
		if (buffer[11] != 0x45)
			// 'E'
			return false;
		// Bytes 4 to 7 hold the chunk size and are not checked. The caller must pass at least 12
		// bytes.
		return true;
	}

	/**
	 * Check if byte array contains ToneSequence header.
	 */
	private static boolean isToneSequence(byte[] buffer) {
		// Only the first two bytes are tested, so this works after a short read. Unread positions
		// stay 0 and fail the check.
		if (buffer[0] != ToneControl.VERSION)
			return false;
		if (buffer[1] != 1)
			return false;
		return true;
	}

	/**
	 * Checks the initial portion of the specified <code>InputStream</code> to
	 * determine if its content is of the type <code>audio/x-wav</code> or
	 * <code>audio/x-tone-seq</code>.
	 * @param iStream  
	 *      An <code>InputStream</code> object representing a 
	 *      byte-stream of data.
	 * @return <code>Object[]</code> holding the bytes read from the stream
	 *      and the detected content type, or <code>null</code> as the
	 *      content type if none was recognized.
	 * @throws IOException if error with reading from stream. 
	 * @see #createPlayer(InputStream, String)
	 */
	private static Object[] determineContentType(InputStream iStream)
			throws IOException {

		//determine content type
		byte[] toneSeqBuffer = new byte[12];

		// The loop is needed because read may return fewer bytes than asked. It stops at 12 bytes
		// or at end of stream, and a zero-length read also ends it.
		int totalRead = 0;
		while (totalRead != 12) {
			int read = iStream.read(toneSeqBuffer, totalRead, 12 - totalRead);
			if (read <= 0) {
				break;
			}
			totalRead += read;
		}

		// The WAVE test needs all 12 bytes, while a shorter stream can still match the two-byte
		// tone header below.
		if (12 == totalRead) {
			if (isWave(toneSeqBuffer)) {
				return new Object[] { toneSeqBuffer, MIME_TYPE_WAVE };
			}
		}
		if (isToneSequence(toneSeqBuffer)) {
			return new Object[] { toneSeqBuffer, MIME_TYPE_TONE };
		}		
		// The buffer is always 12 bytes long, with zeros past totalRead even after a short read.
		// It is returned because these bytes have already been consumed from the stream.
		return new Object[] { toneSeqBuffer, null };
	}

	/**
	 * Creates a <code>Player</code> from data provided by an
	 * <code>InputStream</code>, with the specified content type.
	 * 
	 * @param iStream a <code>InputStream</code>.
	 * @param contentType a String describing the content-type of the 
	 *        source media.  This may be null, in which case the type is
	 *        detected from the stream.
	 *
	 * @return A <code>Player</code> corresponding to the passed in
	 *         <code>InputStream</code>.
	 *
	 * @exception IllegalArgumentException  If <code>stream</code> is
	 *          <code>null</code>.
	 * @exception IOException is thrown by implementation if
	 *	   type determination, reading headers or media data fails.
	 * @exception MediaException is thrown if
	 *         a player can not be created for one of the following reasons: (1)
	 *         No player can be created for the specified media type (2) The
	 *         type was not supplied and could not be detected in the stream.
	 */
	public static Player createPlayer(InputStream iStream, String contentType)
			throws IOException, MediaException {

		if (iStream == null) {
			throw new IllegalArgumentException(MidpMsg.getString("Manager.createPlayer.IllegalArgumentException"));
		}

		// With a caller-supplied type nothing has been read, so the player gets an empty prefix.
		byte[] iStreamStartBuffer = new byte[0];
		if (contentType == null) {
			Object [] values = determineContentType(iStream);
			if (values[1] == null)
				throw new MediaException(MidpMsg.getString("Manager.createPlayer2.MediaException1"));
			// Bytes consumed during detection are passed to the player together with the stream,
			// so the start of the data is not lost.
			iStreamStartBuffer = (byte[]) values[0];
			contentType = (String)values[1];
		}

		// The type is compared in lowercase, so AUDIO/X-WAV matches. Only WAVE yields a player
		// here; a detected tone sequence still ends in the MediaException below.
		contentType = contentType.toLowerCase();
		if (contentType.equals(MIME_TYPE_WAVE) == true) {
			return new PlayerPeerWave(iStream, iStreamStartBuffer);
		}
		throw new MediaException(MidpMsg.getString("Manager.createPlayer2.MediaException2"));
	}

	/**
	 * Creates a <code>Player</code> from a <code>locator</code>.
	 * The <code>locator</code> is an URL defining the data source for the
	 * <code>Player</code>, using the <code>javax.microedition.io.Connector</code>
	 * <code>open</code> methods.
	 * <p>
	 * The <code>MediaException</code> is thrown if a <code>Player</code>
	 * cannot be created for one of the following reasons:
	 * <ul>
	 *    <li> No <code>Player</code> can be created for the specified protocol
	 *        and content type,
	 *    <li> The <code>locator</code> is empty,
	 *    <li> The protocol specified in the <code>locator</code> is not
	 *         supported, or
	 *    <li> The <code>Connection</code> is not a
	 *         <code>ContentConnection</code>.
	 * </ul>
	 *
	 * @param locator 
	 *      This is a standard URL connection String.  Refer to the 
	 *      <a href="Manager.html#PROTOCOLS"> protocols section </a>
	 *      for more details.
	 *	
	 * @return A <code>Player</code> corresponding to the passed in locator url.
	 *
	 * @exception IllegalArgumentException  If locator is null.
	 * @exception IOException If there is a problem with connecting to the
	 *		  URL or the content type of the URL is unknown.
	 * @exception MediaException If no suitable Player could be created or for
	 * one of the other reasons listed above.
	 */
	public static Player createPlayer(String locator) throws IOException,
			MediaException {

		if (locator == null) {
			throw new IllegalArgumentException(MidpMsg.getString("Manager.createPlayer.IllegalArgumentException2"));
		}
		// A locator holding only whitespace is treated as empty.
		if (locator.trim().equals("")) {
			throw new MediaException(MidpMsg.getString("Manager.createPlayer.MediaException2"));
		}
		// if locator is for the device tone players
		if (locator.equals(Manager.TONE_DEVICE_LOCATOR)) {

			// create new device tone peer and return
			if(OS.isWin32()) {
			// The tone locator is matched exactly and case-sensitively before any connection is
			// opened. The platform check selects which tone peer is built.
			return new PlayerPeerToneWin32();
		}
			else {
				return new PlayerPeerToneWinCE();
			}
		}

		// Almost the same as CreatePlayer(stream, mimeType)
		// However, be sure that we get a close() to the 
		// connection, or Bad Things happen later.
		Connection conn = null;
		// ConnectionNotFoundException becomes a MediaException, and any other failure while
		// opening becomes an IOException.
		try {
			// well then connect to the real world we're living in!
			conn = Connector.open(locator);
		} catch (ConnectionNotFoundException cnfe) {
			throw new MediaException(MidpMsg.getString("Manager.createPlayer.MediaException3")
					+ cnfe);
		} catch (Exception e) {
			throw new IOException(MidpMsg.getString("Manager.createPlayer.MediaException4")
					+ e);
		}

		// Building a player needs the content type and the input stream that only a
		// ContentConnection offers.
		if (!(conn instanceof ContentConnection)) {
			// leaving an open connection would not be a good thing
			conn.close();
			throw new MediaException(MidpMsg.getString("Manager.createPlayer.MediaException5")
					+ conn.getClass().getName());
		}
		ContentConnection cConn = (ContentConnection) conn;

		String type = cConn.getType();
		// Without a type the content cannot be classified, so the connection is closed before
		// throwing.
		if (type == null) {
			cConn.close();
			throw new IOException(MidpMsg.getString("Manager.createPlayer.IOException")
					+ locator);
		}
		
		// On success the stream and the connection belong to the returned player. On every other
		// path both are closed below.
		final InputStream iStream = cConn.openInputStream();

		type = type.toLowerCase();
		if (type.equals(MIME_TYPE_WAVE) == true) {
			return new PlayerPeerWave(iStream, cConn, locator, null);
		} else {
			// Switch off filename and mimetype for an assumption
			String lTryFilename = locator.toLowerCase();
			// Falls back to the locator's suffix when the reported type is not WAVE, for example a
			// server sending a generic type for a .wav file.
			if (lTryFilename.endsWith(".wav") == true) {
				return new PlayerPeerWave(iStream, cConn, locator, null);
			}
		}
		// no player for this content, release the connection
		iStream.close();
		cConn.close();
		throw new MediaException(MidpMsg.getString("Manager.createPlayer.MediaException6"));
	}

	/**
	 * Returns an array that lists all the content types supported. 
	 * Refer to the <a href="Manager.html#PROTOCOLS"> protocols section </a>
	 * for the list of content types supported.
	 * <P>
	 * Note that the content type names are in lowercase,
	 * For example,  they should always be returned in lower case,
	 * regardless of the case used for their registration.
	 * <P>
	 * This can be used to find out if a protocol is supported.
	 * <P>
	 * If the protocol value is set to null, content type names are all
	 * the types that are supported.
	 *
	 * @param protocol 
	 *      The protocol. A null value returns all content types. 
	 *
	 * @return A possibly zero-length array of content types supported.
	 */
	public static String[] getSupportedContentTypes(String protocol) {
		
		if (protocol == null) {
		
			// Returns the shared array, not a copy.
			return gAllMimeTypes;
		}

		// Lowercased so protocol matching ignores case.
		protocol = protocol.toLowerCase();

		if (protocol.equals("device")) {
			return new String[] { MIME_TYPE_TONE };
		} else if (protocol.equals("http")) {

			return new String[] { MIME_TYPE_WAVE };
		} else if (protocol.equals("https")) {

			return new String[] { MIME_TYPE_WAVE };
		} else {
			return new String[0];
		}
	}

	/** 
	 * Returns an array that lists all the protocol that can be played 
	 * for given content type. Refer to the <a href="Manager.html#PROTOCOLS">
	 * protocols section </a> for details on what content types are supported 
	 * for which protocol.
	 * <P>
	 * If the type is set to null then it is assumed that all supported
	 * protocols are to be returned.
	 *
	 * @param contentType the content-type the protocols are to be
	 *        queried for or null for all values. 
	 *
	 * @return A possibly zero-length array of protocol strings. 
	 */
	public static String[] getSupportedProtocols(String contentType) {
		if (contentType == null) {
			return gAllProtocols;
		}

		// normalize to lower case
		contentType = contentType.toLowerCase();

		// check if type matches mimetype of wave or tone
		if (contentType.equals(MIME_TYPE_WAVE)) {

			// WAVE comes over http and https; device serves only tone sequences.
			return new String[] { "http", "https" };
		} else if (contentType.equals(MIME_TYPE_TONE)) {

			return new String[] { "device" };
		} else {

			// return empty string array
			return new String[0];
		}
	}

	/**
	 * A simple, one-shot tone player method.
	 * Play a simple tone specified by note, duration and volume.
	 * The simple player allows the developer to play tones without having
	 * to create a ToneControl.
	 *
	 * @param note the note value of the tone to be played.
	 * @param duration the duration in milliseconds to play the tone.
	 * @param volume the sound level volume for the note, limited to the range 0 through 100 
	 *
	 * @throws MediaException If a problem occurs setting up the player.
	 * @throws IllegalArgumentException If the duration is less-equals to zero or note is not
	 *         in the range 0-127.
	 */
	public static void playTone(int note, int duration, int volume)
			throws MediaException {

		// validate note (throw an exception if bad)
		if (note < 0 || note > 127) {
			// The note must fit the 0 to 127 range that it is stored in as one sequence byte.
			throw new IllegalArgumentException(MidpMsg.getString("Manager.playTone.IllegalArgumentException"));
		}

		// validate duration (throw an exception if bad)
		if (duration <= 0) {
			throw new IllegalArgumentException(MidpMsg.getString("Manager.playTone.IllegalArgumentException2"));
		}

		// check low bounds on volume
		if (volume < 0) {

			// set volume to zero
			volume = 0;
		}

		// check high bounds on volume
		if (volume > 100) {

			// set volume to 100
			volume = 100;
		}

		// check high bounds on duration
		if (duration > 12700) {

			// set duration to 12700
			duration = 12700;
		}

		// divide duration by 100 for later ToneSequence block-end command
		duration /= 100;

		// make sure the duration is at least one
		if (duration <= 0) {

			// set duration to one
			duration = 1;
		}

		// throw MediaException if unable to create player
		Player player;
		// By now volume is clamped to 0..100 and duration is in tenths of a second, 1 to 127. For
		// example, 250 ms becomes 2, 50 ms becomes 1, and anything above 12700 ms becomes 127, so
		// both values fit a signed byte.
		try {
			// An IOException from opening the tone device is reported as MediaException, the only
			// checked exception this method declares.
			player = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
		} catch (IOException ioe) {
			throw new MediaException(MidpMsg.getString("Manager.playTone.MediaException"));
		}

		// realize player and get tone control
		player.realize();
		// The control is fetched only after realize.
		ToneControl tc = (ToneControl) player.getControl("ToneControl");

		// build a one-note tone sequence
		byte[] toneSequence = new byte[] {
				ToneControl.VERSION,            // version
				(byte)1,                        // version 1
				ToneControl.TEMPO,              // set tempo
				(byte)15,                       // tempo 15
				ToneControl.RESOLUTION,         // set resolution
				(byte)40,                       // resolution 40
				ToneControl.SET_VOLUME,         // set volume
				(byte)volume,                   // volume that was passed in (0-100) 
				(byte)note,                     // note that was passed in (0-127)
				(byte)duration          // duration that was passed in (in .1 sec)
		};

		// create player listener to close tone player when finished playing
		PlayerListener pl = new PlayerListener() {
			// The caller never receives this player, so the listener closes it at END_OF_MEDIA and
			// ignores every other event.
			public void playerUpdate(Player p, String event, Object eventData) {
				if (event.equals(PlayerListener.END_OF_MEDIA) == false) {
					return;
				}
				p.close();
			}
		};

		// add listener for player close
		player.addPlayerListener(pl);

		// set the player's sequence
		tc.setSequence(toneSequence);

		// start the tone player
		player.start();
	}
}
