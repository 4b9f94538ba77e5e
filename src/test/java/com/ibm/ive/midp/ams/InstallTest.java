/*
 * Installs, removes and checks the signatures of generated suites through InstallProcess and
 * MidletCatalog, against a local SuiteServer whose /notify paths record the status reports the
 * installer posts. All tests share one server, one JAR and one temporary store, so suites
 * installed by one test stay in the catalog for the next. The catalog file is read back as text to
 * see what was written.
 */
package com.ibm.ive.midp.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ive.midp.DeviceOptions;
import com.ibm.oti.midlet.help.MidletLoader;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Installing suites from a server, as the automatic test runs do (InstallProcess with
 * DummyStatus), removing them, and checking their signatures.
 */
public class InstallTest {
	/**
	 * Used both as the JAR's manifest and as the head of every descriptor jad() builds, so name,
	 * vendor and version always match between the two.
	 */
	static final String MANIFEST = "MIDlet-Name: Demo\nMIDlet-Vendor: Tests\nMIDlet-Version: 1.0\nMIDlet-1: Demo, , demo.Demo\n"
			+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1";
	static SuiteServer gServer;
	static File gStore;
	static byte[] gJar;

	@BeforeClass
	public static void start() throws Exception {
		// The store is set through midlet.store first, so the default catalog the tests use lives
		// in this temporary folder, which catalog() reads.
		gStore = Files.createTempDirectory("store").toFile();
		System.setProperty("midlet.store", gStore.getPath());
		SuiteServer.useTestKeyStore();
		DeviceOptions.loadDeviceFromCommandLineArgs(new String[0], 0);
		gServer = new SuiteServer();
		gJar = SuiteServer.jar(MANIFEST);
		gServer.serve("/demo.jar", gJar);
	}

	@AfterClass
	public static void stop() {
		gServer.stop();
	}

	/**
	 * The JAR size is a parameter so a test can declare a wrong one, and extra appends lines such
	 * as the signature; the notify URLs lead to the server's /notify handler, which adds each
	 * posted body to fReports.
	 */
	static String jad(int jarSize, String extra) {
		return MANIFEST + "\nMIDlet-Jar-URL: demo.jar\nMIDlet-Jar-Size: " + jarSize + "\nMIDlet-Install-Notify: "
				+ gServer.url("/notify/install") + "\nMIDlet-Delete-Notify: " + gServer.url("/notify/delete") + "\n" + extra;
	}

	/**
	 * Runs the install on the calling thread; on failure the returned status has no installed
	 * entry and holds the failure reason.
	 */
	static DummyStatus install(String url) {
		DummyStatus status = new DummyStatus();
		new InstallProcess(url, 24, status, MidletCatalog.getDefault()).run();
		return status;
	}

	static String catalog() throws Exception {
		return new String(Files.readAllBytes(new File(gStore, "Midlets/midlet.catalog").toPath()), "UTF-8");
	}

	@Test
	public void installsFromADescriptorAndReportsTheOutcome() throws Exception {
		gServer.fReports.clear();
		gServer.serve("/demo.jad", jad(gJar.length, "").getBytes("UTF-8"));
		DummyStatus status = install(gServer.url("/demo.jad"));
		MidletEntry entry = status.getInstallMidlet();
		assertNotNull(String.valueOf(status.getFailureReason()), entry);
		assertTrue(new File(entry.getJarFile()).isFile());
		assertTrue(new File(entry.getJadFile()).isFile());
		assertTrue(catalog(), catalog().contains(entry.midletID + ".MidletEntry.name: Demo"));
		assertEquals("untrusted", entry.getSecurityDomain());
		assertEquals("[900 Success]", gServer.fReports.toString());
		// The descriptor claims one byte more than the JAR has, so the install is refused with
		// status 16 and a report starting with 904.
		gServer.serve("/wrong.jad", jad(gJar.length + 1, "").getBytes("UTF-8"));
		status = install(gServer.url("/wrong.jad"));
		assertNull(status.getInstallMidlet());
		assertEquals(16, status.getFailureReason().getStatus());
		assertTrue(gServer.fReports.toString(), gServer.fReports.elementAt(1).startsWith("904 "));
		status = install(gServer.url("/demo.jar"));
		assertNotNull(String.valueOf(status.getFailureReason()), status.getInstallMidlet());
		assertNull(status.getInstallMidlet().getJadFile());
	}

	/** Gives the tests' name and password when asked. */
	static class LoginStatus extends DummyStatus {
		public String[] promptForUserAndPassword(String realm) {
			return new String[] {"user", "secret"};
		}
	}

	/**
	 * First the server asks for Basic authorization with a bare "Basic" challenge that names no
	 * realm; then it acts as an HTTP proxy for the host suites.test and asks for proxy
	 * authorization, and LoginStatus answers both.
	 */
	@Test
	public void answersAChallengeWithoutParametersAndAProxyChallenge() throws Exception {
		gServer.serve("/demo.jad", jad(gJar.length, "").getBytes("UTF-8"));
		gServer.fCredentials = "user:secret";
		gServer.fChallenge = "Basic";
		DummyStatus status = new LoginStatus();
		try {
			new InstallProcess(gServer.url("/demo.jad"), 24, status, MidletCatalog.getDefault()).run();
			assertNotNull(String.valueOf(status.getFailureReason()), status.getInstallMidlet());
			gServer.fCredentials = null;
			gServer.fProxyCredentials = "user:secret";
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", gServer.url("").substring(gServer.url("").lastIndexOf(':') + 1));
			System.setProperty("http.nonProxyHosts", "");
			status = new LoginStatus();
			new InstallProcess("http://suites.test/demo.jad", 24, status, MidletCatalog.getDefault()).run();
			assertNotNull(String.valueOf(status.getFailureReason()), status.getInstallMidlet());
		} finally {
			gServer.fCredentials = gServer.fProxyCredentials = null;
			gServer.fChallenge = "Basic realm=\"suites\"";
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
	}

	/**
	 * A second MidletCatalog on the same Midlets folder installs a suite while the default catalog
	 * is open; closing the default must write the file without losing that entry, and the default
	 * must then list it last.
	 */
	@Test
	public void aWriteKeepsWhatAnotherVmInstalled() throws Exception {
		gServer.serve("/demo.jad", jad(gJar.length, "").getBytes("UTF-8"));
		MidletCatalog manager = MidletCatalog.getDefault();
		DummyStatus status = new DummyStatus();
		new InstallProcess(gServer.url("/demo.jad"), 24, status, new MidletCatalog(new File(gStore, "Midlets").getPath())).run();
		String id = status.getInstallMidlet().midletID;
		manager.close();
		assertTrue(catalog(), catalog().contains(id + ".MidletEntry.name: Demo"));
		assertEquals(id, manager.getMidlet(manager.getMidletCount() - 1).midletID);
	}

	@Test
	public void removesASuiteWithItsFilesAndRecordStores() throws Exception {
		gServer.serve("/demo.jad", jad(gJar.length, "").getBytes("UTF-8"));
		MidletEntry entry = install(gServer.url("/demo.jad")).getInstallMidlet();
		// The suite's record stores live in the folder MidletLoader derives from its name and
		// vendor; a file made there must go when the suite is uninstalled.
		File stores = MidletLoader.getSuiteDirectory(MidletLoader.getMidletSuiteId("Demo", "Tests"));
		stores.mkdirs();
		File scores = new File(stores, "scores.rms");
		scores.createNewFile();
		gServer.fReports.clear();
		MidletCatalog.getDefault().uninstallMidlet(entry);
		assertFalse(new File(entry.getJarFile()).exists());
		assertFalse(new File(entry.getJadFile()).exists());
		assertFalse(scores.exists());
		assertFalse(catalog().contains(entry.midletID + "."));
		assertTrue(gServer.fReports.toString(), gServer.fReports.elementAt(0).startsWith("912 "));
	}

	/**
	 * Each signed suite gets the domain of its root in the test key store, the chained one its
	 * root's domain, manufacturer. The security officer is then run on local files: quiet on a
	 * good pair, SecurityException for a changed JAR or an unsigned descriptor,
	 * CertificateException for a root outside the key store.
	 */
	@Test
	public void signedSuitesAreVerifiedAndGetTheirDomain() throws Exception {
		String signature = SuiteServer.signature(gJar, "signer");
		gServer.serve("/signed.jad", jad(gJar.length, signature).getBytes("UTF-8"));
		MidletEntry entry = install(gServer.url("/signed.jad")).getInstallMidlet();
		assertNotNull(entry);
		assertEquals("trusted", entry.getSecurityDomain());
		gServer.serve("/chained.jad", jad(gJar.length, SuiteServer.signature(gJar, "chained")).getBytes("UTF-8"));
		assertEquals("the domain of the chain's root", "manufacturer", install(gServer.url("/chained.jad")).getInstallMidlet().getSecurityDomain());
		File dir = Files.createTempDirectory("signed").toFile();
		File jad = new File(dir, "signed.jad"), jar = new File(dir, "signed.jar"), bad = new File(dir, "bad.jar"),
				unsigned = new File(dir, "unsigned.jad"), stranger = new File(dir, "stranger.jad");
		Files.write(jad.toPath(), jad(gJar.length, signature).getBytes("UTF-8"));
		Files.write(unsigned.toPath(), jad(gJar.length, "").getBytes("UTF-8"));
		Files.write(stranger.toPath(), jad(gJar.length, SuiteServer.signature(gJar, "stranger")).getBytes("UTF-8"));
		Files.write(jar.toPath(), gJar);
		byte[] tampered = gJar.clone();
		// Flips the lowest bit of the middle byte, e.g. byte 500 of a 1000-byte JAR, so the size
		// still matches MIDlet-Jar-Size and only the signature check can refuse it.
		tampered[tampered.length / 2] ^= 1;
		Files.write(bad.toPath(), tampered);
		java.io.ByteArrayOutputStream errors = new java.io.ByteArrayOutputStream();
		java.io.PrintStream err = System.err;
		// System.err is captured to prove nothing is printed, and restored in finally for the
		// tests that follow.
		System.setErr(new java.io.PrintStream(errors));
		try {
			AmsMidletSecurityOfficer.main(new String[] {jad.getPath(), jar.getPath()});
		} finally {
			System.setErr(err);
		}
		assertEquals("a descriptor in a folder is read quietly", "", errors.toString());
		for (String[] refused : new String[][] {{jad.getPath(), bad.getPath()}, {unsigned.getPath(), jar.getPath()}}) {
			try {
				AmsMidletSecurityOfficer.main(refused);
				fail("accepted " + refused[0] + " " + refused[1]);
			} catch (SecurityException expected) {
			}
		}
		try {
			AmsMidletSecurityOfficer.main(new String[] {stranger.getPath(), jar.getPath()});
			fail("accepted a root that is not in the key store");
		} catch (javax.microedition.pki.CertificateException expected) {
		}
	}
}
