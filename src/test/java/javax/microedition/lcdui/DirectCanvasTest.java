/*
 * Runs a suite with the device option useDB:false and checks what reaches the window: a Canvas
 * that fills itself with a shared colour and draws an off-screen image, a repaint limited to a
 * small region, and a CustomItem on a Form whose callbacks append to a shared log. The MIDlet only
 * shows whatever gScreen holds, so each test sets gScreen, and resets the log, before it starts
 * the suite.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * Painting straight onto the window (device option useDB:false), repainting a region, and a
 * custom item on a form.
 */
public class DirectCanvasTest extends SuiteRunner {
	/**
	 * Fill colour read by Direct.paint; a test changes it before a region repaint so the new
	 * colour appears only where that repaint reaches.
	 */
	static int gColor = 0xffffff;
	/**
	 * Swatch callbacks in call order, read by the test thread once the UI has settled.
	 */
	static final Vector gEvents = new Vector();
	static Displayable gScreen;

	public static class Direct extends Canvas {
		protected void paint(Graphics g) {
			g.setColor(gColor);
			g.fillRect(0, 0, getWidth(), getHeight());
			Image image = Image.createImage(20, 20);
			Graphics ig = image.getGraphics();
			ig.setColor(0x0000ff);
			ig.fillRect(5, 5, 2, 2);
			ig.translate(5, 5);
			// After translate(5,5) both the source (0,0) and the destination (10,10) shift by 5,
			// so the blue 2x2 square at (5,5) is copied to (15,15); drawn at (100,100), the copy
			// lands at canvas pixels 115..116.
			ig.copyArea(0, 0, 2, 2, 10, 10, Graphics.TOP | Graphics.LEFT);
			g.drawImage(image, 100, 100, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static class Swatch extends CustomItem {
		int fColor = 0x00ff00;
		boolean fInside;
		public Swatch() {
			super("Swatch");
		}
		protected int getMinContentWidth() {
			return 30;
		}
		protected int getMinContentHeight() {
			return 20;
		}
		protected int getPrefContentWidth(int height) {
			return 40;
		}
		protected int getPrefContentHeight(int width) {
			return 20;
		}
		protected void paint(Graphics g, int w, int h) {
			g.setColor(fColor);
			g.fillRect(0, 0, w, h);
		}
		protected boolean traverse(int dir, int vw, int vh, int[] visRect) {
			gEvents.addElement("traverse " + dir);
			// True on the first traversal, which keeps the focus inside the item; false on the
			// next one, which lets the form move the focus on and call traverseOut.
			boolean stay = !fInside;
			fInside = true;
			return stay;
		}
		protected void traverseOut() {
			fInside = false;
			gEvents.addElement("out");
		}
		protected void keyPressed(int keyCode) {
			gEvents.addElement("key " + keyCode);
		}
		protected void pointerPressed(int x, int y) {
			gEvents.addElement("pointer " + x + "," + y);
		}
		protected void sizeChanged(int w, int h) {
			gEvents.addElement("size " + w + "x" + h);
		}
		void recolor(int color) {
			fColor = color;
			repaint();
		}
	}

	public static class Midlet extends MIDlet {
		protected void startApp() {
			Display.getDisplay(this).setCurrent(gScreen);
		}
		protected void pauseApp() {
		}
		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void paintsDirectlyAndRepaintsARegion() {
		gScreen = new Direct();
		SuiteRunner suite = SuiteRunner.startJad(writeJad("MIDlet-Name: Direct", "MIDlet-1: Direct, , " + Midlet.class.getName()), "useDB:false");
		int canvas = suite.showing(() -> gScreen);
		assertEquals(0xffffff, suite.rgb(canvas, 5, 5));
		assertEquals(0x0000ff, suite.rgb(canvas, 116, 116));
		// Only the 10x10 corner is invalidated, so (5,5) turns red while (15,15), outside the
		// clip, keeps the earlier white.
		gColor = 0xff0000;
		((Canvas) gScreen).repaint(0, 0, 10, 10);
		((Canvas) gScreen).serviceRepaints();
		suite.settle();
		assertEquals(0xff0000, suite.rgb(canvas, 5, 5));
		assertEquals(0xffffff, suite.rgb(canvas, 15, 15));
		suite.close();
	}

	@Test
	public void customItemPaintsAndTakesEvents() {
		Swatch swatch = new Swatch();
		Form form = new Form("Custom");
		form.append(new StringItem(null, "Above"));
		form.append(swatch);
		form.append(new TextField("Below", "", 10, TextField.ANY));
		gScreen = form;
		gEvents.clear();
		SuiteRunner suite = SuiteRunner.startJad(writeJad("MIDlet-Name: Custom", "MIDlet-1: Custom, , " + Midlet.class.getName()), "useDB:false");
		suite.showing(() -> gScreen);
		// Swatch pixels are read from the item's own peer window, in coordinates inside the item.
		int item = swatch.fPeer.fHandle;
		assertEquals(0x00ff00, suite.rgb(item, 10, 10));
		// Both entries arrive while the form first shows the item: 6 is Canvas.DOWN, and 40x20 is
		// the preferred content size.
		assertTrue(gEvents.toString(), gEvents.contains("traverse 6") && gEvents.contains("size 40x20"));
		gEvents.clear();
		swatch.recolor(0x0000ff);
		suite.settle();
		assertEquals(0x0000ff, suite.rgb(item, 10, 10));
		suite.key('7');
		suite.click(item, 12, 8);
		suite.key(com.ibm.ive.midp.win.OS.VK_DOWN);
		swatch.setPreferredSize(60, 30);
		suite.settle();
		// 55 is the character code of '7'. The click at (12,8) reaches pointerPressed as (10,6).
		// The down key finds fInside already true, so traverse returns false and traverseOut
		// follows. The 60x30 preferred size gives 56x26 of content.
		assertEquals("[key 55, pointer 10,6, traverse 6, out, size 56x26]", gEvents.toString());
		suite.close();
	}
}
