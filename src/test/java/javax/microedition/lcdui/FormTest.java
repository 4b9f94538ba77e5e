/*
 * Starts a MIDlet whose form holds one item of each kind and drives it with simulated keys, typing
 * and menu commands, checking the items' values and the order in which the item-state and
 * item-command listeners fire. startApp publishes the form, the items and the Display in static
 * fields, and the tests wait for gForm through showing before touching any of them. The second
 * test builds its own form with a hyperlink and a date-time field on that same Display.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ive.midp.win.OS;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * A form with each kind of item, traversed with the arrow keys and edited by the user.
 */
public class FormTest extends SuiteRunner {
	/**
	 * Labels of the items passed to itemStateChanged, one entry per call, in call order.
	 */
	static final Vector gChanges = new Vector();
	/**
	 * Command label and item label for each itemCommandListener call.
	 */
	static final Vector gCommands = new Vector();
	static Form gForm;
	static StringItem gText;
	static TextField gNumber;
	static ChoiceGroup gExclusive, gMultiple, gPopup;
	static Gauge gSlider;
	static DateField gDate;
	static Display gDisplay;

	public static class Midlet extends MIDlet implements ItemStateListener, ItemCommandListener {
		protected void startApp() {
			Form form = new Form("Items");
			gText = new StringItem("Note", "A longer text that the form wraps over lines");
			gText.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			gText.addCommand(new Command("Open", Command.ITEM, 1));
			gText.setItemCommandListener(this);
			form.append(gText);
			form.append(new ImageItem("Picture", Image.createImage(10, 10), Item.LAYOUT_DEFAULT, "alt"));
			form.append(new Spacer(20, 5));
			gNumber = new TextField("Number", "", 4, TextField.NUMERIC);
			form.append(gNumber);
			// GMT on both the field and the calendar keeps the shown date at 14/03/2005 whatever
			// the host's time zone is.
			gDate = new DateField("Day", DateField.DATE, TimeZone.getTimeZone("GMT"));
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			c.set(2005, Calendar.MARCH, 14, 0, 0, 0);
			gDate.setDate(c.getTime());
			form.append(gDate);
			gSlider = new Gauge("Level", true, 10, 3);
			form.append(gSlider);
			form.append(new Gauge("Progress", false, 10, 7));
			gExclusive = new ChoiceGroup("One", Choice.EXCLUSIVE, new String[] {"red", "green"}, null);
			form.append(gExclusive);
			gMultiple = new ChoiceGroup("Many", Choice.MULTIPLE, new String[] {"salt", "pepper"}, null);
			form.append(gMultiple);
			gPopup = new ChoiceGroup("Pop", Choice.POPUP, new String[] {"first", "second"}, null);
			form.append(gPopup);
			form.setItemStateListener(this);
			gForm = form;
			gDisplay = Display.getDisplay(this);
			gDisplay.setCurrent(form);
		}
		protected void pauseApp() {
		}
		protected void destroyApp(boolean unconditional) {
		}
		public void itemStateChanged(Item item) {
			gChanges.addElement(item.getLabel());
		}
		public void commandAction(Command c, Item item) {
			gCommands.addElement(c.getLabel() + " " + item.getLabel());
		}
	}

	/** Presses the down arrow until the item has the focus. */
	static void downTo(SuiteRunner suite, Item item) {
		// Gives up after ten presses so that focus which never arrives fails the assertion instead
		// of looping forever.
		for (int i = 0; i < 10 && ((FormPeer) gForm.fPeer).getSelectedItem() != item; i++) suite.key(OS.VK_DOWN);
		assertEquals(item, ((FormPeer) gForm.fPeer).getSelectedItem());
	}

	@Test
	public void showsItsItemsAndTellsOfUserChanges() {
		gForm = null;
		SuiteRunner suite = SuiteRunner.startSuite("MIDlet-Name: Form", "MIDlet-1: Form, , " + Midlet.class.getName());
		suite.showing(() -> gForm);
		String texts = suite.texts();
		for (String line : new String[] {"Note", "A longer text that", "the form wraps", "Picture", "Number", "Day", "14/03/2005",
				"Level", "Progress", "One", "Many", "Pop"}) {
			// Each expected text must be a whole line of the window texts; the leading newline
			// lets the first line match as well. The two partial lines show that the long text
			// wraps.
			assertTrue(line + " in " + texts, ("\n" + texts).contains("\n" + line + "\n"));
		}
		// The first item with a command takes the focus: its commands are in the Item menu.
		assertTrue(suite.menus(), suite.menus().contains("Item/Open="));
		suite.command("Open");
		assertEquals("[Open Note]", gCommands.toString());
		downTo(suite, gNumber);
		// The field is numeric and holds at most four characters: the x is refused and the 5 no
		// longer fits, leaving 1234.
		suite.type("1x2345");
		assertEquals("1234", gNumber.getString());
		downTo(suite, gDate);
		// The key with code 0x6B moves the date on by one day, from the 14th to the 15th.
		suite.key(0x6B);
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		day.setTime(gDate.getDate());
		assertEquals(15, day.get(Calendar.DAY_OF_MONTH));
		downTo(suite, gSlider);
		suite.key(OS.VK_RIGHT);
		assertEquals(4, gSlider.getValue());
		downTo(suite, gExclusive);
		// Down moves within the group to green, and space selects it.
		suite.key(OS.VK_DOWN);
		suite.key(OS.VK_SPACE);
		assertEquals(1, gExclusive.getSelectedIndex());
		downTo(suite, gMultiple);
		suite.key(OS.VK_SPACE);
		assertTrue(gMultiple.isSelected(0));
		downTo(suite, gPopup);
		// Space opens the popup, down moves to the second entry, and space picks it.
		suite.key(OS.VK_SPACE);
		suite.key(OS.VK_DOWN);
		suite.key(OS.VK_SPACE);
		assertEquals(1, gPopup.getSelectedIndex());
		// Number appears four times, one for each accepted digit; the refused x and the extra 5
		// add none. Running Open changes no item state, so Note is absent.
		assertEquals("[Number, Number, Number, Number, Day, Level, One, Many, Pop]", gChanges.toString());
		suite.close();
	}

	@Test
	public void selectingALinkRunsItsDefaultCommandAndDateAndTimeEditsAdd() {
		gForm = null;
		Vector commands = new Vector();
		SuiteRunner suite = SuiteRunner.startSuite("MIDlet-Name: Form", "MIDlet-1: Form, , " + Midlet.class.getName());
		suite.showing(() -> gForm);
		Form form = new Form("Link");
		StringItem link = new StringItem("Link", "go there", Item.HYPERLINK);
		link.setDefaultCommand(new Command("Go", Command.ITEM, 1));
		link.setItemCommandListener((c, item) -> commands.addElement(c.getLabel()));
		DateField when = new DateField("When", DateField.DATE_TIME, TimeZone.getTimeZone("GMT"));
		when.setDate(new Date(0));
		form.append(link);
		form.append(when);
		gDisplay.setCurrent(form);
		suite.showing(() -> form);
		suite.key(OS.VK_RETURN);
		assertEquals("[Go]", commands.toString());
		// The window handles are taken once, after the form shows, and both loops below reuse that
		// list.
		int[] pieces = com.ibm.ive.midp.win.Screen.descendants(suite.shell());
		for (int hwnd : pieces) {
			// Clicking the link's own window runs its default command a second time, as the return
			// key did.
			if (com.ibm.ive.midp.win.Screen.describe(hwnd).equals("go there")) suite.click(hwnd, 2, 2);
		}
		assertEquals("[Go, Go]", commands.toString());
		for (int hwnd : pieces) {
			// Each date-time picker window gets a click and the 0x6B key; the expected value,
			// 24*3600000 + 60000 ms, is one day and one minute after the epoch the field started
			// at.
			if ("SysDateTimePick32".equals(com.ibm.ive.midp.win.Screen.className(hwnd))) {
				suite.click(hwnd, 2, 2);
				suite.key(0x6B);
			}
		}
		assertEquals(24 * 3600000L + 60000L, when.getDate().getTime());
		suite.close();
	}
}
