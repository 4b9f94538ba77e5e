/*
 * Starts small MIDlet suites from generated descriptors through SuiteRunner and checks what the
 * shell shows and what the MIDlets record. Each MIDlet appends to the shared gEvents, and every
 * test clears it first, so the assertions compare the exact order of command callbacks and
 * destroyApp calls. The tests cover one MIDlet's first screen and menu bar, a MIDlet whose
 * startApp throws, and the picker shown when the descriptor names two MIDlets.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ive.midp.win.OS;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * Running a suite through AppManager: the first screen in the shell, commands in the menu bar,
 * the MIDlet picker, Exit.
 */
public class SuiteTest extends SuiteRunner {
	/**
	 * A Vector, whose methods are synchronized, because the MIDlets add to it on the suite's
	 * threads while the JUnit thread reads it.
	 */
	static final Vector gEvents = new Vector();

	public static class FormMidlet extends MIDlet implements CommandListener {
		public static Form gForm;
		protected void startApp() {
			gForm = new Form("First");
			gForm.addCommand(new Command("Save", Command.OK, 2));
			gForm.addCommand(new Command("Next", Command.SCREEN, 1));
			gForm.addCommand(new Command("Back", Command.BACK, 1));
			gForm.setCommandListener(this);
			Display.getDisplay(this).setCurrent(gForm);
		}
		protected void pauseApp() {
		}
		protected void destroyApp(boolean unconditional) {
			gEvents.addElement("destroyed " + getClass().getName());
		}
		public void commandAction(Command c, Displayable d) {
			gEvents.addElement(c.getLabel() + " on " + d.getTitle());
		}
	}

	public static class ListMidlet extends FormMidlet {
		protected void startApp() {
			Display.getDisplay(this).setCurrent(new List("Second", List.IMPLICIT, new String[] {"x"}, null));
		}
	}

	@Test
	public void showsTheFirstScreenWithItsCommandsAndEndsOnExit() {
		gEvents.clear();
		// Cleared so that showing waits for the Form of this run and not one left by an earlier
		// run.
		FormMidlet.gForm = null;
		// A MIDlet-n value is name, icon and class; the icon is left blank here.
		SuiteRunner suite = SuiteRunner.startSuite("MIDlet-Name: Commands", "MIDlet-1: Form, , " + FormMidlet.class.getName());
		suite.showing(() -> FormMidlet.gForm);
		assertEquals("First", suite.caption());
		// Each line is menu/label=id, the form SuiteRunner.command parses. Exit is not added by
		// the MIDlet, yet it is expected under Go with Back. Next is expected before Save, which
		// matches Next's lower priority value.
		assertEquals("Go/Exit=100\nGo/Back=101\nActions/Next=102\nActions/Save=103\n", suite.menus());
		suite.command("Save");
		assertEquals("[Save on First]", gEvents.toString());
		suite.command("Exit");
		// Exit has to end the suite's thread within join's ten seconds, and destroyApp has to run
		// after the earlier Save.
		suite.join();
		assertEquals("[Save on First, destroyed " + FormMidlet.class.getName() + "]", gEvents.toString());
	}

	public static class RefusingMidlet extends MIDlet {
		protected void startApp() throws javax.microedition.midlet.MIDletStateChangeException {
			Display.getDisplay(this).setCurrent(new Form("Refused"));
			// The exception comes after setCurrent, so the suite is expected to end and destroyApp
			// to run even though a screen was already set.
			throw new javax.microedition.midlet.MIDletStateChangeException("not now");
		}
		protected void pauseApp() {
		}
		protected void destroyApp(boolean unconditional) {
			gEvents.addElement("destroyed " + getClass().getName());
		}
	}

	@Test
	public void aMidletThatRefusesToStartIsDestroyed() {
		gEvents.clear();
		SuiteRunner suite = SuiteRunner.startSuite("MIDlet-Name: Refusing", "MIDlet-1: Refusing, , " + RefusingMidlet.class.getName());
		suite.join();
		assertEquals("[destroyed " + RefusingMidlet.class.getName() + "]", gEvents.toString());
	}

	@Test
	public void pickerStartsTheChosenMidletAndBringsItBack() {
		gEvents.clear();
		SuiteRunner suite = SuiteRunner.startSuite("MIDlet-Name: Picker", "MIDlet-1: Form, , " + FormMidlet.class.getName(),
				"MIDlet-2: List, , " + ListMidlet.class.getName());
		int picker = suite.shell();
		suite.settle();
		assertEquals("Form [selected]\nList\n", suite.texts());
		// The down arrow moves the picker's selection from Form to List before Start.
		suite.key(OS.VK_DOWN);
		suite.command("Start");
		suite.waitFor("the second MIDlet", () -> AppManager.getLastShell().fHandle != picker);
		assertEquals("Second", suite.caption());
		int second = suite.shell();
		// Choosing Start again in the picker, with List still selected, must bring back the
		// running MIDlet's shell rather than open another one.
		suite.command(picker, "Start");
		assertEquals(second, suite.shell());
		suite.close();
	}
}
