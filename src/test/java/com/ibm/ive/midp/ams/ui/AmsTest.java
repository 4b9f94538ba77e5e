/*
 * Drives the application manager as a user would, through SuiteRunner: starting ams.jad, waiting
 * for screens by title, giving commands, typing keys and reading the texts shown. Suites come from
 * a local SuiteServer; serve() builds the Demo suite around ReportMidlet, whose report file tells
 * the test the launched suite's display width and whether its network request was allowed.
 */
package com.ibm.ive.midp.ams.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ive.midp.ams.MidletCatalog;
import com.ibm.ive.midp.ams.SuiteServer;
import com.ibm.ive.midp.win.OS;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.SuiteRunner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application manager, started from its descriptor as the README says: its list, installing
 * from a URL with its questions and errors, details, options, permissions, launching, deleting.
 */
public class AmsTest extends SuiteRunner {
	/**
	 * Carries no MIDlet-Version: serve() appends one to both the manifest and the descriptor, so
	 * an update can serve 1.1 over 1.0.
	 */
	static final String MANIFEST = "MIDlet-Name: Demo\nMIDlet-Vendor: Tests\nMIDlet-1: Demo, , " + ReportMidlet.class.getName()
			+ "\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\nMIDlet-Description: A suite for tests"
			+ "\nMIDlet-Info-URL: http://127.0.0.1/info";
	static SuiteServer gServer;
	static File gStore;

	@BeforeClass
	public static void startServer() throws Exception {
		gStore = Files.createTempDirectory("store").toFile();
		// The store is given as the README says, by midlet.store: the launched suites share it.
		System.setProperty("midlet.store", gStore.getPath());
		// Launching a suite runs the program at stubs/bin/midp-vm with target/classes as class
		// path; one test swaps in a missing path to see the launch fail.
		System.setProperty("com.ibm.midp.vm.executable", new File("stubs/bin/midp-vm").getAbsolutePath());
		System.setProperty("com.ibm.midp.vm.classpath", new File("target/classes").getAbsolutePath());
		com.ibm.ive.midp.DeviceOptions.loadDeviceFromCommandLineArgs(new String[0], 0);
		gServer = new SuiteServer();
	}

	/** Each test starts with no suite installed. */
	@org.junit.Before
	public void uninstallAll() throws Exception {
		// Always removes the first entry, so the loop ends however the list shifts after each
		// removal.
		while (MidletCatalog.getDefault().getMidletCount() > 0) {
			MidletCatalog.getDefault().uninstallMidlet(MidletCatalog.getDefault().getMidlet(0));
		}
	}

	@AfterClass
	public static void stopServer() {
		gServer.stop();
	}

	/** Serves the Demo suite of this version as /demo.jad and /demo.jar; returns the descriptor. */
	static byte[] serve(String version, String extra) throws Exception {
		byte[] jar = SuiteServer.jar(MANIFEST + "\nMIDlet-Version: " + version, ReportMidlet.class);
		gServer.serve("/demo.jar", jar);
		// MIDlet-Jar-Size is taken from the built JAR, so the descriptor always matches it.
		byte[] jad = (MANIFEST + "\nMIDlet-Version: " + version + "\nMIDlet-Jar-URL: demo.jar\nMIDlet-Jar-Size: " + jar.length
				+ "\n" + extra).getBytes("UTF-8");
		gServer.serve("/demo.jad", jad);
		return jad;
	}

	static SuiteRunner startAms() {
		SuiteRunner ams = SuiteRunner.startJad("ams.jad");
		ams.waitForScreen("MIDlet suites");
		return ams;
	}

	/** Installs from the URL through the install page, answering the question about an unsigned suite. */
	static void install(SuiteRunner ams, String url, String answer) {
		ams.command("Install");
		ams.waitForScreen("Install");
		ams.type(url);
		ams.command("Install");
		// A null answer skips the question, for installs that fail or ask to log in first.
		if (answer != null) {
			ams.waitForScreen("Question");
			ams.command(answer);
		}
	}

	@Test
	public void installsFromAUrlAfterTheQuestions() throws Exception {
		serve("1.0", "");
		SuiteRunner ams = startAms();
		assertEquals("No suites are installed. Choose Install and enter the URL of a JAD or JAR file.\n\n", ams.texts());
		// Answering No to the unsigned-suite question goes back to the Install page with nothing
		// installed.
		install(ams, gServer.url("/demo.jad"), "No");
		ams.waitForScreen("Install");
		assertEquals(0, MidletCatalog.getDefault().getMidletCount());
		ams.command("Cancel");
		ams.waitForScreen("MIDlet suites");
		// A URL the server doesn't have leads to the Installation failed page, whose Done returns
		// to Install.
		install(ams, gServer.url("/missing.jad"), null);
		ams.waitForScreen("Installation failed");
		ams.command("Done");
		ams.waitForScreen("Install");
		ams.command("Cancel");
		ams.waitForScreen("MIDlet suites");
		gServer.fCredentials = "user:secret";
		try {
			install(ams, gServer.url("/demo.jad"), null);
			// The descriptor and the JAR are each fetched with the name and password.
			for (int download = 0; download < 2; download++) {
				ams.waitForScreen("Log in");
				ams.type("user");
				ams.key(OS.VK_DOWN);
				ams.type("secret");
				ams.command("Log in");
			}
			ams.waitForScreen("Question");
			ams.command("Yes");
		} finally {
			gServer.fCredentials = null;
		}
		ams.waitForScreen("MIDlet suites");
		assertEquals("Demo - 1.0 [selected]\n", ams.texts());
		ams.close();
	}

	/** Installs the served Demo suite as the automatic runs do, without asking. */
	static void installDirectly() {
		SuiteServer.install(gServer.url("/demo.jad"));
	}

	static String waitForReport(File report) throws Exception {
		SuiteRunner.waitFor("the launched suite's report", () -> report.length() > 0);
		return new String(Files.readAllBytes(report.toPath()), "UTF-8");
	}

	static String catalog() throws Exception {
		return new String(Files.readAllBytes(new File(gStore, "Midlets/midlet.catalog").toPath()), "UTF-8");
	}

	@Test
	public void showsDetailsSavesOptionsAndLaunches() throws Exception {
		File report = File.createTempFile("report", ".txt");
		// Only a unique name is needed: the file is removed so that waitForReport's length check
		// sees only what the launched suite writes.
		report.delete();
		serve("1.0", "Report-File: " + report.getPath());
		installDirectly();
		SuiteRunner ams = startAms();
		assertEquals("Demo - 1.0 [selected]\n", ams.texts());
		ams.command("Details");
		ams.waitForScreen("Details");
		String details = ams.texts();
		// Each value must be a whole line of the page's texts, which the leading newline makes
		// true for the first line too.
		for (String line : new String[] {"Demo", "A suite for tests", "1.0", "http://127.0.0.1/info", "Tests", "untrusted"}) {
			assertTrue(line + " in " + details, ("\n" + details).contains("\n" + line + "\n"));
		}
		ams.command("Options");
		ams.waitForScreen("Options");
		javax.microedition.lcdui.Form options = (javax.microedition.lcdui.Form) ams.current();
		// Item 1 of the Options form is the screen width field; End then three backspaces remove
		// characters before 300 is typed.
		ams.downTo(options.get(1));
		ams.key(OS.VK_END);
		for (int i = 0; i < 3; i++) ams.type("\b");
		ams.type("300");
		ams.command("Save");
		ams.waitForScreen("Details");
		assertTrue(catalog(), catalog().contains(".screenWidth: 300"));
		ams.command("Back");
		ams.waitForScreen("MIDlet suites");
		ams.command("Launch");
		// With the saved screen width of 300 the launched suite's form is 294 wide, against 190 in
		// the tests without the option.
		assertEquals("width 294", waitForReport(report));
		String executable = System.getProperty("com.ibm.midp.vm.executable");
		// A missing VM program makes Launch show Launch failed; the property is put back in
		// finally because later tests launch suites.
		System.setProperty("com.ibm.midp.vm.executable", "/no/such/vm");
		try {
			ams.command("Launch");
			ams.waitForScreen("Launch failed");
		} finally {
			System.setProperty("com.ibm.midp.vm.executable", executable);
		}
		ams.close();
	}

	/** The question about HTTP connections on the Permissions page shown. */
	static javax.microedition.lcdui.ChoiceGroup httpQuestion(SuiteRunner ams) {
		javax.microedition.lcdui.Form page = (javax.microedition.lcdui.Form) ams.current();
		for (int i = 0; i < page.size(); i++) {
			if ("HTTP connections of Demo".equals(page.get(i).getLabel())) return (javax.microedition.lcdui.ChoiceGroup) page.get(i);
		}
		return null;
	}

	@Test
	public void permissionsUpdateAndDelete() throws Exception {
		File report = File.createTempFile("report", ".txt");
		report.delete();
		serve("1.0", "Report-File: " + report.getPath() + "\nReport-Url: " + gServer.url("/demo.jad"));
		installDirectly();
		SuiteRunner ams = startAms();
		ams.command("Details");
		ams.waitForScreen("Details");
		ams.command("Permissions");
		ams.waitForScreen("Permissions");
		javax.microedition.lcdui.ChoiceGroup http = httpQuestion(ams);
		// The question offers three answers with Never first; Space on the focused group selects
		// it.
		assertEquals("Never", http.getString(0));
		assertEquals(3, http.size());
		ams.downTo(http);
		ams.key(OS.VK_SPACE);
		assertEquals(0, http.getSelectedIndex());
		ams.command("Save");
		ams.waitForScreen("Details");
		ams.command("Permissions");
		ams.waitForScreen("Permissions");
		assertEquals("the saved choice is shown", 0, httpQuestion(ams).getSelectedIndex());
		ams.command("Cancel");
		ams.waitForScreen("Details");
		ams.command("Back");
		ams.waitForScreen("MIDlet suites");
		ams.command("Launch");
		// With Never saved, opening the Report-Url inside the launched suite throws
		// SecurityException, whose simple name ReportMidlet appends to its report.
		assertEquals("width 190 SecurityException", waitForReport(report));
		// Version 1.1 is served without a Report-Url; Update fetches it after a Yes to the
		// question.
		serve("1.1", "Report-File: " + report.getPath());
		ams.command("Details");
		ams.waitForScreen("Details");
		ams.command("Update");
		ams.waitForScreen("Question");
		ams.command("Yes");
		ams.waitForScreen("Details");
		ams.command("Back");
		ams.waitForScreen("MIDlet suites");
		assertEquals("Demo - 1.1 [selected]\n", ams.texts());
		String jar = MidletCatalog.getDefault().getMidlet(0).getJarFile();
		// Delete removes the suite and its JAR at once, with no question, and the list shows the
		// empty-store text.
		ams.command("Delete");
		assertEquals(0, MidletCatalog.getDefault().getMidletCount());
		assertTrue(!new File(jar).exists());
		assertTrue(ams.texts(), ams.texts().contains("No suites are installed."));
		ams.close();
	}

	@Test
	public void automaticRunInstallsRunsAndRemovesTheServedSuite() throws Exception {
		File report = File.createTempFile("report", ".txt");
		report.delete();
		// The descriptor bytes are served once as /auto.jad, whose relative demo.jar still names
		// /demo.jar; a second fetch of /auto.jad would get 404.
		gServer.serveOnce("/auto.jad", serve("1.0", "Report-File: " + report.getPath()));
		// With this property set, starting the manager installs from the URL, runs the suite and
		// removes it again, then ends, which join() waits for.
		System.setProperty("com.ibm.ive.midp.ams.autotest", gServer.url("/auto.jad"));
		try {
			SuiteRunner ams = SuiteRunner.startJad("ams.jad");
			assertEquals("width 190", waitForReport(report));
			ams.join();
		} finally {
			System.clearProperty("com.ibm.ive.midp.ams.autotest");
		}
		assertEquals(0, MidletCatalog.getDefault().getMidletCount());
	}

	/**
	 * Shows a form titled Requester, then asks the platform on another thread to handle the
	 * descriptor URL; any exception is printed.
	 */
	public static class Requester extends javax.microedition.midlet.MIDlet {
		protected void startApp() {
			javax.microedition.lcdui.Display.getDisplay(this).setCurrent(new javax.microedition.lcdui.Form("Requester"));
			new Thread() {
				public void run() {
					try {
						platformRequest(gServer.url("/demo.jad"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		protected void pauseApp() {
		}
		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void platformRequestOfADescriptorInstallsTheSuite() throws Exception {
		serve("1.0", "");
		SuiteRunner suite = SuiteRunner.startSuite("MIDlet-Name: Requester", "MIDlet-1: Requester, , " + Requester.class.getName());
		// The install's question appears inside the requesting suite; after Yes its own form
		// returns and the catalog, empty before, holds Demo first.
		suite.waitForScreen("Question");
		suite.command("Yes");
		suite.waitForScreen("Requester");
		assertEquals("Demo", MidletCatalog.getDefault().getMidlet(0).getName());
		suite.close();
	}
}
