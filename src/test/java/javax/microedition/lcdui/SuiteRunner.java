package javax.microedition.lcdui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ive.midp.DeviceOptions;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.Screen;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Runs a MIDlet suite in this JVM as AppManager.main does (without its System.exit), on the Win32
 * stand-in, and drives and reads its screen.
 */
public class SuiteRunner {
	private static SuiteRunner gCurrent;
	private Thread fMain;

	/** Ends the suite a test left running, so that the next one starts afresh. */
	@org.junit.After
	public void stopSuite() {
		if (gCurrent != null && gCurrent.fMain.isAlive()) {
			gCurrent.close();
		}
		gCurrent = null;
	}

	/** Writes a descriptor of the suite's properties ("key: value" lines) and starts it. */
	public static SuiteRunner startSuite(String... properties) {
		return startJad(writeJad(properties));
	}

	/** A descriptor of a test suite with these properties, in a temporary file. */
	public static String writeJad(String... properties) {
		try {
			File jad = File.createTempFile("suite", ".jad");
			jad.deleteOnExit();
			try (FileOutputStream out = new FileOutputStream(jad)) {
				out.write(("MIDlet-Vendor: Tests\nMIDlet-Version: 1.0\n" + String.join("\n", properties) + "\n").getBytes("UTF-8"));
			}
			return jad.getPath();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static SuiteRunner startJad(final String jad, final String... options) {
		final SuiteRunner runner = new SuiteRunner();
		AppManager.gAppManager = new AppManager(jad);
		DeviceOptions.loadDeviceFromCommandLineArgs(options, 0);
		runner.fMain = new Thread() {
			public void run() {
				AppManager.gAppManager.open();
			}
		};
		runner.fMain.start();
		gCurrent = runner;
		return runner;
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	/** The shell of the suite's last shown MIDlet, once it shows. */
	public int shell() {
		waitFor("a shell", () -> AppManager.getLastShell() != null && AppManager.getLastShell().fHandle != 0);
		return AppManager.getLastShell().fHandle;
	}

	/** The peer window of the displayable, once the shell shows it. */
	public int showing(final java.util.function.Supplier<Displayable> screen) {
		waitFor("the screen", () -> screen.get() != null && screen.get().fPeer != null
				&& AppManager.getLastShell() != null && AppManager.getLastShell().fDisplayable == screen.get());
		settle();
		DisplayablePeer peer = screen.get().fPeer;
		return peer instanceof TextBoxPeer ? ((TextBoxPeer) peer).fPeer.fHandle : peer.fHandle;
	}

	/**
	 * Lets the posted messages and the serial events run, until both threads are idle (a serial
	 * event may block on the user: then it is left waiting).
	 */
	public void settle() {
		for (int round = 0; round < 2; round++) {
			final boolean[] done = new boolean[1];
			pause(50);
			AppManager.postSerialRunnable(() -> done[0] = true);
			for (int i = 0; i < 100 && !done[0] && fMain.isAlive(); i++) pause(20);
			ShellPeer shell = AppManager.getLastShell();
			for (int i = 0; i < 100 && shell != null && shell.fHandle != 0 && !Screen.idle(shell.fHandle); i++) pause(20);
		}
	}

	static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public String caption() {
		return Screen.describe(shell());
	}

	/** The displayable the shell shows. */
	public Displayable current() {
		return AppManager.getLastShell().fDisplayable;
	}

	/** The item of the form that has the focus. */
	public Item focusedItem() {
		return ((FormPeer) current().fPeer).getSelectedItem();
	}

	/** Presses the down arrow until the item has the focus. */
	public void downTo(Item item) {
		for (int i = 0; i < 20 && focusedItem() != item; i++) key(OS.VK_DOWN);
		org.junit.Assert.assertEquals(item.getLabel(), focusedItem() == null ? null : focusedItem().getLabel());
	}

	/** Waits until the shell shows a screen with this title. */
	public void waitForScreen(final String title) {
		BooleanSupplier shown = () -> AppManager.getLastShell() != null && current() != null && title.equals(current().getTitle())
				&& current().fPeer != null;
		for (int i = 0; i < 500 && !shown.getAsBoolean(); i++) pause(20);
		if (!shown.getAsBoolean()) fail("not showing " + title + " but " + (current() == null ? null : current().getTitle() + ": " + texts()));
		settle();
	}

	public String menus() {
		return Screen.menus(shell());
	}

	/** Chooses the menu command with this label, as a click in the menu bar does. */
	public void command(String label) {
		command(shell(), label);
	}

	public void command(int shell, String label) {
		String menus = Screen.menus(shell);
		for (String line : menus.split("\n")) {
			if (line.substring(line.lastIndexOf('/') + 1, line.lastIndexOf('=')).equals(label)) {
				OS.PostMessageW(shell, OS.WM_COMMAND, Integer.parseInt(line.substring(line.lastIndexOf('=') + 1)), 0);
				settle();
				return;
			}
		}
		fail("no command " + label + " in " + menus);
	}

	/** Presses and releases a key in the focused window, as the keyboard does. */
	public void key(int vk) {
		int target = OS.GetFocus() != 0 ? OS.GetFocus() : shell();
		OS.PostMessageW(target, OS.WM_KEYDOWN, vk, 1);
		settle();
		OS.PostMessageW(target, OS.WM_KEYUP, vk, 0xC0000001);
		settle();
	}

	/** Types the characters into the focused window. */
	public void type(String text) {
		for (char c : text.toCharArray()) OS.PostMessageW(OS.GetFocus(), OS.WM_CHAR, c, 1);
		settle();
	}

	public void click(int hwnd, int x, int y) {
		OS.PostMessageW(hwnd, OS.WM_LBUTTONDOWN, OS.MK_LBUTTON, x | y << 16);
		OS.PostMessageW(hwnd, OS.WM_LBUTTONUP, 0, x | y << 16);
		settle();
	}

	/** The texts of the shell's visible windows, one a line, depth first. */
	public String texts() {
		StringBuilder text = new StringBuilder();
		for (int hwnd : Screen.descendants(shell())) text.append(Screen.describe(hwnd)).append('\n');
		return text.toString();
	}

	public BufferedImage snapshot() {
		return Screen.compose(shell());
	}

	/** The colour (0xRRGGBB) at x, y of the window (borderless, like a canvas) on the screen. */
	public int rgb(int hwnd, int x, int y) {
		com.ibm.ive.midp.win.RECT window = new com.ibm.ive.midp.win.RECT(), shell = new com.ibm.ive.midp.win.RECT();
		OS.GetWindowRect(hwnd, window);
		OS.GetWindowRect(shell(), shell);
		return snapshot().getRGB(window.left - shell.left + x, window.top - shell.top + y) & 0xffffff;
	}

	/** Waits for the suite to end. */
	public void join() {
		try {
			fMain.join(10000);
		} catch (InterruptedException e) {
		}
		assertTrue("the suite ended", !fMain.isAlive());
	}

	/** Closes the shells, as their close boxes do, and waits for the suite to end. */
	public void close() {
		java.util.Hashtable shells = AppManager.gAppManager.fShellLookup;
		if (fMain.isAlive() && shells != null) {
			for (Object shell : shells.values().toArray()) OS.PostMessageW(((ShellPeer) shell).fHandle, OS.WM_CLOSE, 0, 0);
		}
		join();
	}
}
