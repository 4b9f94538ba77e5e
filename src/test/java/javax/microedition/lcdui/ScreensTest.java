/*
 * Shows screens on a running suite's Display and checks the window for each: a timed alert and a
 * modal alert that both return to the next screen, implicit, multiple and exclusive lists with
 * their selection, check marks and row images, and a text box with a ticker and a screenshot.
 * start waits until startApp publishes the Display and the MIDlet before a test sets its own
 * screens. commandAction logs each command's label with the list's selected index, or 0 for other
 * screens.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.Screen;

import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * Switching screens, alerts, lists, the text box, the ticker and the screen's snapshot.
 */
public class ScreensTest extends SuiteRunner {
	static final Vector gEvents = new Vector();
	static Display gDisplay;
	static Midlet gMidlet;

	public static class Midlet extends MIDlet implements CommandListener {
		protected void startApp() {
			gMidlet = this;
			gDisplay = Display.getDisplay(this);
			gDisplay.setCurrent(new Form("Start"));
		}
		protected void pauseApp() {
		}
		protected void destroyApp(boolean unconditional) {
		}
		public void commandAction(Command c, Displayable d) {
			gEvents.addElement(c.getLabel() + " " + (d instanceof List ? ((List) d).getSelectedIndex() : 0));
		}
	}

	static SuiteRunner start() {
		gDisplay = null;
		gEvents.clear();
		SuiteRunner suite = SuiteRunner.startSuite("MIDlet-Name: Screens", "MIDlet-1: Screens, , " + Midlet.class.getName());
		SuiteRunner.waitFor("the display", () -> gDisplay != null);
		suite.shell();
		return suite;
	}

	@Test
	public void alertsShowAndReturnToTheNextScreen() {
		SuiteRunner suite = start();
		Form next = new Form("Next");
		Alert timed = new Alert("Timed", "Soon gone", null, AlertType.INFO);
		// The alert stays up for 300 ms and then gives way to next by itself, which the showing
		// call below waits for.
		timed.setTimeout(300);
		gDisplay.setCurrent(timed, next);
		suite.showing(() -> timed);
		assertEquals("Timed", suite.caption());
		assertTrue(suite.texts(), suite.texts().contains("Soon gone"));
		suite.showing(() -> next);
		Alert modal = new Alert("Modal", "Stays", null, AlertType.ERROR);
		gDisplay.setCurrent(modal, next);
		suite.showing(() -> modal);
		// Even after the UI settles, the modal alert stays current; only its Done command moves on
		// to next.
		suite.settle();
		assertEquals(modal, gDisplay.getCurrent());
		suite.command("Done");
		suite.showing(() -> next);
		suite.close();
	}

	@Test
	public void listsSelectAndCheckTheirElements() {
		SuiteRunner suite = start();
		int[] red = new int[64], blue = new int[64];
		java.util.Arrays.fill(red, 0xffff0000);
		java.util.Arrays.fill(blue, 0xff0000ff);
		Image icon = Image.createRGBImage(red, 8, 8, false), other = Image.createRGBImage(blue, 8, 8, false);
		List implicit = new List("Implicit", List.IMPLICIT, new String[] {"a", "b", "c"}, new Image[] {icon, null, other});
		implicit.setCommandListener(gMidlet);
		gDisplay.setCurrent(implicit);
		// The handle of the list's image list is kept so that it can be checked again after the
		// list is gone.
		int images = OS.SendMessageW(suite.showing(() -> implicit), OS.LVM_GETIMAGELIST, 1, 0);
		suite.key(OS.VK_DOWN);
		assertEquals(1, implicit.getSelectedIndex());
		suite.key(OS.VK_RETURN);
		// The implicit select command logs an empty label here, then the selected index, giving "
		// 1".
		assertEquals("[ 1]", gEvents.toString());
		implicit.delete(1);
		suite.settle();
		// Deleting b and then a leaves c selected, and its row must show c's blue icon, not the
		// red icon of the row it moved into.
		assertEquals("a [selected]\nc\n", suite.texts());
		implicit.delete(0);
		suite.settle();
		assertEquals("c [selected]\n", suite.texts());
		assertEquals("the row keeps its own image", 0x0000ff, suite.rgb(Screen.descendants(suite.shell())[0], 8, 8));
		List multiple = new List("Multiple", List.MULTIPLE, new String[] {"x", "y"}, null);
		gDisplay.setCurrent(multiple);
		int list = suite.showing(() -> multiple);
		// Getting the icon size fails on the saved handle once the implicit list has been
		// replaced.
		assertTrue("a list gone takes its images along", !OS.ImageList_GetIconSize(images, new int[1], new int[1]));
		// A click at y 20 lands on the second row, y, which selects and checks it.
		suite.click(list, 2, 20);
		assertTrue(multiple.isSelected(1));
		assertEquals("x\ny [selected] [checked]\n", suite.texts());
		List exclusive = new List("Exclusive", List.EXCLUSIVE, new String[] {"p", "q"}, null);
		gDisplay.setCurrent(exclusive);
		suite.showing(() -> exclusive);
		suite.key(OS.VK_DOWN);
		suite.key(OS.VK_SPACE);
		assertEquals(1, exclusive.getSelectedIndex());
		assertEquals("p\nq [selected] [checked]\n", suite.texts());
		suite.close();
	}

	@Test
	public void textBoxEditsAndTickerScrolls() {
		SuiteRunner suite = start();
		TextBox box = new TextBox("Box", "ab", 5, TextField.ANY);
		Ticker ticker = new Ticker("News of the day");
		box.setTicker(ticker);
		gDisplay.setCurrent(box);
		int editWindow = suite.showing(() -> box);
		suite.key(OS.VK_END);
		// The box holds at most 5 characters: typed at the end after ab, cde fit and the f is
		// refused.
		suite.type("cdef");
		assertEquals("abcde", box.getString());
		assertEquals("News of the day\nabcde\n", suite.texts());
		// The first descendant of the shell is taken to be the ticker's window.
		int tickerWindow = com.ibm.ive.midp.win.Screen.descendants(suite.shell())[0];
		com.ibm.ive.midp.win.RECT before = new com.ibm.ive.midp.win.RECT(), after = new com.ibm.ive.midp.win.RECT();
		OS.GetWindowRect(tickerWindow, before);
		pause(400);
		OS.GetWindowRect(tickerWindow, after);
		// Over 400 ms the ticker window's left edge moves to a smaller x.
		assertTrue("the ticker moves left", after.left < before.left);
		BufferedImage shot = suite.snapshot();
		com.ibm.ive.midp.win.RECT edit = new com.ibm.ive.midp.win.RECT();
		OS.GetWindowRect(editWindow, edit);
		int dark = 0;
		// Counts pixels with a blue channel below 0x80 in a 40x16 block at the edit window's
		// top-left; the screenshot's coordinates are used as screen coordinates unchanged.
		for (int y = edit.top; y < edit.top + 16; y++) {
			for (int x = edit.left; x < edit.left + 40; x++) {
				if ((shot.getRGB(x - 0, y - 0) & 0xff) < 0x80) dark++;
			}
		}
		assertTrue("the text shows on the screen", dark > 10);
		suite.close();
	}
}
