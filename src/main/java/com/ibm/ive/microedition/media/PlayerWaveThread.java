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
		// Resuming mid-media consumes one loop. A count of 1 is left as is.
		if (player.fMediaTime != 0) {
			if (player.fLoopCount > 1) {
				player.fLoopCount--;
			}
			
		}
		synchronized(player.fCloseMutex) {
			OS.WavePlayerPlayLooped(player.fHandle, player.fLoopCount, player.fMediaTime);
		}
		// Only a natural end rewinds and returns to PREFETCHED.
		if (!player.fExplicitlyStopped) {
			player.fMediaTime = 0;
			player.fState = Player.PREFETCHED;
		}
	}
}
