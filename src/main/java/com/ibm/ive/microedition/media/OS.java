package com.ibm.ive.microedition.media;

/**
 * Native bindings for WAV and MIDI playback. Handles are the ints returned by the Create calls and
 * are passed back to every other call for that player.
 */
public class OS {

	/**
	 * Queried once when the class loads. isWin32, isPocketPC and isSmartPhone compare against this
	 * value.
	 */
	private static int gOsType = GetOsType();

	//=== PARTS FOR WAV STREAMS ===================================

	public static native int GetOsType();

	// WavePlayerCreate()
	// Given the WAV file data, initializes a wave player instance
	// and returns its handle.
	public static native int WavePlayerCreate(PlayerPeer aOwner, byte[] aWavData);

	// WavePlayerDestroy()
	// Destroys the wave player whose handle is passed in.
	public static native int WavePlayerDestroy(int aHandle);

	// WavePlayerPlayOnce()
	// Plays back the wave player's data once,
	// starting from the given media time.
	public static native int WavePlayerPlayOnce(int aHandle, int aStartTime);

	// WavePlayerPlayLooped()
	// Plays back the wave player's data repeatedly
	// according to the given loop count,
	// starting from the given media time.
	public static native int WavePlayerPlayLooped(int aHandle, int aLoopCount, int aStartTime);

	// WavePlayerStop()
	// Stops the wave player whose handle is passed in.
	public static native int WavePlayerStop(int aHandle);

	// WavePlayerGetDuration()
	// Returns the duration for one playback cycle
	// of the wave player in milliseconds.
	public static native int WavePlayerGetDuration(int aHandle);


	// WavePlayerGetMediaTime()
	// Returns the media time of the wave player in milliseconds.
	public static native int WavePlayerGetMediaTime(int aHandle);


	// WavePlayerSetVolume()
	// Sets the output level of the wave player (0 to 100).
	public static native int WavePlayerSetVolume(int aHandle, int aLevel);

	// WavePlayerGetVolume()
	// Returns the output level of the wave player (0 to 100).
	public static native int WavePlayerGetVolume(int aHandle);

	/**
	 * Returns a byte array, matching the byte[] data given to WavePlayerCreate.
	 */
	public static native byte[] WavePlayerGetData(int aHandle);


	//==== END OF PARTS FOR WAV STREAMS ===================================

	//=== PARTS FOR MIDI STREAMS ==========================================

	// MidiWin32Open()
	// Win32 only.
	// Opens the Win32 MIDI out port.
	// Returns the port handle, or 0 in case of failure.
	public static native int MidiWin32Open();

	// MidiWin32Close()
	// Win32 only.
	// Closes the Win32 MIDI out port whose handle is passed in.
	public static native int MidiWin32Close( int aPort );

	// MidiWin32PlayerCreate()
	// Given the MIDI file data, initializes a MIDI player instance
	// on the given port and returns its handle.
	public static native int MidiWin32PlayerCreate(PlayerPeer aOwner, int aPort, int[] aMidiData);

	// MidiWin32PlayerDestroy()
	// Destroys the MIDI player whose handle is passed in.
	public static native int MidiWin32PlayerDestroy(int aHandle);

	// MidiWin32PlayerPlayLooped()
	// Plays back the MIDI player's data repeatedly
	// according to the given loop count,
	// starting from the given media time.
	public static native int MidiWin32PlayerPlayLooped(int aHandle, int aLoopCount, int aStartTime);

	// MidiWin32PlayerStop()
	// Stops the MIDI player whose handle is passed in.
	public static native int MidiWin32PlayerStop(int aHandle);

	// MidiWin32PlayerGetDuration()
	// Returns the duration for one playback cycle
	// of the MIDI player in milliseconds.
	public static native int MidiWin32PlayerGetDuration(int aHandle);


	// MidiWin32PlayerGetMediaTime()
	// Returns the media time of the MIDI player in milliseconds.
	public static native int MidiWin32PlayerGetMediaTime(int aHandle);


	// MidiWin32PlayerSetVolume()
	// Sets the output level of the MIDI player (0 to 100).
	public static native int MidiWin32PlayerSetVolume(int aHandle, int aLevel);

	// MidiWin32PlayerGetVolume()
	// Returns the output level of the MIDI player (0 to 100).
	public static native int MidiWin32PlayerGetVolume(int aHandle);

	/**
	 * MIDI data is exchanged as int[], not byte[], both at creation and here. The Win32 MIDI
	 * player has no play-once call, only looped playback.
	 */
	public static native int[] MidiWin32PlayerGetData(int aHandle);


	// MidiWinCePlayerCreate()
	// Given the MIDI file data, initializes a MIDI player instance
	// and returns its handle.
	public static native int MidiWinCePlayerCreate(PlayerPeer aOwner, int[] aMidiData);

	// MidiWinCePlayerDestroy()
	// Destroys the MIDI player whose handle is passed in.
	public static native int MidiWinCePlayerDestroy(int aHandle);

	// MidiWinCePlayerPlayOnce()
	// Plays back the MIDI player's data once,
	// starting from the given media time.
	public static native int MidiWinCePlayerPlayOnce(int aHandle, int aStartTime);

	// MidiWinCePlayerPlayLooped()
	// Plays back the MIDI player's data repeatedly
	// according to the given loop count,
	// starting from the given media time.
	public static native int MidiWinCePlayerPlayLooped(int aHandle, int aLoopCount, int aStartTime);

	// MidiWinCePlayerStop()
	// Stops the MIDI player whose handle is passed in.
	public static native int MidiWinCePlayerStop(int aHandle);

	// MidiWinCePlayerGetDuration()
	// Returns the duration for one playback cycle
	// of the MIDI player in milliseconds.
	public static native int MidiWinCePlayerGetDuration(int aHandle);


	// MidiWinCePlayerGetMediaTime()
	// Returns the media time of the MIDI player in milliseconds.
	public static native int MidiWinCePlayerGetMediaTime(int aHandle);


	// MidiWinCePlayerSetVolume()
	// Sets the output level of the MIDI player (0 to 100).
	public static native int MidiWinCePlayerSetVolume(int aHandle, int aLevel);

	// MidiWinCePlayerGetVolume()
	// Returns the output level of the MIDI player (0 to 100).
	public static native int MidiWinCePlayerGetVolume(int aHandle);

	/**
	 * Returns int[] like the Win32 variant, matching the int[] given to MidiWinCePlayerCreate.
	 */
	public static native int[] MidiWinCePlayerGetData(int aHandle);

	//=== END OF PARTS FOR MIDI STREAMS ==========================================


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
