/*
 * Drives a running GameCanvas built with key suppression: it draws into the off-screen buffer,
 * flushes it to the window, reads latched key states, and then paints sprites and tiled layers
 * through a LayerManager and tests their collisions. start clears the shared state, launches the
 * suite and waits until startApp publishes the canvas in gGame; the one-element array hands the
 * runner back to the caller. The last part races a painting thread against frame-sequence and
 * transform changes made on the test thread.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.ive.midp.win.OS;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * The game API on a running GameCanvas: the off-screen buffer and its flush, latched game keys
 * with suppression, sprites, tiled layers and the layer manager.
 */
public class GameTest extends SuiteRunner {
	static final Vector gPressed = new Vector();
	static Game gGame;

	public static class Game extends GameCanvas {
		public Game() {
			// true asks GameCanvas to suppress key events for game keys; the first test checks
			// that the left arrow shows up only in the latched states.
			super(true);
		}
		public Graphics buffer() {
			return getGraphics();
		}
		protected void keyPressed(int keyCode) {
			gPressed.addElement(new Integer(keyCode));
		}
	}

	public static class Midlet extends MIDlet {
		protected void startApp() {
			gGame = new Game();
			Display.getDisplay(this).setCurrent(gGame);
		}
		protected void pauseApp() {
		}
		protected void destroyApp(boolean unconditional) {
		}
	}

	/**
	 * Returns the value showing gives for the canvas, which the tests use as the window to sample
	 * pixels from.
	 */
	static int start(SuiteRunner[] suite) {
		gPressed.clear();
		gGame = null;
		suite[0] = SuiteRunner.startSuite("MIDlet-Name: Game", "MIDlet-1: Game, , " + Midlet.class.getName());
		return suite[0].showing(() -> gGame);
	}

	@Test
	public void bufferShowsAfterFlushAndGameKeysLatch() {
		SuiteRunner[] suite = new SuiteRunner[1];
		int canvas = start(suite);
		Graphics g = gGame.buffer();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 20, 20);
		// Drawing into the buffer is not on screen until flushGraphics, so the window is still
		// white here.
		assertEquals(0xffffff, suite[0].rgb(canvas, 5, 5));
		gGame.flushGraphics();
		assertEquals(0xff0000, suite[0].rgb(canvas, 5, 5));
		suite[0].key(OS.VK_LEFT);
		suite[0].key('5');
		// The left press is latched until read: the first getKeyStates reports LEFT_PRESSED, and
		// the second reports 0 once the key is up.
		assertEquals(GameCanvas.LEFT_PRESSED, gGame.getKeyStates());
		assertEquals(0, gGame.getKeyStates());
		// 53 is the character code of '5'; the left arrow does not reach keyPressed.
		assertEquals("[53]", gPressed.toString());
		suite[0].close();
	}

	@Test
	public void layersPaintInOrderAndSpritesCollide() throws Exception {
		SuiteRunner[] suite = new SuiteRunner[1];
		int canvas = start(suite);
		Image tiles = Image.createImage("/images/tiles.png");
		TiledLayer ground = new TiledLayer(4, 2, tiles, 1, 1);
		ground.fillCells(0, 0, 4, 2, 1);
		ground.setCell(1, 0, 5);
		int animated = ground.createAnimatedTile(3);
		ground.setCell(2, 0, animated);
		Sprite sprite = new Sprite(tiles, 1, 1);
		sprite.setFrameSequence(new int[] {2, 0});
		sprite.setPosition(1, 1);
		LayerManager layers = new LayerManager();
		layers.append(ground);
		// append gives [ground], inserting the sprite at 0 gives [sprite, ground], and inserting
		// ground, which is already present, at 1 moves it rather than adding it, so the count
		// stays at 2.
		layers.insert(sprite, 0);
		layers.insert(ground, 1);
		assertEquals(2, layers.getSize());
		try {
			// Once ground is taken out to be moved, only one layer remains, so index 2 lies past
			// the end.
			layers.insert(ground, 2);
			throw new AssertionError("a present layer inserted past the end");
		} catch (IndexOutOfBoundsException expected) {
		}
		assertEquals(ground, layers.getLayerAt(1));
		Graphics g = gGame.buffer();
		g.setColor(0xffffff);
		g.fillRect(0, 0, 50, 50);
		// The 3x2 view window of 1x1 cells, painted at (10,10), covers only canvas x 10..12 and y
		// 10..11, so (13,10) keeps the white fill.
		layers.setViewWindow(0, 0, 3, 2);
		layers.paint(g, 10, 10);
		gGame.flushGraphics();
		assertEquals(0xff0000, suite[0].rgb(canvas, 10, 10));
		assertEquals(0xffffff, suite[0].rgb(canvas, 11, 10));
		assertEquals(0x0000ff, suite[0].rgb(canvas, 12, 10));
		assertEquals(0x0000ff, suite[0].rgb(canvas, 11, 11));
		assertEquals(0xffffff, suite[0].rgb(canvas, 13, 10));
		assertTrue(sprite.collidesWith(ground, false));
		sprite.setPosition(1, 0);
		assertFalse(sprite.collidesWith(ground, true));
		sprite.setPosition(0, 0);
		assertTrue(sprite.collidesWith(ground, true));
		// With the sequence {2, 0}, nextFrame moves from sequence index 0 to 1; getFrame returns
		// that index and not the image frame.
		sprite.nextFrame();
		assertEquals(1, sprite.getFrame());
		Sprite other = new Sprite(tiles, 1, 1);
		other.setFrame(4);
		// At the same position the bounding rectangles overlap, but no two opaque pixels meet.
		assertFalse(sprite.collidesWith(other, true));
		assertTrue(sprite.collidesWith(other, false));
		TiledLayer column = new TiledLayer(3, 1, tiles, 1, 2);
		column.setCell(2, 0, 3);
		// The column's cells are 1 wide and 2 tall, so cell 2 covers x 2, y 0..1. The first
		// sprite's only opaque pixel, index 3, sits at (0,1), beside the cell; the second's, index
		// 5, sits at (2,1), inside it.
		assertFalse(new Sprite(Image.createRGBImage(new int[] {0, 0, 0, -1, 0, 0}, 3, 2, true)).collidesWith(column, true));
		assertTrue(new Sprite(Image.createRGBImage(new int[] {0, 0, 0, 0, 0, -1}, 3, 2, true)).collidesWith(column, true));
		// With the ground hidden only the sprite is painted, so (12,10) turns white.
		ground.setAnimatedTile(animated, 1);
		ground.setVisible(false);
		g.setColor(0xffffff);
		g.fillRect(0, 0, 50, 50);
		layers.paint(g, 10, 10);
		gGame.flushGraphics();
		assertEquals(0xff0000, suite[0].rgb(canvas, 10, 10));
		assertEquals(0xffffff, suite[0].rgb(canvas, 12, 10));
		LayerManager whole = new LayerManager();
		whole.append(new Sprite(tiles, 1, 1));
		whole.paint(g, 5, 5);
		gGame.flushGraphics();
		assertEquals("the default view window shows all", 0xff0000, suite[0].rgb(canvas, 5, 5));
		// The game thread changes the sequence and a transform while another thread paints the
		// sprite and tests a square against the turning one.
		Sprite runner = new Sprite(tiles, 1, 1);
		// 900 opaque pixels fill the 30x30 square; the 30x20 sprite uses the first 600 of them.
		int[] opaque = new int[900];
		Arrays.fill(opaque, -1);
		Sprite square = new Sprite(Image.createRGBImage(opaque, 30, 30, true));
		Sprite turning = new Sprite(Image.createRGBImage(opaque, 30, 20, true));
		int[] errors = new int[1];
		// The painter runs for 300 ms, and the loop below keeps changing the runner and the
		// turning sprite until it ends.
		long end = System.currentTimeMillis() + 300;
		Thread painter = new Thread(() -> {
			while (System.currentTimeMillis() < end) {
				try {
					runner.paint(g);
					square.collidesWith(turning, true);
				} catch (RuntimeException e) {
					// Any exception a half-applied sequence or transform causes is counted here,
					// and the assertion after the loop needs the count to stay 0.
					errors[0]++;
				}
			}
		});
		painter.start();
		while (painter.isAlive()) {
			runner.setFrameSequence(new int[] {0, 1, 2, 3, 0, 1, 2, 3});
			// Frame 7 is valid only under the eight-entry sequence; setting the one-entry sequence
			// next resets the current frame to 0.
			runner.setFrame(7);
			runner.setFrameSequence(new int[] {0});
			turning.setTransform(Sprite.TRANS_ROT90);
			turning.setTransform(Sprite.TRANS_NONE);
		}
		assertEquals("a paint and a collision test meet a whole frame sequence and transform", 0, errors[0]);
		suite[0].close();
	}
}
