package com.ibm.ive.microedition.media;

/**
 * Shares one MIDI out port among players. The port opens when the first channel is reserved and
 * closes when the last one is released.
 */
public class MidiPortManager {

	private static int gPort;
	private static int gOpenCount;
	private static boolean[] gMidiChannelUsed;
	private static Object gLock = new Object();

	static {
		gPort = 0;
		gOpenCount = 0;
		gMidiChannelUsed = new boolean[16];

		for( int i=0; i<gMidiChannelUsed.length; i++) {
			gMidiChannelUsed[i] = false;
		}

		// MIDI channel 10 (index 9) is the percussion channel and is never handed out
		gMidiChannelUsed[9] = true;
	}


	private static int open() {
		gPort = OS.MidiWin32Open();
		// MidiWin32Open returns 0 on failure, which maps to -1 here.
		if(gPort == 0) return -1;
		return 0;
	}

	public static int getPort()
	{
		return gPort;
	}

	private static int close() {
		
		synchronized(gLock)
		{
			if(gPort != 0)
			{
				OS.MidiWin32Close(gPort);
				
				gPort = 0;
			}
		}

		return 0;
	}

	// Returns a free channel 0-15 on success; -1 if no channel is free or the port cannot be opened
	protected static synchronized int reserveChannel() {
		int rc = 0;
		int channel = -1;
		for( int i=0;i<gMidiChannelUsed.length;i++ ) {
			if( !gMidiChannelUsed[i] ) {
				channel = i;
				// Only the first reservation opens the port. If that fails, the channel stays free
				// and -1 is returned.
				if(gOpenCount == 0)
				{
					rc = open();
					if(rc != 0)
					{
						channel = -1;
						break;
					}
				}
				gMidiChannelUsed[i] = true;
				gOpenCount++;
				break;
			}
		}

		return channel;
	}

	protected static synchronized int releaseChannel(int aChannel) {

		int rc = 0;

		// -1 is what reserveChannel returns on failure, so releasing it changes nothing.
		if(-1 == aChannel) return -1;
		gMidiChannelUsed[aChannel] = false;
		gOpenCount--;
		if(gOpenCount == 0)
		{
			rc = close();
		}

		return rc;
		
	}
}
