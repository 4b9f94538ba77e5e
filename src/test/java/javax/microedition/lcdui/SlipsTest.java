/*
 * Checks LCDUI rules of bookkeeping and arithmetic, most of them without a running suite: command
 * lists, alert indicators, gauge and choice defaults, insert bounds, image snapshots, getRGB with
 * a negative scan length, drawRegion with a transform and an anchor, and collision rectangles
 * under transforms. With a suite running, it checks that peers take up changes to their items and
 * screens, that callSerially continues past a throwing runnable, and that forms align, scroll and
 * clear their rows. device loads the device options from an empty argument list before any test
 * runs.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ive.midp.DeviceOptions;
import com.ibm.ive.midp.win.OS;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * Cases that once gave wrong results: command and item bookkeeping, RGB bounds, transformed
 * regions and collision rectangles, and peers that kept old state.
 */
public class SlipsTest extends SuiteRunner {
	static Display gDisplay;

	public static class Midlet extends MIDlet {
		protected void startApp() {
			gDisplay = Display.getDisplay(this);
			gDisplay.setCurrent(new Form("Start"));
		}
		protected void pauseApp() {
		}
		protected void destroyApp(boolean unconditional) {
		}
	}

	static SuiteRunner start() {
		gDisplay = null;
		SuiteRunner suite = SuiteRunner.startSuite("MIDlet-Name: Slips", "MIDlet-1: Slips, , " + Midlet.class.getName());
		SuiteRunner.waitFor("the display", () -> gDisplay != null);
		return suite;
	}

	@org.junit.BeforeClass
	public static void device() {
		DeviceOptions.loadDeviceFromCommandLineArgs(new String[0], 0);
	}

	@Test
	public void commandsItemsAndChoicesKeepTheirBookkeeping() {
		Form form = new Form("Exits");
		Command quit = new Command("Quit", Command.EXIT, 1), leave = new Command("Leave", Command.EXIT, 2);
		form.addCommand(quit);
		form.addCommand(leave);
		// Removing both EXIT commands still leaves one command, labelled Exit, so the form keeps
		// an exit of its own.
		form.removeCommand(quit);
		assertEquals(1, form.getAllCommands().size());
		form.removeCommand(leave);
		assertEquals(1, form.getAllCommands().size());
		assertEquals("Exit", ((Command) form.getAllCommands().elementAt(0)).getLabel());
		Alert alert = new Alert("Busy");
		Gauge first = new Gauge(null, false, 10, 1), second = new Gauge(null, false, 10, 2);
		alert.setIndicator(first);
		// The second indicator replaces the first: the first gauge is detached from the alert, and
		// the second becomes its last item.
		alert.setIndicator(second);
		assertEquals(second, alert.getIndicator());
		assertNull(first.getScreen());
		assertEquals(second, alert.getItem(alert.getItemCount() - 1));
		Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		// A gauge made INDEFINITE with CONTINUOUS_RUNNING and then given a maximum of 10 reads 0,
		// not the CONTINUOUS_RUNNING value.
		gauge.setMaxValue(10);
		assertEquals(0, gauge.getValue());
		ChoiceGroup group = new ChoiceGroup("Empty", Choice.EXCLUSIVE, new String[0], null);
		group.append("a", null);
		// An exclusive group that started empty selects the first element appended to it.
		assertEquals(0, group.getSelectedIndex());
		StringItem item = new StringItem(null, "x");
		form.append("first");
		try {
			// The form holds one item, so index 5 is past the end.
			form.insert(5, item);
			fail("inserted at 5");
		} catch (IndexOutOfBoundsException expected) {
		}
		// The failed insert left the item unowned, so another form can still take it.
		new Form("Other").append(item);
		new ImageItem(null, null, Item.LAYOUT_2 | Item.LAYOUT_VCENTER | Item.LAYOUT_EXPAND, null);
		Image picture = Image.createImage(2, 2);
		ChoiceGroup pictures = new ChoiceGroup("Pictures", Choice.MULTIPLE, new String[] {"a"}, new Image[] {picture});
		// The snapshot handed out for element 0 is released when set replaces that element,
		// leaving its bitmap handle 0.
		Image snapshot = pictures.fChoice.getImageSnapshot(0);
		pictures.set(0, "b", picture);
		assertEquals("the replaced snapshot is disposed", 0, snapshot.fPeer.bmHandle);
	}

	@Test
	public void rgbBoundsRegionsAndCollisionRectangles() {
		Image image = Image.createImage(4, 4);
		Graphics g = image.getGraphics();
		int[] rgb = {0xff112233, 0xff445566, 0xff778899};
		// With scan length 2 from offset 0, pixel (0,0) takes rgb[0] and (0,1) takes rgb[2];
		// rgb[1] is skipped.
		g.drawRGB(rgb, 0, 2, 0, 0, 1, 2, false);
		int[] out = new int[3];
		image.getRGB(out, 0, 2, 0, 0, 1, 2);
		assertEquals(0x778899, out[2] & 0xffffff);
		// With offset 2 and scan length -2, row 0 is written to out[2] and row 1 to out[0], so
		// out[2] gets the first colour back.
		image.getRGB(out, 2, -2, 0, 0, 1, 2);
		assertEquals(0x112233, out[2] & 0xffffff);
		Image wide = Image.createRGBImage(new int[] {-1, -1, -1, -1, -1, -1, -1, -1}, 4, 2, false);
		Image canvas = Image.createImage(10, 10);
		// Turned by 90 degrees, the 4x2 region is 2 wide and 4 tall, and it is anchored by its
		// bottom-right corner at the image's corner (10,10).
		canvas.getGraphics().drawRegion(wide, 0, 0, 4, 2, Sprite.TRANS_ROT90, 10, 10, Graphics.BOTTOM | Graphics.RIGHT);
		int[] column = new int[10];
		canvas.getRGB(column, 0, 1, 8, 0, 1, 10);
		assertEquals(0xffffffff, column[5]);
		Sprite sprite = new Sprite(Image.createRGBImage(new int[] {-1, -1, -1, -1, -1, -1, -1, -1}, 4, 2, false));
		// The rectangle is the frame's top-left pixel; under each transform the expected hit shows
		// where that pixel moves.
		sprite.defineCollisionRectangle(0, 0, 1, 1);
		Image dot = Image.createRGBImage(new int[] {-1}, 1, 1, false);
		sprite.setTransform(Sprite.TRANS_ROT180);
		// The position is read again after each transform, since setTransform keeps the reference
		// pixel fixed and can move the upper-left corner.
		int x = sprite.getX(), y = sprite.getY();
		// Under ROT180 the corner pixel sits at (3,1) from the sprite's position, so the dot at
		// the position itself misses.
		assertTrue(sprite.collidesWith(dot, x + 3, y + 1, false));
		assertFalse(sprite.collidesWith(dot, x, y, false));
		sprite.setTransform(Sprite.TRANS_ROT90);
		x = sprite.getX();
		y = sprite.getY();
		// Under ROT90 the frame is 2 wide and 4 tall, and the corner pixel sits at (1,0).
		assertTrue(sprite.collidesWith(dot, x + 1, y, false));
		assertFalse(sprite.collidesWith(dot, x, y, false));
	}

	@Test
	public void peersFollowTheirItemsAndScreens() {
		SuiteRunner suite = start();
		Form form = new Form("Items");
		TextField field = new TextField("Text", "abc", 10, TextField.ANY);
		Gauge gauge = new Gauge("Level", false, 10, 0);
		form.append(field);
		form.append(gauge);
		gDisplay.setCurrent(form);
		suite.showing(() -> form);
		// NUMERIC clears the text abc, which is not a number, and UNEDITABLE makes the peer's edit
		// window read-only.
		field.setConstraints(TextField.NUMERIC | TextField.UNEDITABLE);
		assertEquals("", field.getString());
		assertTrue((OS.GetWindowLongW(field.fText.fPeer.fHandle, OS.GWL_STYLE) & OS.ES_READONLY) != 0);
		// With value 0 of 10 the gauge shows no pixels in the bar colour; once INDEFINITE it shows
		// some.
		assertEquals(0, barPixels(suite, form));
		gauge.setMaxValue(Gauge.INDEFINITE);
		suite.settle();
		assertTrue(barPixels(suite, form) > 0);
		final int[] runs = new int[1];
		gDisplay.callSerially(() -> {
			runs[0]++;
			throw new RuntimeException("thrown on purpose");
		});
		suite.settle();
		gDisplay.callSerially(() -> {
		});
		suite.settle();
		// The throwing runnable ran exactly once, and the queue went on to accept and process the
		// next call.
		assertEquals(1, runs[0]);
		TextBox box = new TextBox("Box", "", 10, TextField.ANY);
		gDisplay.setCurrent(box);
		suite.showing(() -> box);
		gDisplay.setCurrent(form);
		suite.showing(() -> form);
		// After another screen is shown the box has no peer, so retitling it leaves the window
		// caption as the form's.
		assertNull(box.fPeer);
		box.setTitle("Hidden");
		assertEquals("Items", suite.caption());
		suite.close();
	}

	@Test
	public void shownItemsFollowTheApplication() {
		SuiteRunner suite = start();
		Form form = new Form("Shown");
		Gauge busy = new Gauge("Busy", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		ChoiceGroup one = new ChoiceGroup("One", Choice.EXCLUSIVE, new String[] {"a", "b"}, null);
		ChoiceGroup many = new ChoiceGroup("Many", Choice.MULTIPLE, new String[] {"x", "y"}, null);
		form.append(busy);
		form.append(one);
		form.append(many);
		gDisplay.setCurrent(form);
		suite.showing(() -> form);
		one.setSelectedIndex(1, true);
		many.setSelectedFlags(new boolean[] {false, true});
		assertEquals(1, one.getSelectedIndex());
		assertTrue(many.isSelected(1));
		busy.setValue(Gauge.CONTINUOUS_IDLE);
		suite.settle();
		int bar = barPixels(suite, form);
		pause(500);
		// An idle indefinite gauge must paint the same count of bar pixels after 500 ms.
		assertEquals("the idle bar stands still", bar, barPixels(suite, form));
		// Index 1 is the exclusive group, so its label One must leave the window.
		form.delete(1);
		suite.settle();
		assertFalse(suite.texts(), suite.texts().contains("One"));
		form.deleteAll();
		suite.settle();
		assertFalse(suite.texts(), suite.texts().contains("Busy"));
		suite.close();
	}

	@Test
	public void formsAlignScrollAndClearTheirRows() {
		SuiteRunner suite = start();
		Form form = new Form("Rows");
		ImageItem right = new ImageItem(null, Image.createImage(16, 16), Item.LAYOUT_RIGHT, null);
		final int[] traversals = new int[1];
		CustomItem custom = new CustomItem("Custom") {
			protected int getMinContentWidth() { return 20; }
			protected int getMinContentHeight() { return 20; }
			protected int getPrefContentWidth(int height) { return 20; }
			protected int getPrefContentHeight(int width) { return 20; }
			protected void paint(Graphics g, int w, int h) { }
			// Always keeps the focus and counts each call, so any traversal of this item after
			// deletion would show in the count.
			protected boolean traverse(int dir, int w, int h, int[] rect) {
				traversals[0]++;
				return true;
			}
		};
		form.append(right);
		form.append(custom);
		gDisplay.setCurrent(form);
		int handle = suite.showing(() -> form);
		com.ibm.ive.midp.win.RECT client = new com.ibm.ive.midp.win.RECT(), window = new com.ibm.ive.midp.win.RECT(),
				item = new com.ibm.ive.midp.win.RECT();
		OS.GetClientRect(handle, client);
		OS.GetWindowRect(handle, window);
		OS.GetWindowRect(right.fPeer.fHandle, item);
		// Window rectangles are in screen coordinates; subtracting the form's left edge compares
		// the item's right edge with the client width.
		assertEquals("a right-aligned item ends at the row's end", client.right, item.right - window.left);
		form.deleteAll();
		suite.settle();
		traversals[0] = 0;
		suite.key(OS.VK_DOWN);
		assertEquals("a deleted item is not traversed", 0, traversals[0]);
		Form tall = new Form("Tall");
		// Twelve items that wrap make the form taller than its window, so the last one starts out
		// of view.
		for (int i = 0; i < 12; i++) tall.append(new StringItem(null, "Some words that wrap over the width of the form, item " + i));
		tall.append(new StringItem(null, "last"));
		gDisplay.setCurrent(tall);
		handle = suite.showing(() -> tall);
		// SB_RIGHT has the same value as SB_BOTTOM, so this scrolls the form to its end.
		OS.PostMessageW(handle, OS.WM_VSCROLL, OS.SB_RIGHT, 0);
		suite.settle();
		int[] children = com.ibm.ive.midp.win.Screen.descendants(handle);
		OS.GetClientRect(handle, client);
		OS.GetWindowRect(handle, window);
		// The last descendant is taken to be the last item.
		OS.GetWindowRect(children[children.length - 1], item);
		assertTrue("the last item can be scrolled to", item.bottom - window.top <= client.bottom);
		suite.close();
	}

	/** How many pixels of the form have the colour of a gauge's bar. */
	static int barPixels(SuiteRunner suite, Form form) {
		int count = 0;
		// Scans a 150 by 100 block from the form's top-left, 15000 pixels, through the form's peer
		// window.
		for (int x = 0; x < 150; x++) {
			for (int y = 0; y < 100; y++) {
				if (suite.rgb(form.fPeer.fHandle, x, y) == 0x0a246a) count++;
			}
		}
		return count;
	}
}
