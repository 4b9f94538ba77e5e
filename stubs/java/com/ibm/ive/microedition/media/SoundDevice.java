/*
 * Stand-in for the sound card (waveOut and the MIDI synthesizer), which this machine does not
 * have: it plays a given number of milliseconds silently, in real time, and can be stopped.
 */
package com.ibm.ive.microedition.media;

public class SoundDevice {
	private long fStarted;
	private boolean fPlaying;
	private boolean fStopped;

/**
 * Plays for ms milliseconds, or until stop; returns the milliseconds played. A stopped device,
 * even one stopped before it played, plays no more.
 */
public synchronized int play(int ms) {
	fStarted = System.currentTimeMillis();
	fPlaying = true;
	long end = fStarted + Math.max(0, ms);
	try {
		for (long now = fStarted; now < end && !fStopped; now = System.currentTimeMillis()) {
			try {
				wait(end - now);
			} catch (InterruptedException e) {
			}
		}
		return (int) Math.min(ms, System.currentTimeMillis() - fStarted);
	} finally {
		fPlaying = false;
	}
}

/** Ends the playing at once. */
public synchronized void stop() {
	fStopped = true;
	notifyAll();
}

/** The milliseconds played so far, 0 when not playing. */
public synchronized int position() {
	return fPlaying ? (int) (System.currentTimeMillis() - fStarted) : 0;
}
}
