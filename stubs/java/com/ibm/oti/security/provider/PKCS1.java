/*
 * Stand-in for the VM class library's PKCS #1 signatures, which cannot be had here:
 * java.security.Signature.
 */
package com.ibm.oti.security.provider;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Signature;

public class PKCS1 {
	private String fDigest;

public PKCS1(String digest) {
	fDigest = digest;
}

/** RSASSA-PKCS1-v1_5 verification of the whole stream against the signature. */
public boolean verifySSA_PKCS1_v15(RSAPublicKey key, InputStream data, byte[] signature) throws IOException {
	try {
		Signature verifier = Signature.getInstance(fDigest + "withRSA"); //$NON-NLS-1$
		verifier.initVerify(key.fKey);
		byte[] buffer = new byte[4096];
		for (int n; (n = data.read(buffer)) > 0;) verifier.update(buffer, 0, n);
		return verifier.verify(signature);
	} catch (GeneralSecurityException e) {
		return false;
	}
}
}
