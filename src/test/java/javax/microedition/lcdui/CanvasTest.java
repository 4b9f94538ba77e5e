/*
 * Runs a small suite whose MIDlet shows a TestCanvas, then checks painting by reading pixels of
 * the canvas window and input by posting window messages to it. The suite creates the MIDlet from
 * its class name, so canvas, painter, display and event log are shared through static fields each
 * test sets first; callbacks append lines to gEvents, compared as a whole.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ive.midp.win.OS;

import java.util.Vector;
import java.util.function.Consumer;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * A canvas (double-buffered, the default) painted and driven through the shell: graphics,
 * fonts, input, full screen, show and hide.
 */
public class CanvasTest extends SuiteRunner {
	static final Vector gEvents = new Vector();
	static Consumer<Graphics> gPainter;
	static TestCanvas gCanvas;
	static Display gDisplay;

	public static class TestCanvas extends Canvas {
		protected void paint(Graphics g) {
			if (gPainter != null) gPainter.accept(g);
		}
		protected void keyPressed(int keyCode) {
			gEvents.addElement("pressed " + keyCode + " " + getGameAction(keyCode));
		}
		protected void keyRepeated(int keyCode) {
			gEvents.addElement("repeated " + keyCode);
		}
		protected void keyReleased(int keyCode) {
			gEvents.addElement("released " + keyCode);
		}
		protected void pointerPressed(int x, int y) {
			gEvents.addElement("press " + x + "," + y);
		}
		protected void pointerDragged(int x, int y) {
			gEvents.addElement("drag " + x + "," + y);
		}
		protected void pointerReleased(int x, int y) {
			gEvents.addElement("release " + x + "," + y);
		}
		protected void sizeChanged(int w, int h) {
			gEvents.addElement("size " + w + "x" + h);
		}
		protected void showNotify() {
			gEvents.addElement("shown");
		}
		protected void hideNotify() {
			gEvents.addElement("hidden");
		}
	}

	public static class Midlet extends MIDlet {
		protected void startApp() {
			gDisplay = Display.getDisplay(this);
			gDisplay.setCurrent(gCanvas);
		}
		protected void pauseApp() {
		}
		protected void destroyApp(boolean unconditional) {
		}
	}

	/** Starts the suite with a canvas that paints white, then with the painter. */
	static int start(SuiteRunner[] suite, Consumer<Graphics> painter) {
		gEvents.clear();
		gCanvas = new TestCanvas();
		// Clears white and sets black before the test's painter runs, so each check starts from a
		// known background.
		gPainter = g -> {
			g.setColor(0xffffff);
			g.fillRect(0, 0, gCanvas.getWidth(), gCanvas.getHeight());
			g.setColor(0);
			painter.accept(g);
		};
		suite[0] = SuiteRunner.startSuite("MIDlet-Name: Canvas", "MIDlet-1: Canvas, , " + Midlet.class.getName());
		// The returned window handle serves rgb() and PostMessageW; the forced repaint and settle
		// make later pixel reads show the painter's output.
		int hwnd = suite[0].showing(() -> gCanvas);
		gCanvas.repaint();
		gCanvas.serviceRepaints();
		suite[0].settle();
		return hwnd;
	}

	@Test
	public void paintsShapesTextClipAndTranslation() {
		SuiteRunner[] suite = new SuiteRunner[1];
		int canvas = start(suite, g -> {
			g.drawLine(10, 10, 20, 10);
			g.drawRect(30, 10, 10, 5);
			g.setColor(0xff0000);
			g.fillRect(50, 10, 5, 5);
			g.fillRoundRect(60, 10, 20, 10, 6, 6);
			g.setColor(0x0000ff);
			g.fillTriangle(10, 30, 30, 30, 10, 50);
			g.fillArc(40, 30, 20, 20, 0, 90);
			g.setColor(0);
			g.drawArc(70, 30, 20, 20, 0, 180);
			g.setClip(0, 60, 10, 10);
			g.fillRect(0, 60, 50, 50);
			g.setClip(0, 0, 200, 200);
			g.translate(100, 0);
			g.setColor(0x00ff00);
			g.fillRect(0, 60, 5, 5);
			g.translate(-100, 0);
			g.setColor(0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_LARGE));
			g.drawString("Wide", 180, 100, Graphics.RIGHT | Graphics.BOTTOM);
		});
		// drawLine includes both end points, so x 10 to 20 are black and 21 is white.
		assertEquals(0, suite[0].rgb(canvas, 10, 10));
		assertEquals(0, suite[0].rgb(canvas, 20, 10));
		assertEquals(0xffffff, suite[0].rgb(canvas, 21, 10));
		// drawRect(30, 10, 10, 5) draws the outline from 30,10 to 40,15, corner included, and
		// leaves 35,12 inside white.
		assertEquals(0, suite[0].rgb(canvas, 40, 15));
		assertEquals(0xffffff, suite[0].rgb(canvas, 35, 12));
		assertEquals(0xff0000, suite[0].rgb(canvas, 54, 14));
		assertEquals(0xffffff, suite[0].rgb(canvas, 55, 15));
		assertEquals(0xff0000, suite[0].rgb(canvas, 70, 15));
		assertEquals(0xffffff, suite[0].rgb(canvas, 60, 10));
		// The triangle's long side runs from 30,30 to 10,50, where x + y is 60; 12,32 lies inside
		// and 28,48, with sum 76, outside.
		assertEquals(0x0000ff, suite[0].rgb(canvas, 12, 32));
		assertEquals(0xffffff, suite[0].rgb(canvas, 28, 48));
		// The arc from 0 to 90 degrees around 50,40 fills the upper right quarter: 55,35 is in it,
		// 45,45 not.
		assertEquals(0x0000ff, suite[0].rgb(canvas, 55, 35));
		assertEquals(0xffffff, suite[0].rgb(canvas, 45, 45));
		assertEquals(0, suite[0].rgb(canvas, 80, 30));
		assertEquals(0xffffff, suite[0].rgb(canvas, 80, 50));
		// The clip 0,60 10x10 keeps the large fill to x 0..9 and y 60..69.
		assertEquals(0, suite[0].rgb(canvas, 9, 69));
		assertEquals(0xffffff, suite[0].rgb(canvas, 10, 60));
		// After translate(100, 0) the rectangle drawn at 0,60 lands at 100..104, 60..64.
		assertEquals(0x00ff00, suite[0].rgb(canvas, 104, 64));
		Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
		int dark = 0;
		// RIGHT | BOTTOM anchors the text's lower right corner at 180,100, so dark pixels are
		// counted in the box above and left of it.
		for (int x = 180 - large.stringWidth("Wide"); x < 180; x++) {
			for (int y = 100 - large.getHeight(); y < 100; y++) {
				if (suite[0].rgb(canvas, x, y) == 0) dark++;
			}
		}
		assertTrue("the text is drawn left of x 180 and above y 100", dark > 20);
		assertEquals(0xffffff, suite[0].rgb(canvas, 181, 95));
		suite[0].close();
	}

	/**
	 * Sets the painter without start(), so it fills red directly; making the canvas current again
	 * must repaint it with no explicit call.
	 */
	@Test
	public void paintsWhenShown() {
		gCanvas = new TestCanvas();
		gPainter = g -> {
			g.setColor(0xff0000);
			g.fillRect(0, 0, gCanvas.getWidth(), gCanvas.getHeight());
		};
		SuiteRunner suite = SuiteRunner.startSuite("MIDlet-Name: Canvas", "MIDlet-1: Canvas, , " + Midlet.class.getName());
		assertEquals(0xff0000, suite.rgb(suite.showing(() -> gCanvas), 5, 5));
		gDisplay.setCurrent(new Form("Other"));
		suite.settle();
		gDisplay.setCurrent(gCanvas);
		assertEquals(0xff0000, suite.rgb(suite.showing(() -> gCanvas), 5, 5));
		suite.close();
	}

	@Test
	public void fontsHaveTheirMetrics() {
		Font small = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font large = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		assertTrue(large.getHeight() > small.getHeight());
		assertTrue(small.getBaselinePosition() < small.getHeight());
		assertEquals(small.charWidth('i') * 4, small.stringWidth("iiii"));
		assertTrue(large.isBold() && !large.isItalic());
		assertEquals(Font.FACE_PROPORTIONAL, large.getFace());
		assertTrue(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM).isUnderlined());
	}

	@Test
	public void receivesKeysPointerAndSizeChanges() {
		SuiteRunner[] suite = new SuiteRunner[1];
		int canvas = start(suite, g -> {});
		assertEquals("[shown]", gEvents.toString());
		gEvents.clear();
		suite[0].key(OS.VK_LEFT);
		suite[0].key('5');
		// In Win32 key messages, bit 30 of lParam marks an auto-repeat, which gives keyRepeated,
		// and 0xC0000001 marks a release.
		OS.PostMessageW(canvas, OS.WM_KEYDOWN, OS.VK_UP, 1);
		OS.PostMessageW(canvas, OS.WM_KEYDOWN, OS.VK_UP, 1 | 0x40000000);
		OS.PostMessageW(canvas, OS.WM_KEYUP, OS.VK_UP, 0xC0000001);
		suite[0].settle();
		// The left arrow maps to key code -3 with game action LEFT (2), the 5 key to its character
		// code 53 with no action, and the up arrow to -1 with action UP (1).
		assertEquals("[pressed -3 2, released -3, pressed 53 0, released 53, pressed -1 1, repeated -1, released -1]",
				gEvents.toString());
		gEvents.clear();
		// Mouse messages carry x in the low 16 bits of lParam and y in the high ones: 5 | 6 << 16
		// is 5,6.
		OS.PostMessageW(canvas, OS.WM_LBUTTONDOWN, OS.MK_LBUTTON, 5 | 6 << 16);
		OS.PostMessageW(canvas, OS.WM_MOUSEMOVE, OS.MK_LBUTTON, 7 | 8 << 16);
		OS.PostMessageW(canvas, OS.WM_LBUTTONUP, 0, 9 | 10 << 16);
		suite[0].settle();
		assertEquals("[press 5,6, drag 7,8, release 9,10]", gEvents.toString());
		int height = gCanvas.getHeight();
		gEvents.clear();
		// Full screen mode grows the canvas by 19 pixels, reports it through sizeChanged and shows
		// no menus; leaving it restores the height.
		gCanvas.setFullScreenMode(true);
		suite[0].settle();
		assertEquals(height + 19, gCanvas.getHeight());
		assertEquals("[size " + gCanvas.getWidth() + "x" + (height + 19) + "]", gEvents.toString());
		assertEquals("", suite[0].menus());
		gCanvas.setFullScreenMode(false);
		suite[0].settle();
		assertEquals(height, gCanvas.getHeight());
		gEvents.clear();
		gDisplay.setCurrent(new Form("Other"));
		suite[0].settle();
		assertEquals("[hidden]", gEvents.toString());
		suite[0].close();
	}

	@Test
	public void imagesAreDecodedTransformedAndDrawn() throws Exception {
		Image tiles = Image.createImage("/images/tiles.png");
		byte[] bytes = getClass().getResourceAsStream("/images/tiles.png").readAllBytes();
		Image fromBytes = Image.createImage(bytes, 0, bytes.length);
		int[] argb = new int[6];
		// With scan length 3, the 3x2 tile pixels fill argb row by row: opaque red, green, blue,
		// yellow, then fully transparent and opaque black.
		tiles.getRGB(argb, 0, 3, 0, 0, 3, 2);
		assertEquals("[-65536, -16711936, -16776961, -256, 0, -16777216]", java.util.Arrays.toString(argb));
		Image mutable = Image.createImage(4, 4);
		Graphics mg = mutable.getGraphics();
		mg.setColor(0x00ff00);
		mg.fillRect(1, 1, 2, 2);
		Image alpha = Image.createRGBImage(new int[] {0x80ff0000, 0x10000000}, 2, 1, true);
		SuiteRunner[] suite = new SuiteRunner[1];
		int canvas = start(suite, g -> {
			g.drawImage(tiles, 10, 10, Graphics.TOP | Graphics.LEFT);
			g.drawImage(fromBytes, 20, 10, Graphics.TOP | Graphics.LEFT);
			g.drawImage(mutable, 30, 10, Graphics.TOP | Graphics.LEFT);
			g.drawImage(alpha, 40, 10, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(tiles, 0, 0, 3, 2, javax.microedition.lcdui.game.Sprite.TRANS_ROT90, 50, 10, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(tiles, 0, 0, 3, 2, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 60, 10, Graphics.TOP | Graphics.LEFT);
			g.drawImage(Image.createImage(tiles, 0, 0, 3, 2, javax.microedition.lcdui.game.Sprite.TRANS_ROT180), 70, 10,
					Graphics.TOP | Graphics.LEFT);
			g.drawRGB(new int[] {0xff123456, 0xff654321}, 0, 2, 80, 10, 2, 1, false);
		});
		// The transparent tile pixel shows white. TRANS_ROT90 turns the tiles clockwise into rows
		// yellow red, transparent green, black blue; TRANS_MIRROR reverses each row; TRANS_ROT180
		// gives rows black transparent yellow and blue green red. The mutable image starts white
		// with a green square at 1,1.
		int[][] expected = {{10, 10, 0xff0000}, {12, 10, 0x0000ff}, {10, 11, 0xffff00}, {11, 11, 0xffffff}, {12, 11, 0},
				{21, 10, 0x00ff00}, {30, 10, 0xffffff}, {31, 11, 0x00ff00}, {40, 10, 0xff0000}, {41, 10, 0xffffff},
				{50, 10, 0xffff00}, {51, 10, 0xff0000}, {50, 11, 0xffffff}, {51, 12, 0x0000ff}, {60, 10, 0x0000ff},
				{62, 10, 0xff0000}, {70, 10, 0}, {72, 10, 0xffff00}, {72, 11, 0xff0000}, {80, 10, 0x123456}, {81, 10, 0x654321}};
		for (int[] e : expected) assertEquals(e[0] + "," + e[1], Integer.toHexString(e[2]), Integer.toHexString(suite[0].rgb(canvas, e[0], e[1])));
		suite[0].close();
	}
}
