package com.ibm.ive.midp.ams;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * An HTTP server on 127.0.0.1 that serves suites made for the tests and records the status
 * reports posted to /notify.
 */
public class SuiteServer {
	public final Vector<String> fReports = new Vector<String>();
	private final Hashtable<String, byte[]> fFiles = new Hashtable<String, byte[]>();
	private final Vector<String> fOnce = new Vector<String>();
	private final HttpServer fServer;
	/** When set, files are served only with this Basic authorization, asked for by fChallenge. */
	public String fCredentials;
	public String fChallenge = "Basic realm=\"suites\"";
	/** When set, the server is also a proxy that asks for this Basic authorization. */
	public String fProxyCredentials;
	/** When set, the length of files is not sent. */
	public boolean fChunked;

	public SuiteServer() throws IOException {
		fServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/notify")) {
				fReports.addElement(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				exchange.sendResponseHeaders(200, -1);
			} else if (fProxyCredentials != null && !("Basic " + Base64.getEncoder().encodeToString(fProxyCredentials.getBytes()))
					.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
				exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
				exchange.sendResponseHeaders(407, -1);
			} else if (fCredentials != null && !("Basic " + Base64.getEncoder().encodeToString(fCredentials.getBytes()))
					.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().add("WWW-Authenticate", fChallenge);
				exchange.sendResponseHeaders(401, -1);
			} else if (fFiles.containsKey(path)) {
				byte[] bytes = fFiles.get(path);
				if (fOnce.remove(path)) fFiles.remove(path);
				exchange.sendResponseHeaders(200, fChunked ? 0 : bytes.length);
				exchange.getResponseBody().write(bytes);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		fServer.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + fServer.getAddress().getPort() + path;
	}

	public void serve(String path, byte[] bytes) {
		fFiles.put(path, bytes);
	}

	/** Serves the file to the first request only. */
	public void serveOnce(String path, byte[] bytes) {
		fFiles.put(path, bytes);
		fOnce.addElement(path);
	}

	public void stop() {
		fServer.stop(0);
	}

	/** A JAR with this manifest and the named classes of the test class path. */
	public static byte[] jar(String manifest, Class... classes) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes)) {
			jar.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			jar.write(("Manifest-Version: 1.0\n" + manifest + "\n").getBytes("UTF-8"));
			for (Class c : classes) {
				// The class and its nested and anonymous classes, from the test classes folder.
				java.io.File folder = new java.io.File(c.getResource(c.getSimpleName() + ".class").getPath()).getParentFile();
				for (java.io.File file : folder.listFiles()) {
					if (!file.getName().equals(c.getSimpleName() + ".class") && !file.getName().startsWith(c.getSimpleName() + "$")) continue;
					jar.putNextEntry(new ZipEntry(c.getPackage().getName().replace('.', '/') + "/" + file.getName()));
					jar.write(java.nio.file.Files.readAllBytes(file.toPath()));
				}
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * The descriptor lines that sign the JAR as one of the tests' signers, by name: "signer", whose
	 * root is in the key store, "chained", signed by an intermediate under a root of domain
	 * manufacturer, or "stranger", a root of its own that is not in the key store.
	 */
	public static String signature(byte[] jar, String name) throws Exception {
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
				Base64.getDecoder().decode(resource("/security/" + name + ".key"))));
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key);
		signer.update(jar);
		String[] chain = new String(resource("/security/" + name + ".cer"), "UTF-8").split("\n");
		String lines = "";
		for (int i = 0; i < chain.length; i++) lines += "MIDlet-Certificate-1-" + (i + 1) + ": " + chain[i] + "\n";
		return lines + "MIDlet-Jar-RSA-SHA1: " + Base64.getEncoder().encodeToString(signer.sign()) + "\n";
	}

	static byte[] resource(String name) throws IOException {
		try (InputStream in = SuiteServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	/** Installs from the URL as the automatic test runs do (every question answered yes). */
	public static MidletEntry install(String url) {
		// The test installs, not a suite that an earlier test left running.
		com.ibm.oti.security.midp.PermissionManager.setManager(null);
		DummyStatus status = new DummyStatus();
		new InstallProcess(url, 24, status, MidletCatalog.getDefault()).run();
		if (status.getInstallMidlet() == null) throw new AssertionError(status.getFailureReason());
		return status.getInstallMidlet();
	}

	/** Points the key store at the tests' roots (the root of the signer is in domain trusted). */
	public static void useTestKeyStore() {
		System.setProperty("com.ibm.midp.keystore", SuiteServer.class.getResource("/security/roots.jks").getPath());
	}
}
