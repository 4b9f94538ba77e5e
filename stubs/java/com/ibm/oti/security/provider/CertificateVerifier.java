/*
 * Stand-in for the VM class library's certificate chain verifier, which cannot be had here:
 * java.security.cert checks against the roots of the system key store.
 */
package com.ibm.oti.security.provider;

import com.ibm.oti.security.midp.KeyStore;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;

import javax.microedition.pki.CertificateException;

public class CertificateVerifier {

/**
 * Each certificate must be valid at the date and signed by the next; the last must be issued
 * by a root of the system key store. The usage is not checked.
 */
public static void verifyCertificateChain(X509Certificate[] chain, Date date, int usage) throws CertificateException {
	for (int i = 0; i < chain.length; i++) {
		java.security.cert.X509Certificate certificate = chain[i].fCertificate;
		try {
			certificate.checkValidity(date);
		} catch (CertificateExpiredException e) {
			throw new CertificateException(e.getMessage(), CertificateException.EXPIRED);
		} catch (CertificateNotYetValidException e) {
			throw new CertificateException(e.getMessage(), CertificateException.NOT_YET_VALID);
		}
		java.security.cert.X509Certificate issuer;
		if (i + 1 < chain.length) {
			issuer = chain[i + 1].fCertificate;
		} else {
			X509Principal name = new X509Principal();
			name.initFrom(certificate.getIssuerX500Principal());
			KeyStore.Entry root = KeyStore.getSystemKeyStore().getEntry(name);
			if (root == null) throw new CertificateException(name.getName(), CertificateException.UNRECOGNIZED_ISSUER);
			issuer = root.getCertificate();
		}
		try {
			certificate.verify(issuer.getPublicKey());
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e.getMessage(), i + 1 < chain.length ? CertificateException.BROKEN_CHAIN
					: CertificateException.VERIFICATION_FAILED);
		}
	}
}
}
