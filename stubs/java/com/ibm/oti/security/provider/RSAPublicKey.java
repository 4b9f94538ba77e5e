/*
 * Stand-in for the VM class library's RSA public key, which cannot be had here.
 */
package com.ibm.oti.security.provider;

import java.security.PublicKey;

import com.ibm.oti.util.ASN1Exception;

public class RSAPublicKey {
	PublicKey fKey;

public RSAPublicKey(PublicKey key) throws ASN1Exception {
	if (!(key instanceof java.security.interfaces.RSAPublicKey)) throw new ASN1Exception(String.valueOf(key));
	fKey = key;
}
}
