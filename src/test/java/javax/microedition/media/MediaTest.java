/*
 * Drives players and Manager on the silent sound device and checks their timing, states and
 * events. The WAV data is built in memory by wav and put. waveAndTone pairs a WAV player with a
 * tone player of equal length, so that one loop can run the same checks on both kinds. Events
 * records what each player posts, and its waitFor polls because the events arrive on another
 * thread. All times given to and returned by players are in microseconds.
 */
package javax.microedition.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

/**
 * Tones, tone sequences, WAV players from a URL and from a stream, volume, and the capability
 * queries, on the silent sound device.
 */
public class MediaTest {

	/** Collects the events a player posts. */
	static class Events implements PlayerListener {
		/**
		 * A Vector because playerUpdate runs on the event thread while the test thread reads the
		 * list.
		 */
		final Vector<String> fEvents = new Vector<String>();
		public void playerUpdate(Player player, String event, Object data) {
			fEvents.addElement(event);
		}
		/**
		 * Polls for up to 300 × 10 ms = 3 s, then asserts the exact count, so more events than
		 * expected fail as well as fewer.
		 */
		void waitFor(String event, int count) throws InterruptedException {
			for (int i = 0; i < 300 && countOf(event) < count; i++) Thread.sleep(10);
			assertEquals(fEvents.toString(), count, countOf(event));
		}
		int countOf(String event) {
			int n = 0;
			for (String e : fEvents) if (e.equals(event)) n++;
			return n;
		}
	}

	/** A mono 8-bit WAV of 8000 samples a second that lasts ms. */
	static byte[] wav(int ms) {
		// There are 8000 one-byte samples a second, so each ms takes 8 bytes. For example,
		// wav(400) has 3200 data bytes after the 44-byte header, and every sample is left 0.
		int data = 8 * ms;
		byte[] wav = new byte[44 + data];
		System.arraycopy("RIFF".getBytes(), 0, wav, 0, 4);
		// The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
		put(wav, 4, 36 + data);
		System.arraycopy("WAVEfmt ".getBytes(), 0, wav, 8, 8);
		put(wav, 16, 16);
		// Format 1 (PCM), then 1 channel at offset 22.
		wav[20] = 1;
		wav[22] = 1;
		put(wav, 24, 8000);
		// Byte rate = rate × channels × bytes per sample = 8000; block align is 1 and the sample
		// size is 8 bits.
		put(wav, 28, 8000);
		wav[32] = 1;
		wav[34] = 8;
		System.arraycopy("data".getBytes(), 0, wav, 36, 4);
		put(wav, 40, data);
		return wav;
	}

	/** A WAV player and a realized tone player, each lasting ms (a multiple of 100). */
	static Player[] waveAndTone(int ms) throws Exception {
		// The tempo byte 15 gives 60 beats a minute, since ToneControl multiplies it by 4. With
		// resolution 40, one unit lasts 60000 × 4 / (40 × 60) = 100 ms. That is why ms / 100 units
		// of C4 last ms.
		Player tone = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
		tone.realize();
		((ToneControl) tone.getControl("ToneControl")).setSequence(new byte[] {ToneControl.VERSION, 1, ToneControl.TEMPO, 15,
				ToneControl.RESOLUTION, 40, ToneControl.C4, (byte) (ms / 100)});
		return new Player[] {Manager.createPlayer(new ByteArrayInputStream(wav(ms)), "audio/x-wav"), tone};
	}

	static void put(byte[] b, int at, int value) {
		// Little-endian, low byte first; for example, 8000 = 0x1F40 is written as 40 1F 00 00.
		for (int i = 0; i < 4; i++) b[at + i] = (byte) (value >> (8 * i));
	}

	@Test
	public void playsTonesOneAfterAnother() throws Exception {
		// More tones than the 15 MIDI channels: each tone must give its channel back.
		for (int i = 0; i < 20; i++) {
			// Note 60 + i for 50 ms at volume 80; the 60 ms pause lets each tone end before the
			// next starts.
			Manager.playTone(60 + i, 50, 80);
			Thread.sleep(60);
		}
		try {
			// MIDI notes run from 0 to 127, so 128 must be refused.
			Manager.playTone(128, 50, 80);
			fail("note 128 played");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void playsAToneSequence() throws Exception {
		Player player = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
		player.realize();
		ToneControl tone = (ToneControl) player.getControl("ToneControl");
		try {
			tone.setSequence(new byte[] {ToneControl.VERSION, 2});
			fail("version 2 accepted");
		} catch (IllegalArgumentException expected) {
		}
		tone.setSequence(new byte[] {ToneControl.VERSION, 1, ToneControl.TEMPO, 15, ToneControl.RESOLUTION, 40,
				ToneControl.C4, 2, ToneControl.SILENCE, 1});
		// A listener that throws leaves the events of every player flowing.
		Player failing = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
		// Closing this player posts CLOSED to a listener that throws. The sequence player below
		// must still get its own events afterwards.
		failing.addPlayerListener((p, event, data) -> {
			throw new RuntimeException("thrown on purpose");
		});
		failing.close();
		Events events = new Events();
		player.addPlayerListener(events);
		player.prefetch();
		// Two units of C4 plus one of silence, at 100 ms each, make 300 ms = 300000 µs.
		assertEquals(300000, player.getDuration());
		long start = System.currentTimeMillis();
		player.start();
		events.waitFor(PlayerListener.END_OF_MEDIA, 1);
		// The silent device plays in real time, so the 300 ms sequence cannot end much sooner; 250
		// leaves some slack for timing.
		assertTrue(System.currentTimeMillis() - start >= 250);
		assertEquals(PlayerListener.STARTED, events.fEvents.elementAt(0));
		player.close();
		events.waitFor(PlayerListener.CLOSED, 1);
	}

	@Test
	public void playsWavFromAUrlAndFromAStream() throws Exception {
		byte[] wav = wav(400);
		// Port 0 lets the system choose a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "audio/x-wav");
			exchange.sendResponseHeaders(200, wav.length);
			exchange.getResponseBody().write(wav);
			exchange.close();
		});
		server.start();
		try {
			Player fromUrl = Manager.createPlayer("http://127.0.0.1:" + server.getAddress().getPort() + "/sound.wav");
			fromUrl.realize();
			assertEquals(Player.REALIZED, fromUrl.getState());
			fromUrl.prefetch();
			assertEquals(400000, fromUrl.getDuration());
			Events events = new Events();
			fromUrl.addPlayerListener(events);
			fromUrl.start();
			Thread.sleep(150);
			long time = fromUrl.getMediaTime();
			// After about 150 ms of a 400 ms sound, the position must lie between 50 ms and the
			// end.
			assertTrue("media time " + time, time > 50000 && time < 400000);
			fromUrl.stop();
			events.waitFor(PlayerListener.STOPPED, 1);
			long stoppedAt = fromUrl.getMediaTime();
			fromUrl.start();
			// Starting again resumes from where stop left off and plays on to the end.
			events.waitFor(PlayerListener.END_OF_MEDIA, 1);
			assertTrue(stoppedAt > 50000);
			fromUrl.setLoopCount(2);
			fromUrl.start();
			// Two loops post two more END_OF_MEDIA events, three in all.
			events.waitFor(PlayerListener.END_OF_MEDIA, 3);
			fromUrl.close();
			events.waitFor(PlayerListener.CLOSED, 1);
		} finally {
			server.stop(0);
		}
		Player typed = Manager.createPlayer(new ByteArrayInputStream(wav), "audio/x-wav");
		typed.prefetch();
		assertEquals(400000, typed.getDuration());
		assertEquals(100000, typed.setMediaTime(100000));
		// With no content type given, prefetch still has to succeed from the data alone.
		Player untyped = Manager.createPlayer(new ByteArrayInputStream(wav), null);
		untyped.prefetch();
		// Deallocating a prefetched player returns it to REALIZED, and it can be prefetched again.
		untyped.deallocate();
		assertEquals(Player.REALIZED, untyped.getState());
		untyped.prefetch();
		assertEquals(Player.PREFETCHED, untyped.getState());
		try {
			// The header lacks the fmt and data chunks, so prefetch must throw MediaException.
			Manager.createPlayer(new ByteArrayInputStream("RIFFxxxxWAVEjunk".getBytes()), "audio/x-wav").prefetch();
			fail("junk accepted");
		} catch (MediaException expected) {
		}
	}

	@Test
	public void stopsAtOnceResumesItsLoopsAndStaysClosed() throws Exception {
		for (Player player : waveAndTone(400)) {
			Events events = new Events();
			player.addPlayerListener(events);
			player.setLoopCount(2);
			player.start();
			Thread.sleep(100);
			player.stop();
			// stop takes effect before it returns, with no waiting for an event.
			assertEquals(Player.PREFETCHED, player.getState());
			player.start();
			assertEquals(Player.STARTED, player.getState());
			// Both loops still play after the stop and restart, so stopping kept the loop count.
			events.waitFor(PlayerListener.END_OF_MEDIA, 2);
			// Once the loops have played, a new start plays both again.
			player.start();
			events.waitFor(PlayerListener.END_OF_MEDIA, 4);
		}
		Player jumping = Manager.createPlayer(new ByteArrayInputStream(wav(3000)), "audio/x-wav");
		Events events = new Events();
		jumping.addPlayerListener(events);
		jumping.start();
		long start = System.currentTimeMillis();
		// Jumping to 2.8 s of the 3 s sound leaves 200 ms, well under the 1500 ms bound.
		jumping.setMediaTime(2800000);
		events.waitFor(PlayerListener.END_OF_MEDIA, 1);
		assertTrue("jumped to the end", System.currentTimeMillis() - start < 1500);
		// A slow listener keeps the event thread busy while the player closes.
		jumping.addPlayerListener((player, event, data) -> {
			try {
				// Sleeping on STARTED holds the event thread while close runs; CLOSED must still
				// arrive within waitFor's 3 s.
				if (event == PlayerListener.STARTED) Thread.sleep(300);
			} catch (InterruptedException e) {
			}
		});
		jumping.start();
		jumping.close();
		events.waitFor(PlayerListener.CLOSED, 1);
		assertEquals(Player.CLOSED, jumping.getState());
		try {
			jumping.start();
			fail("a closed player started");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void volumeChangesAreToldAndKeptBeforePrefetch() throws Exception {
		for (Player player : waveAndTone(100)) {
			player.realize();
			Events events = new Events();
			player.addPlayerListener(events);
			VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
			// setLevel returns the level it set.
			assertEquals(30, volume.setLevel(30));
			volume.setMute(true);
			assertTrue(volume.isMuted());
			volume.setMute(false);
			player.prefetch();
			assertEquals(30, volume.getLevel());
			volume.setLevel(30);
			volume.setMute(true);
			assertTrue(volume.isMuted());
			volume.setMute(false);
			assertTrue(!volume.isMuted());
			volume.setLevel(70);
			Thread.sleep(200);
			// Only two events are expected, so the mute toggles and setting 30 a second time post
			// no VOLUME_CHANGED. The 200 ms sleep gives the asynchronous events time to arrive.
			assertEquals("told of 30 before prefetch and of 70", 2, events.countOf(PlayerListener.VOLUME_CHANGED));
			assertEquals(70, volume.getLevel());
		}
	}

	@Test
	public void answersCapabilityQueries() {
		assertArrayEquals(new String[] {"audio/x-tone-seq"}, Manager.getSupportedContentTypes("device"));
		assertArrayEquals(new String[] {"audio/x-wav"}, Manager.getSupportedContentTypes("http"));
		assertArrayEquals(new String[] {"device"}, Manager.getSupportedProtocols("audio/x-tone-seq"));
		// An unsupported type yields an empty array, not null.
		assertEquals(0, Manager.getSupportedProtocols("video/mpeg").length);
	}
}
