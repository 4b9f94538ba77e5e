/*
 * Gives media players that act as their own volume control a shared base: the lifecycle state,
 * loop counts, listener list and raw media bytes, with the playback operations left to subclasses.
 * Before an operation, subclasses call validateOperation, which throws IllegalStateException
 * naming the operation and state when the state forbids it. readData loads the whole media into
 * fData, either from a given stream or from a connection opened from the connection string, and
 * setting fInterruptReadingData can cut it short. MediaManager's event thread updates fState and
 * the loop count, then calls fireEventHandlers to reach the listeners.
 */
package com.ibm.ive.microedition.media;

import com.ibm.ive.midp.MidpMsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public abstract class PlayerPeer implements Player, VolumeControl {

	public static final int OPERATION_GETCONTROL      =  1;
	public static final int OPERATION_LISTENER        =  2;
	public static final int OPERATION_DEALLOCATE      =  3;
	public static final int OPERATION_GETCONTENTTYPE  =  4;
	public static final int OPERATION_GETDURATION     =  5;
	public static final int OPERATION_GETMEDIATIME    =  6;
	public static final int OPERATION_PREFETCH        =  7;
	public static final int OPERATION_REALIZE         =  8;
	public static final int OPERATION_SETLOOPCOUNT    =  9;
	public static final int OPERATION_SETMEDIATIME    = 10;
	public static final int OPERATION_START           = 11;
	public static final int OPERATION_STOP            = 12;
	public static final int OPERATION_SETSEQUENCE     = 13;

	/**
	 * Turns a Player state into the name used in IllegalStateException messages; any other value
	 * gives UNKNOWN.
	 */
	protected static String state2name(int aState) {
		switch(aState) {
			case Player.CLOSED      :return "CLOSED";
			case Player.UNREALIZED  :return "UNREALIZED";
			case Player.REALIZED    :return "REALIZED";
			case Player.PREFETCHED  :return "PREFETCHED";
			case Player.STARTED     :return "STARTED";
			default                 :return "UNKNOWN";
		}
	}

	protected static String operation2name(int aOperation) {
		switch(aOperation) {
			case OPERATION_GETCONTROL     : return "GETCONTROL";
			case OPERATION_LISTENER       : return "LISTENER";
			case OPERATION_DEALLOCATE     : return "DEALLOCATE";
			case OPERATION_GETCONTENTTYPE : return "GETCONTENTTYPE";
			case OPERATION_GETDURATION    : return "GETDURATION";
			case OPERATION_GETMEDIATIME   : return "GETMEDIATIME";
			case OPERATION_PREFETCH       : return "PREFETCH";
			case OPERATION_REALIZE        : return "REALIZE";
			case OPERATION_SETLOOPCOUNT   : return "SETLOOPCOUNT";
			case OPERATION_SETMEDIATIME   : return "SETMEDIATIME";
			case OPERATION_START          : return "START";
			case OPERATION_STOP           : return "STOP";
			case OPERATION_SETSEQUENCE    : return "SETSEQUENCE";
			default                       : return "UNKNOWN";
		}
	}

	/**
	 * Matched by MediaManager.getPlayerPeerByHandle to route events to this player; it is 0 by
	 * default.
	 */
	protected int fHandle = 0;

	protected InputStream fIStream;
	protected String fConnectionString;
	protected ContentConnection fConnection;
	/**
	 * Bytes already read from the stream before this peer got it. readData writes them first and
	 * then drops them, so they are used only once.
	 */
	protected byte[] fInitialBuffer;

	protected byte[] fData;

	protected Vector fListeners;

	protected int fLoopCount;
	protected int fPresetLoopCount;
	/**
	 * Besides subclasses, MediaManager's event thread writes it: STARTED on a STARTED event,
	 * PREFETCHED on END_OF_MEDIA, and PREFETCHED on STOPPED unless the player is already CLOSED.
	 */
	protected int fState;

	protected int fVolumeLevel;
	protected boolean fVolumeMuted;

	protected boolean fExplicitlyStopped;

	protected int fMediaTime;

	protected boolean fReadingData;
	/**
	 * Polled by the read loops after each read; the loop that sees it set clears it and returns
	 * false.
	 */
	protected boolean fInterruptReadingData;

	protected Object fCloseMutex;

	/**
	 * Monitor that MediaManager's event thread notifies on a STARTED event, to wake a start()
	 * waiting on it.
	 */
	protected Object fStartedEvent;

	protected PlayerPeer(InputStream aIStream, ContentConnection aConnection,
							String aConnectionString, byte[] aInitialBuffer) {
		fIStream = aIStream;
		fConnection = aConnection;
		fConnectionString = aConnectionString;
		fInitialBuffer = aInitialBuffer;
		fListeners = new Vector(1);
		// A loop count of 1 means play once. The event thread decrements it on each END_OF_MEDIA,
		// but never below 1; the last END_OF_MEDIA sets it back to the preset count.
		fLoopCount = 1;
		fPresetLoopCount = 1;
		fState = Player.UNREALIZED;
		fVolumeLevel = 100;
		fVolumeMuted = false;
		fExplicitlyStopped = false;
		fMediaTime = 0;
		fReadingData = false;
		fInterruptReadingData = false;
		fCloseMutex = new Object();
		fStartedEvent = new Object();
	}

	/**
	 * With no connection and no connection string, readData reads this stream to its end and does
	 * not close it.
	 */
	protected PlayerPeer(InputStream aIStream, byte[] aInitialBuffer) {
		this(aIStream, null, null, aInitialBuffer);
	}

	/**
	 * Virtual Methods.
	 */
	public abstract void close();
	public abstract void deallocate();

	public abstract String getContentType();

	public abstract long getDuration();
	public abstract long getMediaTime();

	public abstract void prefetch() throws MediaException;
	public abstract void realize() throws MediaException;

	public abstract void setLoopCount(int aNumber);
	public abstract long setMediaTime(long aMediaTime) throws MediaException;

	public abstract void start() throws MediaException;
	public abstract void stop() throws MediaException;

	/**
	 * Implement Players methods.
	 */
	public void addPlayerListener(PlayerListener aHandler) {

		// Checked before the null test, so a closed player throws even for a null listener. A
		// listener added twice is called twice.
		validateOperation(OPERATION_LISTENER);

		if( aHandler == null )
			return;

		synchronized (fListeners) {
			fListeners.addElement(aHandler);
		}
	}

	public void removePlayerListener(PlayerListener aHandler) {
		validateOperation(OPERATION_LISTENER);

		if( aHandler == null )
			return;

		synchronized (fListeners) {
			// Removes only the first occurrence of a listener that was added more than once.
			fListeners.removeElement(aHandler);
		}
	}

	/**
	 * Callback for the Media Manager.  This causes the player to notify
	 * PlayerListeners that events have occured.
	 */
	public void fireEventHandlers( Player aPlayer, String aEventType, Object aEventData ) {
		// Listeners run in the order they were added, under the list lock, so add and remove calls
		// from other threads wait until the whole dispatch ends. An exception from a listener
		// skips the remaining listeners and reaches the caller.
		synchronized (fListeners) {
			for(int i=0; i< fListeners.size(); i++)
			{
				PlayerListener listener = (PlayerListener)fListeners.elementAt(i);

				listener.playerUpdate(aPlayer, aEventType, aEventData);

			}
		}
	}

	public abstract Control getControl( String aType );

	public Control[] getControls() {

		validateOperation(OPERATION_GETCONTROL);

		// The player is its only control, since it implements VolumeControl itself.
		Control result[] = new Control[1];
		result[0] = this;
		return result;
	}

	public int getState() {
		return fState;
	}

	private boolean readDataFromConnection(Connection aConnection, InputStream aIStream)
		throws IOException {
		fReadingData = true;
		// read the data from the input stream.
		// a length of -1 means the length is not known; read until the end of the stream then.
		long length = fConnection.getLength();
		// A length above int range is treated like an unknown length, -1.
		int contentLength = (length >= 0 && length <= Integer.MAX_VALUE) ? (int) length : -1;
		ByteArrayOutputStream output = new ByteArrayOutputStream(contentLength >= 0 ? Math.min(contentLength, 16000) : 16000);
		byte [] data = new byte[16000];
		int totalRead = 0;

		// Initial buffer bytes were already read from the connection's stream: they come first
		// and count toward its length.
		if( fInitialBuffer != null ) {
			output.write(fInitialBuffer, 0, fInitialBuffer.length);
			totalRead = fInitialBuffer.length;
			fInitialBuffer = null;
		}

		while (true) {
			// With a known length, reading stops once exactly that many bytes are in. For example,
			// a length of 20000 with no initial buffer reads up to 16000 bytes, then up to 4000,
			// and then ends here.
			if( totalRead == contentLength )
				break;
			int toRead = data.length;
			if( contentLength >= 0 )
				toRead = Math.min(toRead, contentLength - totalRead);
			int bytesRead = fIStream.read(data, 0, toRead);

			// Only an unknown length may end at end of stream. With a known length, an early end
			// or a zero-byte read throws below.
			if( bytesRead < 0 && contentLength < 0 )
				break;

			if( bytesRead <= 0 ) {
				// throw IOException, indicating reached an end of file and less data than expected.
				throw new IOException(MidpMsg.getString("PlayerPeer.readDataFromConnection.IOException"));
			}

			output.write(data, 0, bytesRead);
			totalRead += bytesRead;
			// On interrupt, the bytes read so far are kept in fData as partial data, and false
			// tells the caller the data is incomplete.
			if( fInterruptReadingData == true ) {
				// reading was interrupted; stop without completing the data
				fInterruptReadingData = false;
				fData = output.toByteArray();
				return false;
			}
		}

		fData = output.toByteArray();
		return true;
	}

	private boolean readDataFromStream(InputStream aIStream)
		throws IOException {

		fReadingData = true;
		ByteArrayOutputStream output = new ByteArrayOutputStream(16000);

		if( fInitialBuffer != null ) {
			output.write(fInitialBuffer, 0, fInitialBuffer.length);
			fInitialBuffer = null;
		}

		byte [] data = new byte[16000];
		int totalRead = 0;

		while (true) {
			int bytesRead = fIStream.read(data);
			if( bytesRead < 0 )
				break;
			// Unlike the connection path, this check comes before the chunk is written, and fData
			// is left unchanged.
			if( fInterruptReadingData == true ) {
				fInterruptReadingData = false;
				return false;
			}
			output.write(data,0,bytesRead);
			totalRead += bytesRead;
		}

		fData = output.toByteArray();
		return true;
	}

	/**
	 * Read all the data from the connection's inputStream until the end of file.
	 */
	protected boolean readData() throws IOException {

		boolean dataRead = false;
		// go and try to get the inputStream from the content Connection, if it is not already defined.
		if( fIStream == null ) {
			// throw exception if there is no stream or connection string to get the stream.
			if( fConnectionString == null ) {
				throw new IOException(MidpMsg.getString("PlayerPeer.readData.IOException"));
			}

			// get the stream and connection from the connection string
			fConnection = (ContentConnection) Connector.open(fConnectionString);
			fIStream = fConnection.openInputStream();
		}

		try {
			if( fConnection != null ) {
				dataRead = readDataFromConnection(fConnection, fIStream); 
			} else {
				dataRead = readDataFromStream(fIStream);
			}
		} finally {
			// Both references are cleared whether reading succeeded or threw. A later readData
			// therefore needs fConnectionString to reopen the source; without one it throws
			// IOException.
			fReadingData = false;
			if( fConnection != null ) {
				// close the connection and the input stream only if the connection was not null.
				fIStream.close();
				fConnection.close();
			}
			fIStream = null;
			fConnection = null;
		}
		// True only when all the data was read; false after an interrupt.
		return dataRead;
	}

	protected void throwIllegalStateException(int aState, int aOperation) {

		String messageParams[] = new String[2];
		messageParams[0] = operation2name(aOperation);
		messageParams[1] = state2name(aState);

		// The message takes the operation name and the state name, for example SETLOOPCOUNT and
		// STARTED.
		String message = MidpMsg.getString("PlayerPeer.throwIllegalStateException.message", messageParams);
		throw new IllegalStateException(message);
	}


	/**
	 * Throws IllegalStateException when the current state forbids the operation and returns
	 * otherwise; codes not listed here always pass.
	 */
	protected void validateOperation(int aOperation) {
		switch(aOperation) {
			case OPERATION_GETDURATION :
				if ( fState == Player.CLOSED )
					throwIllegalStateException(fState, aOperation);
				break;

			case OPERATION_GETMEDIATIME :
				if( fState == Player.CLOSED )
					throwIllegalStateException(fState, aOperation);
				break;

			case OPERATION_PREFETCH :
				if( fState == Player.CLOSED )
					throwIllegalStateException(fState, aOperation);
				break;

			case OPERATION_REALIZE :
				if( fState == Player.CLOSED )
					throwIllegalStateException(fState, aOperation);
				break;

			// The loop count can't change while the player is STARTED or CLOSED.
			case OPERATION_SETLOOPCOUNT :
				if( fState == Player.CLOSED )
					throwIllegalStateException(fState, aOperation);
				if( fState == Player.STARTED )
					throwIllegalStateException(fState, aOperation);
				break;

			// Media time is refused before realize and after close.
			case OPERATION_SETMEDIATIME :
				if( fState == Player.CLOSED )
					throwIllegalStateException(fState, aOperation);
				if( fState == Player.UNREALIZED )
					throwIllegalStateException(fState, aOperation);
				break;

			case OPERATION_START :
				if( fState == Player.CLOSED )
					throwIllegalStateException(fState, aOperation);
				break;

			case OPERATION_STOP :
				if( fState == Player.CLOSED )
					throwIllegalStateException(fState, aOperation);
				break;

			// A sequence may be set only before prefetch; the only states refused are STARTED and
			// PREFETCHED.
			case OPERATION_SETSEQUENCE :
				if( fState == Player.STARTED )
					throwIllegalStateException(fState, aOperation);
				if( fState == Player.PREFETCHED )
					throwIllegalStateException(fState, aOperation);
				break;

			case OPERATION_DEALLOCATE :
			case OPERATION_LISTENER :
				if( fState == Player.CLOSED )
					throwIllegalStateException(fState, aOperation);
				break;

			// Controls and content type need a realized player, so UNREALIZED is refused as well
			// as CLOSED.
			case OPERATION_GETCONTROL :
			case OPERATION_GETCONTENTTYPE :
				if( fState == Player.CLOSED || fState == Player.UNREALIZED)
					throwIllegalStateException(fState, aOperation);
				break;

			default :
				break;
		}
	}

	/**
	 * VolumeControl
	 */
	public abstract int getLevel();

	public abstract boolean isMuted();

	public abstract int setLevel(int aLevel);

	public abstract void setMute(boolean aMute);
}
