/*
 * Runs one background thread that hands player events, posted from any thread, to the players'
 * listeners. Each event is posted as a three-slot record of player, type and data. The thread
 * first updates the player's state, loop count or waiting starters, and then calls its listeners.
 * The class also keeps a shared, locked list of open players, so a player can be found by its
 * handle.
 */
package com.ibm.ive.microedition.media;

import com.ibm.ive.midp.BlockingQueue;
import com.ibm.ive.midp.MidpMsg;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;

public class MediaManager {

	/**
	 * Carries event records from postEvent to the event thread; once it is closed, that thread
	 * ends.
	 */
	private static BlockingQueue gEventQueue;
	/**
	 * Open players, guarded by locking the Vector itself and searched by getPlayerPeerByHandle.
	 */
	private static Vector gOpenPlayers;
	private static Thread gEventThread;

	static int counterA = 0;
	
	static int counterB = 0;
	static {
		gEventQueue = new BlockingQueue();
		gOpenPlayers = new Vector();

		// Created and started in the static initializer, so the thread runs as soon as the class
		// is first initialized.
		gEventThread = new Thread() {
			public void run() { runEventThread(); }
		};

		gEventThread.start();

	}


	public static void registerPlayer(PlayerPeer aPlayer) {
		synchronized (gOpenPlayers)
		{
			gOpenPlayers.addElement( aPlayer );
		}
	}

	public static void unregisterPlayer(PlayerPeer aPlayer) {
		synchronized (gOpenPlayers)
		{
			gOpenPlayers.removeElement( aPlayer );
		}
	}

	/**
	 * Linear search under the list lock. Returns the first player whose fHandle matches, or null
	 * when none does, for example after unregisterPlayer.
	 */
	public static PlayerPeer getPlayerPeerByHandle(int aHandle)
	{
		synchronized (gOpenPlayers)
		{
			for(int i = 0; i < gOpenPlayers.size(); i++)
			{
				PlayerPeer player = (PlayerPeer)gOpenPlayers.elementAt(i);
				if(player.fHandle == aHandle)
				{
					return player;
				}
			}
		}

		return null;
	}


	private static void runEventThread() {
		while( true ) {

			// The timed wait lets the loop reach the isClosed check even when no event arrives; a
			// null record is then skipped.
			Object[] eventRecord = (Object[])gEventQueue.getNextObjectTimeout(500);

			if( gEventQueue.isClosed() )
			{
				break;
			}

			if(eventRecord == null)
			{
				continue;
			}

			// Slots follow the layout written by postEvent.
			PlayerPeer player = (PlayerPeer)eventRecord[0];
			String eventType = (String)eventRecord[1];
			Object eventData = eventRecord[2];

			if( player == null ) {
				System.out.println(MidpMsg.getString("MediaManager.runEventThread.eventWithoutPlayer") + eventType + ": " + eventData );
			} else {
				// Event types are compared by identity, so posters must pass the PlayerListener
				// constants themselves, not equal strings.
				if( eventType == PlayerListener.STARTED ) {
					player.fState = Player.STARTED;
					// wake up player.start()
					synchronized( player.fStartedEvent )
					{
						player.fStartedEvent.notifyAll();
					}
				}

				if( eventType == PlayerListener.END_OF_MEDIA ) {
					player.fState = Player.PREFETCHED;

					// Each finished loop counts down, but the count never goes below 1. After the
					// last loop, a later start plays the preset count again.
					if( player.fLoopCount > 1 ) {
						player.fLoopCount--;
					} else {
						player.fLoopCount = player.fPresetLoopCount;
					}
				}

				// close() stops the player first: its STOPPED, handled later, leaves it closed.
				if( eventType == PlayerListener.STOPPED && player.fState != Player.CLOSED ) {
					player.fState = Player.PREFETCHED;
				}

				// Listeners run after the state update, so they see the new state. A listener that
				// throws is reported, and the thread goes on with the next event.
				try {
					player.fireEventHandlers( player, eventType, eventData );
				} catch( RuntimeException e ) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void postEvent( PlayerPeer aPlayer, String eventType, Object eventData ) {
		Object[] eventRecord = new Object[3];

		eventRecord[0] = aPlayer;
		eventRecord[1] = eventType;
		eventRecord[2] = eventData;

		gEventQueue.postObject(eventRecord);
	}

	public static void postEventNull( PlayerPeer aPlayer, String eventType ) {
		postEvent( aPlayer, eventType, null );
	}

	public static void postEventString( PlayerPeer aPlayer, String eventType, String eventData ) {
		postEvent( aPlayer, eventType, eventData );
	}

	public static void postEventLong( PlayerPeer aPlayer, String eventType, long eventData ) {

		if(aPlayer instanceof ToneControl
			&& eventType == PlayerListener.STARTED)
		{
			// tone players report an unknown time (-1) when started
			long duration = -1;
			postEvent( aPlayer, eventType, new Long( duration ) );
		}
		else
		{
			postEvent( aPlayer, eventType, new Long( eventData ) );
		}
	}

	/**
	 * Sends the player itself as the event data.
	 */
	public static void postEventVolumeControl( PlayerPeer aPlayer, String eventType ) {
		postEvent( aPlayer, eventType, aPlayer );
	}
	
	public static void println(String s)
	{
		System.out.println(s);
	}
}
