package com.ibm.ive.microedition.media;

import com.ibm.ive.midp.MidpMsg;

import javax.microedition.media.Control;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;

/**
 * Tone player that creates the native MIDI player directly from compiled data, with no channel or
 * port reservation. It returns itself as its ToneControl and VolumeControl.
 */
public class PlayerPeerToneWinCE extends PlayerPeer implements ToneControl {

	// Internal tone sequence data
	private int[] fMidiData;

	// The channel
	private int fChannel;
	
	// The media time last set through setMediaTime()
	private long fLastMediaTime = -1;


	public PlayerPeerToneWinCE () {
		super(null, null);
		MediaManager.registerPlayer(this);
	}

	//---------------------------
	//------ ToneControl
	//---------------------------

	public synchronized void setSequence(byte[] sequence) {
		if (null == sequence || sequence.length == 0) {
			throw new IllegalArgumentException(MidpMsg.getString("PlayerPeerToneWinCE.setSequence.iae1")); //$NON-NLS-1$
		}
		
		validateOperation(OPERATION_SETSEQUENCE);
		
		// No channel is reserved on this platform, so data compiled for channel 0 is what
		// prefetch() plays.
		fMidiData = ToneSequenceCompiler.compileToMidi(sequence, 0, 0);
		if (null == fMidiData) {
			throw new IllegalArgumentException(MidpMsg.getString("PlayerPeerToneWinCE.setSequence.iae2")); //$NON-NLS-1$
		}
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

	public int getLevel() {
		// The level is always the cached value; the native volume is never read here.
		if (fHandle == 0) {
			return fVolumeLevel;
		}

		if (isMuted()) {
			return fVolumeLevel;
		}
		
		return fVolumeLevel;
	}

	public boolean isMuted() {
		return fVolumeMuted;
	}

	public synchronized int setLevel(int level) {
		if (level < 0) { 
			level = 0;
		}
		// Clamp to 0..100, e.g. 120 becomes 100.
		if(level >= 100) {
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
		
		if (isMuted()) {
			return fVolumeLevel;
		}
		
		int origVolume = OS.MidiWinCePlayerGetVolume(fHandle);
		if (-1 == origVolume) {
			MediaManager.postEventVolumeControl(this, PlayerListener.VOLUME_CHANGED);
			return fVolumeLevel;	
		}
		
		// The native call returns the level actually set, or -1 on failure.
		fVolumeLevel = OS.MidiWinCePlayerSetVolume(fHandle, level);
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

		
		if ((mute) & fVolumeMuted) {
			return;
		}
		if (((mute?0:1) & (fVolumeMuted?0:1 ))!= 0) {
			return;
		}
		fVolumeMuted = mute;
		
		if(mute) {	
			// getLevel() returns the cached level, which unmuting restores.
			fVolumeLevel=getLevel();
			OS.MidiWinCePlayerSetVolume(fHandle,0);
		} else {
			OS.MidiWinCePlayerSetVolume(fHandle,fVolumeLevel);		
		}
			
	}

	//---------------------------
	//------ Player
	//---------------------------

	/* Stop playback and release the native player,
	 * without calling the listener.
	 */
	 public void _close() {
		try {
			stop();
		} catch (javax.microedition.media.MediaException e) {
		} catch (IllegalStateException e) {
		}
		
		// The playback thread holds fCloseMutex during PlayLooped, so destroy waits for playback
		// to return.
		synchronized (fCloseMutex) {
			OS.MidiWinCePlayerDestroy(fHandle);
		}
		
		fHandle = 0;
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
			} catch (javax.microedition.media.MediaException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		
		if (getState() == PREFETCHED) {	
			fState = REALIZED;
			// Takes the data back from the native player and gives the player up; prefetch()
			// creates a new one from the data.
			fMidiData = OS.MidiWinCePlayerGetData(fHandle);	
			OS.MidiWinCePlayerDestroy(fHandle);
			fHandle = 0;
		}
	}

	public String getContentType() {
		validateOperation(OPERATION_GETCONTENTTYPE);
		return "audio/x-tone-seq"; //$NON-NLS-1$
	}

	public synchronized long getDuration() {
		validateOperation(OPERATION_GETDURATION);
		// With no native player the duration is 0.
		if (fHandle == 0) {
			return 0;
		}		
		if (fMidiData == null) {
			return TIME_UNKNOWN;	
		}
		// Sum every fourth entry of the MIDI data, starting at index 2
		int duration=0;
		// E.g. entries 2, 6 and 10 holding 1, 2 and 3 give 6, times 1000 = 6000.
		for(int i=2; i<fMidiData.length; i+=4) {
			duration=duration+fMidiData[i];
		}	
		duration=duration*1000;
		return duration;	
	}

	public long getMediaTime() {
		validateOperation(OPERATION_GETMEDIATIME);
		return fLastMediaTime;
	}

	public synchronized void prefetch() throws javax.microedition.media.MediaException {
		validateOperation(OPERATION_PREFETCH);
		
		// With no sequence, empty data lets the native player still be created.
		if (fMidiData == null) {
			fMidiData = new int[0];
		}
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
		
		// Try to create the native resource
		fHandle = OS.MidiWinCePlayerCreate(this, fMidiData);
		
		// Check for fail
		if (fHandle == 0) {
			throw new javax.microedition.media.MediaException(MidpMsg.getString("PlayerPeerToneWinCE.prefetch.MediaException1")); //$NON-NLS-1$
		}
		
		// The level and mute state set before apply to the new native player.
		OS.MidiWinCePlayerSetVolume(fHandle, fVolumeMuted ? 0 : fVolumeLevel);
		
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
					OS.MidiWinCePlayerPlayLooped(fHandle, fLoopCount, fMediaTime);
				
					// After a natural end, rewind and return to PREFETCHED. After stop(), fMediaTime
					// keeps the stop position. Decided under the mutex, which stop() waits for.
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
		
		// Set before the native stop so the playback thread does not rewind on return. The stop
		// returns the position to resume from.
		fExplicitlyStopped = true;
		int mediaTime = OS.MidiWinCePlayerStop(fHandle);
		// The playback thread holds fCloseMutex until its playing has ended: the player is
		// PREFETCHED on return, at the position kept.
		synchronized (fCloseMutex) {
			fMediaTime = mediaTime;
			fState = PREFETCHED;
		}
	}

}
