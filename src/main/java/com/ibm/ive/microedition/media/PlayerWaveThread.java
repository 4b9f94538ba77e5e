package com.ibm.ive.microedition.media;

import javax.microedition.media.Player;

final class PlayerWaveThread extends Thread {
	private final PlayerPeerWave player;

	PlayerWaveThread(PlayerPeerWave p) {
		player = p;
	}
	
	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		// Resuming plays the loops still left: MediaManager counts each one that ends.
		synchronized(player.fCloseMutex) {
			OS.WavePlayerPlayLooped(player.fHandle, player.fLoopCount, player.fMediaTime);
			// Only a natural end rewinds and returns to PREFETCHED. Decided under the mutex,
			// which stop() waits for, before a new start() clears fExplicitlyStopped.
			if (!player.fExplicitlyStopped) {
				player.fMediaTime = 0;
				player.fState = Player.PREFETCHED;
			}
		}
	}
}
