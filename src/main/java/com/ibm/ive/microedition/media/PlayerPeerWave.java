/*
 * Plays WAV audio through a native wave player handle, moving it through realize, prefetch, start,
 * stop, deallocate and close, and answering as its own volume control. realize reads the media
 * bytes into fData, prefetch hands them to OS.WavePlayerCreate and clears fData, deallocate takes
 * them back with OS.WavePlayerGetData, and close destroys the handle. start runs the native play
 * call on a PlayerWaveThread that holds fCloseMutex for as long as playback lasts, so stop and
 * _close block on that mutex until playback has ended. Volume and mute set while there is no
 * handle are kept and applied when prefetch creates one.
 */
package com.ibm.ive.microedition.media;

import com.ibm.ive.midp.MidpMsg;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ContentConnection;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.PlayerListener;

public class PlayerPeerWave
	extends PlayerPeer
{

public
PlayerPeerWave (InputStream  iStream,
                byte[]       preReadData)
{
	super (iStream, preReadData);
	MediaManager.registerPlayer (this);
}

public
PlayerPeerWave (InputStream       iStream,
                ContentConnection connection,
                String            contentType,
                byte[]            preReadData)
{
	super (iStream, connection, contentType, preReadData);
	MediaManager.registerPlayer (this);
}

public Control
getControl (String controlString)
{
	// The null check runs before validateOperation, so a null name gives IllegalArgumentException
	// in any state.
	if (controlString == null) {
		throw new IllegalArgumentException ();
	}
	validateOperation (OPERATION_GETCONTROL);
	// Both the qualified and the short VolumeControl name return this player; any other name gives
	// null.
	if (controlString.equals ("javax.microedition.media.control.VolumeControl")) {
		return this;
	}
	if (controlString.equals ("VolumeControl")) {
		return this;
	}
	return null;
}

//-------------------------------------------------------------------------------
//                      Interface:  VolumeControl
//-------------------------------------------------------------------------------

public int
getLevel ()
{
	return fVolumeLevel;
}
	
public boolean
isMuted ()
{
	return fVolumeMuted;
}
	
public synchronized int
setLevel (int level)
{
	// Out-of-range levels are clamped rather than rejected: 150 becomes 100 and -5 becomes 0.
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
			MediaManager.postEventVolumeControl (this, PlayerListener.VOLUME_CHANGED);
		}
		return fVolumeLevel;
	}
	int origVolume;
	// While muted the level is only stored; setMute(false) later sends fVolumeLevel to the native
	// player.
	fVolumeLevel = level;
	if (isMuted ()) {
		return  fVolumeLevel;
	}
	origVolume = OS.WavePlayerGetVolume (fHandle);
	// -1 from a native call marks a failure; the event is still posted and the requested level is
	// returned.
	if (-1 == origVolume) {
		MediaManager.postEventVolumeControl (this, PlayerListener.VOLUME_CHANGED);
		return fVolumeLevel;
	}
	// The native call returns the level actually set, and the event is posted only when that
	// differs from the level read before.
	fVolumeLevel = OS.WavePlayerSetVolume (fHandle, level);
	if (-1 == fVolumeLevel) {
		MediaManager.postEventVolumeControl (this, PlayerListener.VOLUME_CHANGED);
		fVolumeLevel = level;
		return fVolumeLevel;
	}
	if (origVolume != fVolumeLevel) {
		MediaManager.postEventVolumeControl (this, PlayerListener.VOLUME_CHANGED);
	}
	return fVolumeLevel;
}
	
public synchronized void
setMute (boolean mute)
{
	if (fHandle == 0) {
		// Kept for prefetch to apply.
		fVolumeMuted = mute;
		return;
	}
	// Asking for the mute state already in force does nothing, so no native call is made.
	if ((mute & fVolumeMuted)) {
		return;
	}
	if (!mute & !fVolumeMuted) {
		return;
	}
	// Muting drives the native volume to 0 but leaves fVolumeLevel, which unmuting restores.
	if (mute) {
		OS.WavePlayerSetVolume (fHandle, 0);
	}
	else {
		OS.WavePlayerSetVolume (fHandle, fVolumeLevel);
	}
	fVolumeMuted = mute;
}

//-------------------------------------------------------------------------------
//                      Interface:  Player
//-------------------------------------------------------------------------------

public synchronized void
_close ()
{
	// Errors from stop are ignored so the native player is destroyed whatever state close finds.
	try {
		stop ();
	}
	catch (MediaException e) {
	}	
	catch (IllegalStateException e) {
	}	
	// Taking fCloseMutex waits for a running play thread to leave the native play call before the
	// handle is destroyed.
	synchronized (fCloseMutex) {
		OS.WavePlayerDestroy (fHandle);
	}
	fHandle = 0;
}

public synchronized void
close ()
{
	_close ();
	fState = CLOSED;
	MediaManager.postEventNull (this, PlayerListener.CLOSED);
	MediaManager.unregisterPlayer (this);
}
	
public synchronized void
deallocate ()
{
	validateOperation (OPERATION_DEALLOCATE);
	if (getState () == UNREALIZED) {
		// An unrealized player only has fInterruptReadingData raised for a read in progress and
		// keeps its state.
		if (fReadingData) {
			fInterruptReadingData = true;
		}
		fState = UNREALIZED;
		return;
	}
	if (getState () == STARTED) {
		try {
			stop ();
			try {
				Thread.sleep (500);
			}
			catch (InterruptedException e) {
			}
		}
		catch (MediaException e) {
			e.printStackTrace ();
		}
		catch (IllegalStateException e) {
			e.printStackTrace ();
		}
	}
	if (getState () == PREFETCHED) {
		fState = REALIZED;
		// Takes the data back from the native player, because prefetch cleared fData and needs it
		// to create a player again, and gives the native player up.
		fData = OS.WavePlayerGetData (fHandle);
		OS.WavePlayerDestroy (fHandle);
		fHandle = 0;
	}
}
	
public String
getContentType ()
{
	validateOperation (OPERATION_GETCONTENTTYPE);
	return "audio/x-wav";
}

public synchronized long
getDuration ()
{
	validateOperation (OPERATION_GETDURATION);
	if (fHandle == 0) {
		return TIME_UNKNOWN;
	}
	int duration = OS.WavePlayerGetDuration (fHandle);
	if (-1 == duration) {
		return TIME_UNKNOWN;
	}
	// Multiplying by 1000 gives the microseconds the Player API uses: 2500 becomes 2,500,000.
	return (duration * 1000);
}

public synchronized long
getMediaTime ()
{
	validateOperation (OPERATION_GETMEDIATIME);
	if (fHandle == 0) {
		return TIME_UNKNOWN;
	}
	if (getState () != STARTED) {
		return (fMediaTime * 1000);
	}
	int wavePlayerMediaTime = OS.WavePlayerGetMediaTime (fHandle);
	if (-1 == wavePlayerMediaTime) {
		return TIME_UNKNOWN;
	}
	return (wavePlayerMediaTime * 1000);
}
	
public synchronized void
prefetch ()
	throws MediaException
{
	validateOperation (OPERATION_PREFETCH);
	if (getState () == PREFETCHED) {
		return;
	}
	if (getState () == STARTED) {
		return;
	}
	if (getState () == UNREALIZED) {
		realize ();
	}
	// A handle left from an earlier prefetch is kept, and fState is left unchanged.
	if (fHandle != 0) {
		return;
	}
	fHandle = OS.WavePlayerCreate (this, fData);
	if (fHandle == 0) {
		throw new MediaException (MidpMsg.getString ("PlayerPeerWave.prefetch.MediaException"));
	}
	// The level and mute state set before apply to the new native player.
	OS.WavePlayerSetVolume (fHandle, fVolumeMuted ? 0 : fVolumeLevel);
	fState = PREFETCHED;
	// The native player now holds the bytes; deallocate fetches them back into fData.
	fData = null;
}
	
public synchronized void
realize ()
	throws MediaException
{
	validateOperation (OPERATION_REALIZE);
	if (getState () == STARTED) {
		return;
	}
	if (getState () == PREFETCHED) {
		return;
	}
	try {
		boolean result = readData ();
		if (result) {
			fState = REALIZED;
		}
	}
	catch (IOException e) {
		throw new MediaException (MidpMsg.getString ("PlayerPeerWave.realize.MediaException") + e);
	}
}

public synchronized void
setLoopCount (int loopCount)
{
	// 0 is rejected before any state check, and -1 is stored as Integer.MAX_VALUE, which the play
	// thread passes to OS.WavePlayerPlayLooped.
	if (loopCount == 0) {
		throw new IllegalArgumentException ();
	}
	if (-1 == loopCount) {
		loopCount = Integer.MAX_VALUE;
	}
	validateOperation (OPERATION_SETLOOPCOUNT);
	fLoopCount = loopCount;
	fPresetLoopCount = loopCount;
}

public synchronized long
setMediaTime (long time)
	throws MediaException
{
	validateOperation (OPERATION_SETMEDIATIME);
	if (fHandle == 0) {
		return 0;
	}
	if (time < 0) {
		time = 0;
	}
	if (time > getDuration ()) {
		time = getDuration ();
	}
	if (getState () != STARTED) {
		// The cast applies before the division, turning microseconds into the native position:
		// 1,500,000 gives 1500.
		fMediaTime = (int) time / 1000;
		return time;
	}
	// While playing, the new position takes effect by stopping, which ends the play thread, and
	// starting a new thread that begins at fMediaTime.
	stop ();
	fMediaTime = (int) time / 1000;
	start ();
	return time;
}
	
public synchronized void
start ()
	throws MediaException
{
	validateOperation (OPERATION_START);
	// Unrealized and realized players both reach PREFETCHED through prefetch, which realizes first
	// if needed.
	if (getState () == UNREALIZED) {
		prefetch ();
	}
	if (getState () == REALIZED) {
		prefetch ();
	}
	if (getState () == STARTED) {
		return;
	}
	if (fHandle == 0) {
		return;
	}
	Thread t = new PlayerWaveThread (this);
	// Cleared before the thread runs, so its end of play counts as a natural end unless stop sets
	// the flag again.
	fExplicitlyStopped = false;
	fStartedEvent = new Object ();
	// The lock is taken before the thread starts, so a notify on fStartedEvent cannot come before
	// the wait; after at most 5000 ms start returns either way, and a fresh object replaces the
	// used one.
	synchronized (fStartedEvent) {
		t.start ();
		try {
			fStartedEvent.wait (5000);
			fStartedEvent = new Object ();
		}
		catch (InterruptedException e) {
		}
	}
}

public synchronized void
stop ()
	throws MediaException
{
	validateOperation (OPERATION_STOP);
	if (fHandle == 0) {
		return;
	}
	if (getState () != STARTED) {
		return;
	}
	// Set before the native stop so the play thread, on leaving its play call, does not rewind to
	// 0 and the stopped position is kept.
	fExplicitlyStopped = true;
	int mediaTime = OS.WavePlayerStop (fHandle);
	// The play thread holds fCloseMutex until its playing has ended: the player is PREFETCHED
	// on return, at the position kept.
	synchronized (fCloseMutex) {
		fMediaTime = mediaTime;
		fState = PREFETCHED;
	}
}

} // PlayerPeerWave
