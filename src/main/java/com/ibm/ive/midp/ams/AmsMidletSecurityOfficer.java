package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.MidletProperties;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.oti.security.midp.KeyStore;
import com.ibm.oti.security.provider.CertificateVerifier;
import com.ibm.oti.security.provider.PKCS1;
import com.ibm.oti.security.provider.RSAPublicKey;
import com.ibm.oti.security.provider.X509Certificate;
import com.ibm.oti.security.provider.X509Principal;
import com.ibm.oti.util.ASN1Exception;
import com.ibm.oti.util.BASE64Decoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.pki.CertificateException;

/**
 * A class to handle security-related information associated with a midlet. The
 * information can come from the jar manifest file, from the jad file, or the key
 * store. It is used to verify the signature and corresponding certificate in
 * the jar manifest.
 */
public class AmsMidletSecurityOfficer 
{
	/**
	 * This class can also be used as a command line tool to verify a midlet (actually
	 * a jad and a jar).
	 * args - jad file, jar file
	 */
	public static void main(String[] args) throws Exception {
		// args[0] is the jad path and args[1] the jar path, both opened through the file:
		// connector.
		InputConnection jadConn = (InputConnection) Connector.open("file:" + args[ 0 ]); //$NON-NLS-1$
		// The jad file is read again by its path, with the folders and the extension.
		String rootName = args[ 0 ];
		// The jad stream is parsed as a manifest, then rootName is read again as a jad file and
		// its values take precedence.
		MidletProperties jadProperties = new MidletProperties(rootName, jadConn.openInputStream());
		InputConnection jarConn = (InputConnection) Connector.open("file:" + args[ 1 ]); //$NON-NLS-1$
		verify(jadProperties, jarConn.openInputStream());
		jadConn.close();
		jarConn.close();
	}
	
	/**
	 * Verifies the jar against the certificate chain information in the jad file.
	 * If the signature is invalid, a SecurityException is thrown.
	 * If there are any certificate problems, a CertificateException is thrown.
	 * If everything is ok, the root of the certificate chain, the issuer of its last certificate,
	 * is returned.
	 */
	public static X509Principal verify(Hashtable jadManifestInfo, InputStream jarStream)
	 throws SecurityException, CertificateException, IOException
	{
		X509Certificate[] certs = null;
		Exception toHappen = null;		/* first exception that has happened. */

		// Chain i is held in keys MIDlet-Certificate-i-1, -i-2, and so on. Chains are tried in
		// order and the first that verifies is used.
		for( int i = 1;; i++ )
		{
			try
			{
				int j;
				// Counts consecutive certificates only: with -i-1, -i-2 and -i-4 present, j is 2.
				for( j = 0;; j++ )
				{
					/*
					 * if this key does not exist, we are done here.
					 */
					if( jadManifestInfo.get("MIDlet-Certificate-" + i + "-" + (j+1)) == null ) //$NON-NLS-1$ //$NON-NLS-2$
						break;
				}
				
				// A chain number with no first certificate ends the search, so later chain numbers
				// are never tried.
				if( j == 0 )
				{
					certs = null;
					break;
				}
				X509Certificate[] cand = new X509Certificate[j];
				
				for( int k = 0; k < j; k++ )
				{
					byte[] bytes = ((String) jadManifestInfo.get("MIDlet-Certificate-" + i + "-" + (k+1))).getBytes(); //$NON-NLS-1$ //$NON-NLS-2$
					cand[ k ] = X509Certificate.certificateFromASN1Object(BASE64Decoder.decode(bytes));
				}
				
				// Only CertificateException and SecurityException move on to the next chain; any
				// other exception propagates at once.
				CertificateVerifier.verifyCertificateChain(cand, new Date(), 1);
				certs = cand;
				break;
			}
			catch( CertificateException e )
			{
				// Only the first failure is kept and rethrown when no chain verifies.
				if( toHappen == null )
					toHappen = e;
				certs = null;
			}
			catch( SecurityException e )
			{
				if( toHappen == null )
					toHappen = e;
				certs = null;
			}
		}
		if( certs == null )
		{
			if( toHappen instanceof CertificateException )
				throw ((CertificateException) toHappen);
			
			if( toHappen instanceof SecurityException )
				throw ((SecurityException) toHappen);
			
			// Reached only when no MIDlet-Certificate-1-1 key exists at all.
			throw (new SecurityException(MidpMsg.getString("AmsMidletSecurityOfficer.verify.error.no_certificate_chain"))); //$NON-NLS-1$
		}
		String comList = (String) jadManifestInfo.get("MIDlet-Jar-RSA-SHA1"); //$NON-NLS-1$
		if( comList == null )
			throw new SecurityException(MidpMsg.getString("AmsMidletSecurityOfficer.verify.error.no_hash_value")); //$NON-NLS-1$
		
		byte[] sig = BASE64Decoder.decode(comList.getBytes());
		PKCS1 pkcs1 = new PKCS1("SHA1"); //$NON-NLS-1$
		try
		{
			// The jar signature is checked with the public key of the chain's first certificate.
			RSAPublicKey signKey = new RSAPublicKey(certs[ 0 ].getPublicKey());
			if( ! pkcs1.verifySSA_PKCS1_v15(signKey, jarStream, sig) )
				throw new SecurityException(MidpMsg.getString("AmsMidletSecurityOfficer.verify.error.incorrect_jar_signature")); //$NON-NLS-1$
			
		}
		catch( ASN1Exception e )
		{
			throw new SecurityException(MidpMsg.getString("AmsMidletSecurityOfficer.verify.error.error_reading_certificate")); //$NON-NLS-1$
		}
		// Returns the issuer of the chain's last certificate, its root, which getSecurityDomain
		// looks up in the key store.
		X509Certificate cert = certs[ certs.length - 1 ];
		X509Principal name = new X509Principal();
		name.initFrom(cert.getIssuer());
		return name;
	}
	
	/**
	 * Given the principal of the certificate root, return the security domain
	 */
	public static String getSecurityDomain(X509Principal rootDN)
	{
		// A principal with no key store entry maps to "untrusted".
		String domain;
		KeyStore.Entry entry = KeyStore.getSystemKeyStore().getEntry(rootDN);
		if( entry != null )
			domain = entry.getProtectionDomain();
		else
			domain = "untrusted"; //$NON-NLS-1$
		
		return domain;
	}
}
