/*
 * Stand-in for the VM class library's system key store, which cannot be had here: the trusted
 * root certificates, each with its protection domain, read from the JKS file that the system
 * property com.ibm.midp.keystore names; an entry's alias is its domain, optionally followed by
 * "." and more.
 */
package com.ibm.oti.security.midp;

import com.ibm.oti.security.provider.X509Principal;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

public class KeyStore {
	private Hashtable fEntries = new Hashtable();

	public static class Entry {
		private String fDomain;
		private X509Certificate fCertificate;
		Entry(String domain, X509Certificate certificate) {
			fDomain = domain;
			fCertificate = certificate;
		}
		public String getProtectionDomain() {
			return fDomain;
		}
		public X509Certificate getCertificate() {
			return fCertificate;
		}
	}

/** Read anew on every call, so a changed file takes effect; empty when none is named. */
public static KeyStore getSystemKeyStore() {
	KeyStore store = new KeyStore();
	String path = System.getProperty("com.ibm.midp.keystore"); //$NON-NLS-1$
	if (path == null) return store;
	try (InputStream in = new FileInputStream(path)) {
		java.security.KeyStore jks = java.security.KeyStore.getInstance("JKS"); //$NON-NLS-1$
		jks.load(in, null);
		for (Enumeration aliases = jks.aliases(); aliases.hasMoreElements();) {
			String alias = (String) aliases.nextElement();
			X509Certificate certificate = (X509Certificate) jks.getCertificate(alias);
			if (certificate == null) continue;
			String domain = alias.indexOf('.') < 0 ? alias : alias.substring(0, alias.indexOf('.'));
			X509Principal subject = new X509Principal();
			subject.initFrom(certificate.getSubjectX500Principal());
			store.fEntries.put(subject, new Entry(domain, certificate));
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	return store;
}

/** The root whose subject is the principal, or null. */
public Entry getEntry(X509Principal principal) {
	return (Entry) fEntries.get(principal);
}
}
