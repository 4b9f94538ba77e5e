package com.ibm.ive.microedition.media;

import java.util.Hashtable;

/**
 * Bindings for WAV and MIDI playback. Handles are the ints returned by the Create calls and
 * are passed back to every other call for that player. Times are in milliseconds, volumes 0 to
 * 100; a player plays its length on the sound device and posts STARTED, END_OF_MEDIA (each pass)
 * and STOPPED to its owner through MediaManager.
 */
public class OS {
	/** A player: its owner, its data, the length of one pass and where it is. */
	private static class Player {
		PlayerPeer fOwner;
		byte[] fWav;
		int[] fMidi;
		int fDuration;
		int fVolume = 100;
		int fPassStart;
		int fPosition;
		volatile boolean fStopped;
		volatile SoundDevice fDevice = new SoundDevice();
	}
	private static final Hashtable gPlayers = new Hashtable();
	private static int gNextHandle = 0x100;

	/**
	 * Queried once when the class loads. isWin32, isPocketPC and isSmartPhone compare against this
	 * value.
	 */
	private static int gOsType = GetOsType();

	//=== PARTS FOR WAV STREAMS ===================================

	public static int GetOsType() {
		return com.ibm.ive.midp.win.OS.IsSP ? 3 : com.ibm.ive.midp.win.OS.IsPPC ? 2 : 1;
	}

	// WavePlayerCreate()
	// Given the WAV file data, initializes a wave player instance
	// and returns its handle.
	public static int WavePlayerCreate(PlayerPeer aOwner, byte[] aWavData) {
		return create(aOwner, wavDuration(aWavData), aWavData, null);
	}

	// WavePlayerDestroy()
	// Destroys the wave player whose handle is passed in.
	public static int WavePlayerDestroy(int aHandle) {
		return destroy(aHandle);
	}

	// WavePlayerPlayOnce()
	// Plays back the wave player's data once,
	// starting from the given media time.
	public static int WavePlayerPlayOnce(int aHandle, int aStartTime) {
		return playLooped(aHandle, 1, aStartTime);
	}

	// WavePlayerPlayLooped()
	// Plays back the wave player's data repeatedly
	// according to the given loop count,
	// starting from the given media time.
	public static int WavePlayerPlayLooped(int aHandle, int aLoopCount, int aStartTime) {
		return playLooped(aHandle, aLoopCount, aStartTime);
	}

	// WavePlayerStop()
	// Stops the wave player whose handle is passed in.
	public static int WavePlayerStop(int aHandle) {
		return stop(aHandle);
	}

	// WavePlayerGetDuration()
	// Returns the duration for one playback cycle
	// of the wave player in milliseconds.
	public static int WavePlayerGetDuration(int aHandle) {
		Player p = player(aHandle);
		return p == null ? -1 : p.fDuration;
	}


	// WavePlayerGetMediaTime()
	// Returns the media time of the wave player in milliseconds.
	public static int WavePlayerGetMediaTime(int aHandle) {
		return mediaTime(aHandle);
	}


	// WavePlayerSetVolume()
	// Sets the output level of the wave player (0 to 100).
	public static int WavePlayerSetVolume(int aHandle, int aLevel) {
		return setVolume(aHandle, aLevel);
	}

	// WavePlayerGetVolume()
	// Returns the output level of the wave player (0 to 100).
	public static int WavePlayerGetVolume(int aHandle) {
		Player p = player(aHandle);
		return p == null ? -1 : p.fVolume;
	}

	/**
	 * Returns a byte array, matching the byte[] data given to WavePlayerCreate.
	 */
	public static byte[] WavePlayerGetData(int aHandle) {
		Player p = player(aHandle);
		return p == null ? null : p.fWav;
	}


	//==== END OF PARTS FOR WAV STREAMS ===================================

	//=== PARTS FOR MIDI STREAMS ==========================================

	// MidiWin32Open()
	// Win32 only.
	// Opens the Win32 MIDI out port.
	// Returns the port handle, or 0 in case of failure.
	public static int MidiWin32Open() {
		return ++gNextHandle;
	}

	// MidiWin32Close()
	// Win32 only.
	// Closes the Win32 MIDI out port whose handle is passed in.
	public static int MidiWin32Close( int aPort ) {
		return 0;
	}

	// MidiWin32PlayerCreate()
	// Given the MIDI file data, initializes a MIDI player instance
	// on the given port and returns its handle.
	public static int MidiWin32PlayerCreate(PlayerPeer aOwner, int aPort, int[] aMidiData) {
		return aPort == 0 ? 0 : create(aOwner, midiDuration(aMidiData), null, aMidiData);
	}

	// MidiWin32PlayerDestroy()
	// Destroys the MIDI player whose handle is passed in.
	public static int MidiWin32PlayerDestroy(int aHandle) {
		return destroy(aHandle);
	}

	// MidiWin32PlayerPlayLooped()
	// Plays back the MIDI player's data repeatedly
	// according to the given loop count,
	// starting from the given media time.
	public static int MidiWin32PlayerPlayLooped(int aHandle, int aLoopCount, int aStartTime) {
		return playLooped(aHandle, aLoopCount, aStartTime);
	}

	// MidiWin32PlayerStop()
	// Stops the MIDI player whose handle is passed in.
	public static int MidiWin32PlayerStop(int aHandle) {
		return stop(aHandle);
	}

	// MidiWin32PlayerGetDuration()
	// Returns the duration for one playback cycle
	// of the MIDI player in milliseconds.
	public static int MidiWin32PlayerGetDuration(int aHandle) {
		Player p = player(aHandle);
		return p == null ? -1 : p.fDuration;
	}


	// MidiWin32PlayerGetMediaTime()
	// Returns the media time of the MIDI player in milliseconds.
	public static int MidiWin32PlayerGetMediaTime(int aHandle) {
		return mediaTime(aHandle);
	}


	// MidiWin32PlayerSetVolume()
	// Sets the output level of the MIDI player (0 to 100).
	public static int MidiWin32PlayerSetVolume(int aHandle, int aLevel) {
		return setVolume(aHandle, aLevel);
	}

	// MidiWin32PlayerGetVolume()
	// Returns the output level of the MIDI player (0 to 100).
	public static int MidiWin32PlayerGetVolume(int aHandle) {
		Player p = player(aHandle);
		return p == null ? -1 : p.fVolume;
	}

	/**
	 * MIDI data is exchanged as int[], not byte[], both at creation and here. The Win32 MIDI
	 * player has no play-once call, only looped playback.
	 */
	public static int[] MidiWin32PlayerGetData(int aHandle) {
		Player p = player(aHandle);
		return p == null ? null : p.fMidi;
	}


	// MidiWinCePlayerCreate()
	// Given the MIDI file data, initializes a MIDI player instance
	// and returns its handle.
	public static int MidiWinCePlayerCreate(PlayerPeer aOwner, int[] aMidiData) {
		return create(aOwner, midiDuration(aMidiData), null, aMidiData);
	}

	// MidiWinCePlayerDestroy()
	// Destroys the MIDI player whose handle is passed in.
	public static int MidiWinCePlayerDestroy(int aHandle) {
		return destroy(aHandle);
	}

	// MidiWinCePlayerPlayOnce()
	// Plays back the MIDI player's data once,
	// starting from the given media time.
	public static int MidiWinCePlayerPlayOnce(int aHandle, int aStartTime) {
		return playLooped(aHandle, 1, aStartTime);
	}

	// MidiWinCePlayerPlayLooped()
	// Plays back the MIDI player's data repeatedly
	// according to the given loop count,
	// starting from the given media time.
	public static int MidiWinCePlayerPlayLooped(int aHandle, int aLoopCount, int aStartTime) {
		return playLooped(aHandle, aLoopCount, aStartTime);
	}

	// MidiWinCePlayerStop()
	// Stops the MIDI player whose handle is passed in.
	public static int MidiWinCePlayerStop(int aHandle) {
		return stop(aHandle);
	}

	// MidiWinCePlayerGetDuration()
	// Returns the duration for one playback cycle
	// of the MIDI player in milliseconds.
	public static int MidiWinCePlayerGetDuration(int aHandle) {
		Player p = player(aHandle);
		return p == null ? -1 : p.fDuration;
	}


	// MidiWinCePlayerGetMediaTime()
	// Returns the media time of the MIDI player in milliseconds.
	public static int MidiWinCePlayerGetMediaTime(int aHandle) {
		return mediaTime(aHandle);
	}


	// MidiWinCePlayerSetVolume()
	// Sets the output level of the MIDI player (0 to 100).
	public static int MidiWinCePlayerSetVolume(int aHandle, int aLevel) {
		return setVolume(aHandle, aLevel);
	}

	// MidiWinCePlayerGetVolume()
	// Returns the output level of the MIDI player (0 to 100).
	public static int MidiWinCePlayerGetVolume(int aHandle) {
		Player p = player(aHandle);
		return p == null ? -1 : p.fVolume;
	}

	/**
	 * Returns int[] like the Win32 variant, matching the int[] given to MidiWinCePlayerCreate.
	 */
	public static int[] MidiWinCePlayerGetData(int aHandle) {
		Player p = player(aHandle);
		return p == null ? null : p.fMidi;
	}

	//=== END OF PARTS FOR MIDI STREAMS ==========================================


	private static synchronized int create(PlayerPeer owner, int duration, byte[] wav, int[] midi) {
		if (duration < 0) return 0;
		Player p = new Player();
		p.fOwner = owner;
		p.fDuration = duration;
		p.fWav = wav;
		p.fMidi = midi;
		gPlayers.put(new Integer(++gNextHandle), p);
		return gNextHandle;
	}

	private static Player player(int handle) {
		return (Player) gPlayers.get(new Integer(handle));
	}

	private static int destroy(int handle) {
		Player p = (Player) gPlayers.remove(new Integer(handle));
		if (p != null) {
			p.fStopped = true;
			p.fDevice.stop();
		}
		return 0;
	}

	/**
	 * Length in ms of a RIFF WAVE image: the data chunk's bytes at the format's bytes per second;
	 * -1 for data that is not a PCM WAV.
	 */
	static int wavDuration(byte[] wav) {
		if (wav == null || wav.length < 12 || !"RIFF".equals(new String(wav, 0, 4)) || !"WAVE".equals(new String(wav, 8, 4))) return -1;
		int bytesPerSecond = 0;
		for (int at = 12; at + 8 <= wav.length;) {
			String id = new String(wav, at, 4);
			int size = littleEndian(wav, at + 4);
			if (id.equals("fmt ") && at + 16 <= wav.length) {
				if ((wav[at + 8] & 0xff | (wav[at + 9] & 0xff) << 8) != 1) return -1;
				bytesPerSecond = littleEndian(wav, at + 16);
			}
			if (id.equals("data")) return bytesPerSecond <= 0 ? -1 : (int) (Math.min(size, wav.length - at - 8) * 1000L / bytesPerSecond);
			at += 8 + size + (size & 1);
		}
		return -1;
	}

	private static int littleEndian(byte[] b, int at) {
		return b[at] & 0xff | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}

	/** Length in ms of ToneSequenceCompiler's events: the sum of the note lengths. */
	static int midiDuration(int[] midi) {
		if (midi == null) return -1;
		int duration = 0;
		for (int i = 2; i < midi.length; i += 4) duration += midi[i];
		return duration;
	}

	/**
	 * Plays the passes from startTime on, posting STARTED and END_OF_MEDIA; returns when they are
	 * done or the player is stopped, with the position reached.
	 */
	private static int playLooped(int handle, int loopCount, int startTime) {
		Player p = player(handle);
		if (p == null) return -1;
		p.fStopped = false;
		// A device of its own, so that a stop coming before the device starts is kept.
		p.fDevice = new SoundDevice();
		int start = Math.max(0, Math.min(startTime, p.fDuration));
		for (int pass = 0; pass < loopCount && !p.fStopped; pass++) {
			p.fPassStart = start;
			MediaManager.postEventLong(p.fOwner, javax.microedition.media.PlayerListener.STARTED, start * 1000L);
			int played = p.fDevice.play(p.fDuration - start);
			p.fPosition = start + played;
			if (p.fStopped) break;
			MediaManager.postEventLong(p.fOwner, javax.microedition.media.PlayerListener.END_OF_MEDIA, p.fDuration * 1000L);
			start = 0;
		}
		return p.fPosition;
	}

	/** Stops the playing; returns the position reached in ms and posts STOPPED. */
	private static int stop(int handle) {
		Player p = player(handle);
		if (p == null) return 0;
		int position = p.fPassStart + p.fDevice.position();
		p.fStopped = true;
		p.fDevice.stop();
		MediaManager.postEventLong(p.fOwner, javax.microedition.media.PlayerListener.STOPPED, position * 1000L);
		return position;
	}

	private static int mediaTime(int handle) {
		Player p = player(handle);
		if (p == null) return -1;
		int playing = p.fDevice.position();
		return playing > 0 ? p.fPassStart + playing : p.fPosition;
	}

	private static int setVolume(int handle, int level) {
		Player p = player(handle);
		if (p == null) return -1;
		p.fVolume = Math.max(0, Math.min(100, level));
		return p.fVolume;
	}

	public static boolean isWin32() {
		// A value of 1 means Win32. The MidiWin32 calls, which are marked Win32 only, apply only
		// in that case.
		if(gOsType == 1)
			return true;
		// Any other value, including one not listed here, counts as not Win32.
		return false;
	}

	public static boolean isPocketPC() {
		// A value of 2 means Pocket PC.
		if(gOsType == 2)
			return true;
		return false;
	}

	public static boolean isSmartPhone() {
		// A value of 3 means Smartphone. No value makes more than one of these three checks true.
		if(gOsType == 3)
			return true;
		return false;
	}



}
