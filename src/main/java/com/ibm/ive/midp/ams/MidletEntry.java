package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.MidletProperties;
import com.ibm.oti.vm.VM;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * An entry in the MIDlet Catalog
 */

public class MidletEntry extends Hashtable {

	// keys in the Hashtable
	protected static final String KEY_NAME = "MidletEntry.name"; //$NON-NLS-1$
	protected static final String KEY_VENDOR = "MidletEntry.vendor"; //$NON-NLS-1$
	protected static final String KEY_VERSION = "MidletEntry.version"; //$NON-NLS-1$
	protected static final String KEY_JAD_FILE = "MidletEntry.jad_file"; //$NON-NLS-1$
	protected static final String KEY_JAD_URL = "MidletEntry.jad_url"; //$NON-NLS-1$
	protected static final String KEY_JAR_FILE = "MidletEntry.jar_file"; //$NON-NLS-1$
	protected static final String KEY_JAR_URL = "MidletEntry.jar_url"; //$NON-NLS-1$

	// security related keys
	protected static final String KEY_SECURITY_DOMAIN = "domain";
	/**
	 * Unlike the keys above, these carry no "MidletEntry." prefix. All keys still get the midlet
	 * id prefix when the catalog is written.
	 */
	protected static final String KEY_PRINCIPAL_NAME = "x509principal";


	/** midlet ID. */
	public String midletID;

	/** reference to updated Midlet */
	public MidletEntry updatedMidlet;

	/**
	* Returns a MidletProperties representing the properties for this
	* MIDlet suite
	*/
	public MidletProperties getProperties() {
		String jadLocation = (String) get(KEY_JAD_FILE);
		String jarFile = (String) get(KEY_JAR_FILE);
		InputStream manifestStream = null;
		
		if (jarFile != null) {
			// This returns null when the jar has no manifest entry, and then the properties are
			// built from the JAD alone.
			byte[] bytes = VM.fileFromZip(jarFile, "META-INF/MANIFEST.MF");
			if (bytes != null) {
				manifestStream = new ByteArrayInputStream(bytes);
			}
		}
		// jadLocation is null when no JAD file was stored, and manifestStream is null when there
		// is no jar file or no manifest.
		return new MidletProperties(jadLocation, manifestStream);
	}

	/**
	* Returns the MIDlet Suite name from the MIDlet entry
	*/
	public String getName() {
		return (String) get(KEY_NAME);
	}

	/**
	* Returns the MIDlet Suite vendor name from the MIDlet entry
	*/
	public String getVendor() {
		return (String) get(KEY_VENDOR);
	}

	/**
	* Returns the MIDlet Suite version from the MIDlet entry
	*/
	public String getVersion() {
		return (String) get(KEY_VERSION);
	}

	/**
	* Sets the MIDlet Suite name in the MIDlet entry
	* @param name MIDlet Suite name 
	*/
	public void setName(String name) {
		// Hashtable rejects null values, so setting a null name throws NullPointerException. The
		// same holds for every setter here.
		put(KEY_NAME, name);
	}

	/**
	* Sets the MIDlet Suite vendor name in the MIDlet entry
	* @param vendor MIDlet Suite vendor name
	*/
	public void setVendor(String vendor) {
		put(KEY_VENDOR, vendor);
	}

	/**
	* Sets the MIDlet Suite version in the MIDlet entry
	* @param version MIDlet Suite version
	*/
	public void setVersion(String version) {
		put(KEY_VERSION, version);
	}

	/**
	* Sets the JAD filename for this MIDlet, stored in the catalog.
	* @param jadFile Filename for the JAD file for this MIDlet. 
	*/
	public void setJadFile(String jadFile) {
		put(KEY_JAD_FILE, jadFile);
	}

	/**
	 * Returns the filename of the saved JAD file associated with this entry.
	 */
	 public String getJadFile() {
		return (String) get(KEY_JAD_FILE);
	}

	/**
	* Sets the JAR filename for this MIDlet, stored in the catalog.
	* @param jarFile Filename for the Jar file for this MIDlet. 
	*/
	public void setJarFile(String jarFile) {
		put(KEY_JAR_FILE, jarFile);
	}

	/**
	 * Returns the filename of the saved JAR file associated with this entry.
	 */
	public String getJarFile() {
		return (String) get(KEY_JAR_FILE);
	}

	/**
	* Sets the JAD URL for this MIDlet, stored in the catalog.
	* @param jadURL URL of the JAD file for this MIDlet. 
	*/
	public void setJadURL(String jadURL) {
		put(KEY_JAD_URL, jadURL);
	}

	/**
	 * Returns the URL of the saved JAD file associated with this entry.
	 */
	 public String getJadURL() {
		return (String) get(KEY_JAD_URL);
	}

	/**
	* Sets the JAR URL for this MIDlet, stored in the catalog.
	* @param jarURL URL of the Jar file for this MIDlet. 
	*/
	public void setJarURL(String jarURL) {
		put(KEY_JAR_URL, jarURL);
	}

	/**
	 * Returns the URL of the saved JAR file associated with this entry.
	 */
	public String getJarURL() {
		return (String) get(KEY_JAR_URL);
	}

	/**
	 * Returns the security domain associated with this MIDlet.
	 */
	public String getSecurityDomain() {
		String domain = (String) get(KEY_SECURITY_DOMAIN);
		// With no domain stored, the entry is treated as "untrusted".
		if (domain == null) {
			domain = "untrusted";
		}
		return domain;
	}
}
