package com.ibm.ive.microedition.media;

import com.ibm.ive.midp.MidpMsg;

import javax.microedition.media.Control;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;

/**
 * Tone player backed by a native MIDI player on a reserved channel and port. It returns itself as
 * both its ToneControl and its VolumeControl.
 */
public class PlayerPeerToneWin32 extends PlayerPeer implements ToneControl {

	// Tone sequence, compiled again for the reserved channel on prefetch
	private byte[] fSequence;

	// Internal tone sequence data
	private int[] fMidiData;

	// The channel
	private int fChannel;
	
	// The MIDI port
	private int fPort;

	// The media time last set through setMediaTime()
	private long fLastMediaTime = -1;


	public PlayerPeerToneWin32 () {
		super(null, null);
		fChannel = -1;
		fPort = 0;
		MediaManager.registerPlayer(this);
	}

	//---------------------------
	//------ ToneControl
	//---------------------------

	public synchronized void setSequence(byte[] sequence) {
		if (null == sequence || sequence.length == 0) {
			throw new IllegalArgumentException(MidpMsg.getString("PlayerPeerToneWin32.setSequence.iae1")); //$NON-NLS-1$
		}
		
		validateOperation(OPERATION_SETSEQUENCE);
		
		fSequence = sequence;
		// Compiling with channel 0 here only checks that the sequence compiles. prefetch()
		// compiles fSequence again for the channel it reserves.
		int[] midiData = ToneSequenceCompiler.compileToMidi(sequence, 0, 0);
		if (null == midiData) {
			throw new IllegalArgumentException(MidpMsg.getString("PlayerPeerToneWin32.setSequence.iae2")); //$NON-NLS-1$
		}
		fMidiData = midiData;
	}
	public Control getControl(String controlType) {
		if (null == controlType) {
			throw new IllegalArgumentException();
		}
		
		validateOperation(OPERATION_GETCONTROL);
		
		// NOTE: Short and long strings must be listed individually
		if (controlType.equals("javax.microedition.media.control.VolumeControl")) { //$NON-NLS-1$
			return this;
		}
		if (controlType.equals("VolumeControl")) { //$NON-NLS-1$
			return this;
		}
		if (controlType.equals("javax.microedition.media.control.ToneControl")) { //$NON-NLS-1$
			return this;
		}
		if (controlType.equals("ToneControl")) { //$NON-NLS-1$
			return this;
		}
		return null;
	}
	

	//---------------------------
	//------ VolumeControl
	//---------------------------

	public synchronized int getLevel() {
		if (fHandle == 0) {
			return fVolumeLevel;
		}
		
		// While muted the native volume is 0, so the level stored before muting is reported
		// instead.
		if (isMuted()) {
			return fVolumeLevel;
		}	
		// -1 means the native read failed, so the cached level is kept.
		int new_level = OS.MidiWin32PlayerGetVolume(fHandle);
		if (-1 != new_level) {
			fVolumeLevel = new_level;
		}
		
		return fVolumeLevel;
	}

	public boolean isMuted() {
		return fVolumeMuted;
	}

	public synchronized int setLevel(int level) {
		// Clamp to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
		if (level < 0) { 
			level = 0;
		}
		if (level > 100) {
			level = 100;
		}

		// With no native player the level is kept for prefetch to apply.
		if (fHandle == 0) {
			if (fVolumeLevel != level) {
				fVolumeLevel = level;
				MediaManager.postEventVolumeControl(this, PlayerListener.VOLUME_CHANGED);
			}
			return fVolumeLevel;
		}
		fVolumeLevel = level;
		
		// While muted only the level is stored; setMute(false) applies it.
		if (isMuted()) {
			return fVolumeLevel;
		}
		
		int origVolume = OS.MidiWin32PlayerGetVolume(fHandle);
		if (-1 == origVolume) {
			MediaManager.postEventVolumeControl(this, PlayerListener.VOLUME_CHANGED);
			return fVolumeLevel;	
		}
		
		// The native call returns the level actually set, or -1 on failure.
		fVolumeLevel = OS.MidiWin32PlayerSetVolume(fHandle, level);
		if (-1 == fVolumeLevel) {
			MediaManager.postEventVolumeControl(this, PlayerListener.VOLUME_CHANGED);
			fVolumeLevel=level;
			return fVolumeLevel;	
		}
		
		// Listeners hear of the change only when the native volume really moved.
		if (origVolume != fVolumeLevel) {
			MediaManager.postEventVolumeControl(this, PlayerListener.VOLUME_CHANGED);
		}
		
		return fVolumeLevel;
	}

	public synchronized void setMute(boolean mute) {
		if (fHandle == 0) {
			// Kept for prefetch to apply.
			fVolumeMuted = mute;
			return;
		}

		// Together with the next check, this returns unless the mute state actually flips.
		if ((mute) & fVolumeMuted) {
			return;
		}
		if (!mute & !fVolumeMuted) {
			return;
		}
		fVolumeMuted = mute;
		
		if(mute) {	
			// Capture the current level before zeroing the volume so unmuting can restore it.
			int new_level = OS.MidiWin32PlayerGetVolume(fHandle);
			if (-1 != new_level) {
				fVolumeLevel = new_level;
			}
			OS.MidiWin32PlayerSetVolume(fHandle,0);
		} else {
			OS.MidiWin32PlayerSetVolume(fHandle,fVolumeLevel);		
		}
			
	}

	//---------------------------
	//------ Player
	//---------------------------

	/* Stop playback and release the native player and the channel,
	 * without calling the listener.
	 */
	 private void _close() {
		// Stop errors are ignored so the native player and channel are still released.
		try {
			stop();
		} catch (javax.microedition.media.MediaException e) {
		} catch (IllegalStateException e) {
		}
		
		// The playback thread holds fCloseMutex for the whole of PlayLooped. Destroying under it
		// waits until playback has returned.
		synchronized (fCloseMutex) {
			OS.MidiWin32PlayerDestroy(fHandle);
		}
		
		fHandle = 0;
		
		// Unassign the channel
		fPort = 0;
		MidiPortManager.releaseChannel(fChannel);
		fChannel = -1;
	}
	 
	public synchronized void close() {
		_close();
		
		// Set state BEFORE calling listener
		fState = CLOSED;
		
		// Call listener
		MediaManager.postEventNull(this, PlayerListener.CLOSED);
		
		// Unregister
		MediaManager.unregisterPlayer(this);
	}

	public synchronized void deallocate() {
		validateOperation(OPERATION_DEALLOCATE);
		
		if (getState() == UNREALIZED) {
			fState = UNREALIZED;
			return;	
		}
		
		if (getState() == STARTED) {
		
			try {
				stop();
				// Give playback time to end before the native player is destroyed
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {	
				}
				
			} catch (Exception e) {
				System.err.println(MidpMsg.getString("PlayerPeerToneWin32.deallocate.catch")); //$NON-NLS-1$
			}
		}
		
		// Drop back to REALIZED and free the channel for other players; prefetch() reserves one
		// again.
		if (getState() == PREFETCHED) {	
			fState = REALIZED;
			OS.MidiWin32PlayerDestroy(fHandle);
			
			// Unassign the channel
			MidiPortManager.releaseChannel(fChannel);
			fChannel = -1;
			fPort = 0;
			fHandle = 0;
		}
	}

	public String getContentType() {
		validateOperation(OPERATION_GETCONTENTTYPE);
		return "audio/x-tone-seq"; //$NON-NLS-1$
	}

	public synchronized long getDuration() {
		validateOperation(OPERATION_GETDURATION);
		// With no sequence the duration is 0; a prefetched player knows it, in microseconds.
		if (fMidiData == null) {
			return 0;
		}		
		if (fHandle != 0) {
			return OS.MidiWin32PlayerGetDuration(fHandle) * 1000L;
		}
		return TIME_UNKNOWN;	
	}

	public synchronized long getMediaTime() {
		validateOperation(OPERATION_GETMEDIATIME);
		return fLastMediaTime;
	}

	public synchronized void prefetch() throws javax.microedition.media.MediaException {
		validateOperation(OPERATION_PREFETCH);
		
		if (getState() == PREFETCHED) {
			return;
		}
		
		if (getState() == STARTED) {
			return;
		}
		
		// Call realize if necessary
		if (getState() == UNREALIZED) {
			realize();
		}

		// Do nothing if prefetched
		if (fHandle != 0) {
			return;
		}
		
		// Reserve a channel
		fChannel = MidiPortManager.reserveChannel();
		if (-1 == fChannel) {
			throw new javax.microedition.media.MediaException(MidpMsg.getString("PlayerPeerToneWin32.prefetch.MediaException1")); //$NON-NLS-1$
		}
		
		// Obtain the MIDI port
		fPort = MidiPortManager.getPort();
		if (fPort == 0) {
			// Give the channel back so a failed prefetch does not hold it.
			MidiPortManager.releaseChannel(fChannel);
			fChannel=-1;
			throw new javax.microedition.media.MediaException(MidpMsg.getString("PlayerPeerToneWin32.prefetch.MediaException2")); //$NON-NLS-1$
		}
		
		// Compile the data
		int[] midiData;
		if(fSequence == null) {
			// With no sequence, the player is created with empty MIDI data.
			midiData = new int[0];
		} else {
			midiData = ToneSequenceCompiler.compileToMidi(fSequence, fChannel, 0);
		}
		
		// Check for compile failure
		if (midiData == null) {
			throw new javax.microedition.media.MediaException(MidpMsg.getString("PlayerPeerToneWin32.prefetch.MediaException3")); //$NON-NLS-1$
		}
		
		// Try to create the native resource
		fHandle = OS.MidiWin32PlayerCreate(this, fPort, midiData);
		
		// Check for fail
		if (fHandle == 0) {
			MidiPortManager.releaseChannel(fChannel);
			fChannel = -1;
			throw new javax.microedition.media.MediaException(MidpMsg.getString("PlayerPeerToneWin32.prefetch.MediaException4")); //$NON-NLS-1$
		}
		
		// The level and mute state set before apply to the new native player.
		OS.MidiWin32PlayerSetVolume(fHandle, fVolumeMuted ? 0 : fVolumeLevel);
		
		// Set state
		fState = PREFETCHED;
	}
	
	public synchronized void realize() throws javax.microedition.media.MediaException {
		validateOperation(OPERATION_REALIZE);
		
		if (getState() == STARTED) {
			return;
		}
		
		// Do nothing if prefetched
		if (getState() == PREFETCHED) {
			return;
		}
		
		// Set state
		fState = REALIZED;
	}

	public synchronized void setLoopCount(int count) {
		// 0 is rejected before the state check. -1 means loop indefinitely and is stored as
		// Integer.MAX_VALUE.
		if (count == 0) {
			throw new IllegalArgumentException();
		}
		if (-1 == count) {
			count = Integer.MAX_VALUE;
		}
		validateOperation(OPERATION_SETLOOPCOUNT);
		fLoopCount = count;
		fPresetLoopCount = count;
	}

	public synchronized long setMediaTime(long mediaTime) throws javax.microedition.media.MediaException {
		validateOperation(OPERATION_SETMEDIATIME);

		// Negative times become 0; any other time is reported as unknown.
		if (mediaTime < 0) {
			fLastMediaTime = 0;
		} else {
			fLastMediaTime = TIME_UNKNOWN;
		}
		
		return fLastMediaTime;
	}

	public synchronized void start() throws javax.microedition.media.MediaException {
		validateOperation(OPERATION_START);
		
		// Prefetch if necessary
		if (getState() == UNREALIZED) {
			prefetch();
		}
		
		// An UNREALIZED player is already PREFETCHED by the call above, so this only runs for
		// REALIZED.
		if (getState() == REALIZED) {
			prefetch();		
		}
		
		if (getState() == STARTED) {
			return;
		}
		
		if (fHandle == 0) {
			return;
		}
		
		// PlayLooped blocks until playback ends, so it runs on its own thread.
		Thread thread = new Thread() {
			public void run() {
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				// Resuming plays the loops still left: MediaManager counts each one that ends.
				synchronized (fCloseMutex) {
					OS.MidiWin32PlayerPlayLooped(fHandle, fLoopCount, fMediaTime);
				
					// After a natural end, rewind and return to PREFETCHED. After stop(), fMediaTime
					// keeps the stop position for resuming. Decided under the mutex, which stop()
					// waits for.
					if (!fExplicitlyStopped) {
						fMediaTime = 0;
						fState = PREFETCHED;
					}
				}
			}
		};
		// Cleared before the thread starts so only a stop during this run suppresses the rewind.
		fExplicitlyStopped=false;
		fStartedEvent = new Object();
		synchronized (fStartedEvent) {	
	        // Start player
			thread.start();
			
			// Wait for playback to begin
			try {
				// Waits at most 5000 ms, so start() returns even if playback never signals.
				fStartedEvent.wait(5000);
				fStartedEvent= new Object();
			} catch (InterruptedException e) {
			}
		}
	}

	public synchronized void stop() throws javax.microedition.media.MediaException {
		validateOperation(OPERATION_STOP);
		
		// Do nothing if not open
		if (fHandle == 0) {
			return;
		}
		
		// Do nothing if not playing
		if (getState() != STARTED) {
			return;
		}
		
		// Set before the native stop so the playback thread, on returning, leaves fMediaTime and
		// the state alone.
		fExplicitlyStopped = true;
		// The native stop returns the position reached, which the next start() resumes from.
		int mediaTime = OS.MidiWin32PlayerStop(fHandle);
		// The playback thread holds fCloseMutex until its playing has ended: the player is
		// PREFETCHED on return, at the position kept.
		synchronized (fCloseMutex) {
			fMediaTime = mediaTime;
			fState = PREFETCHED;
		}
	}

}
