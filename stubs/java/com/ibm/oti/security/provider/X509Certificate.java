/*
 * Stand-in for the VM class library's X.509 certificate, which cannot be had here: parsed by
 * java.security.cert.
 */
package com.ibm.oti.security.provider;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;

import javax.microedition.pki.CertificateException;

/**
 * Wraps a JDK X.509 certificate parsed from DER bytes, reporting any parse failure as
 * BROKEN_CHAIN.
 */
public class X509Certificate {
	java.security.cert.X509Certificate fCertificate;

public static X509Certificate certificateFromASN1Object(byte[] der) throws CertificateException {
	X509Certificate certificate = new X509Certificate();
	try {
		certificate.fCertificate = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509") //$NON-NLS-1$
				.generateCertificate(new ByteArrayInputStream(der));
	} catch (java.security.cert.CertificateException e) {
		throw new CertificateException(e.getMessage(), CertificateException.BROKEN_CHAIN);
	}
	return certificate;
}

public PublicKey getPublicKey() {
	return fCertificate.getPublicKey();
}

public Object getIssuer() {
	return fCertificate.getIssuerX500Principal();
}
}
