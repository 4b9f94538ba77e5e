/*
 * Serves http on a loopback port with the JDK's HttpServer and starts a suite whose Fetch command
 * opens that URL, recording the response code or the simple name of the exception thrown. The test
 * answers the permission dialog by clicking the button with a given label, and checks that a
 * one-time allow lets one fetch through, while deny until exit refuses that fetch and the next one
 * without asking again.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.Screen;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * An untrusted suite that opens an http connection is asked for the permission, and the
 * user's answer applies.
 */
public class PermissionTest extends SuiteRunner {
	static final Vector gResults = new Vector();
	static String gUrl;
	static Form gForm;

	public static class Midlet extends MIDlet implements CommandListener {
		protected void startApp() {
			gForm = new Form("Net");
			gForm.addCommand(new Command("Fetch", Command.SCREEN, 1));
			gForm.setCommandListener(this);
			Display.getDisplay(this).setCurrent(gForm);
		}
		protected void pauseApp() {
		}
		protected void destroyApp(boolean unconditional) {
		}
		public void commandAction(Command c, Displayable d) {
			try {
				HttpConnection connection = (HttpConnection) Connector.open(gUrl);
				gResults.addElement(String.valueOf(connection.getResponseCode()));
				connection.close();
			} catch (Exception e) {
				// A refused permission and any other failure are both logged as the exception's
				// simple name.
				gResults.addElement(e.getClass().getSimpleName());
			}
		}
	}

	/** Chooses the button of the permission dialog that has this label. */
	static void answer(SuiteRunner suite, String label) {
		// Waits for the dialog first, so that the buttons are there to be found.
		SuiteRunner.waitFor("the permission dialog", () -> dialog() != 0);
		for (int button : Screen.descendants(dialog())) {
			if (label.equals(Screen.describe(button))) {
				suite.click(button, 5, 5);
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	static int dialog() {
		for (int hwnd : Screen.topLevelWindows()) {
			// The first top-level window whose class name ends with -DIALOG counts as the dialog;
			// 0 means that none is open.
			if (Screen.className(hwnd).endsWith("-DIALOG")) return hwnd;
		}
		return 0;
	}

	@Test
	public void asksTheUserAndAppliesTheAnswer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into gUrl.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of -1 sends status 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			gUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			gResults.clear();
			SuiteRunner suite = SuiteRunner.startSuite("MIDlet-Name: Permissions", "MIDlet-1: Net, , " + Midlet.class.getName());
			suite.showing(() -> gForm);
			suite.command("Fetch");
			SuiteRunner.waitFor("the dialog", () -> dialog() != 0);
			assertEquals("Allow until exit\nAllow this time\nDeny until exit\nDeny this time\nDeny\n".replace("\n", "|"),
					buttons().replace("\n", "|"));
			answer(suite, "Allow this time");
			SuiteRunner.waitFor("the fetch", () -> gResults.size() == 1);
			suite.command("Fetch");
			answer(suite, "Deny until exit");
			SuiteRunner.waitFor("the refusal", () -> gResults.size() == 2);
			suite.command("Fetch");
			// No answer is given here: deny until exit still holds, so the third fetch fails
			// without a dialog.
			SuiteRunner.waitFor("the second refusal", () -> gResults.size() == 3);
			assertEquals("[200, SecurityException, SecurityException]", gResults.toString());
			suite.close();
		} finally {
			// Stops the server even when an assertion has failed.
			server.stop(0);
		}
	}

	static String buttons() {
		StringBuilder text = new StringBuilder();
		for (int hwnd : Screen.descendants(dialog())) {
			if ("BUTTON".equals(Screen.className(hwnd))) text.append(Screen.describe(hwnd)).append('\n');
		}
		return text.toString();
	}
}
