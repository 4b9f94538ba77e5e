package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.MidletProperties;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.Util;
import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.security.midp.ProtectionDomain;
import com.ibm.oti.security.midp.SecurityPolicy;
import com.ibm.oti.security.provider.X509Principal;
import com.ibm.oti.vm.VM;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.pki.CertificateException;

/**
 * This class is used to encapsulate the installation process.
 * <p>
 * The following steps are performed to install a midlet.
 * <ul>
 * <li> Download the Jad (or Jar) file and decide if we are updating or not </li>
 * <li> In case of an update prompt the user through the status handler </li>
 * <li> Download the Jar file if only a Jad was given </li>
 * <li> Verify the signature in the Jar file and assign the
 *      appropriate security domain </li>
 * <li> Extract the various manifest keys and verify them </li>
 * <li> Install the midlet in the catalog </li>
 * </ul>
 * </p>
 */
public class InstallProcess implements MidpConstants, Runnable {
	
	/**
	 * @field fCatalog
	 *		Catalog with installed and attempted installed midlets.
	 *
	 */
	 protected MidletCatalog fCatalog;
	 
	/**
	 * @field fStatus
	 *		The status implementation to report back to the user.
	 *
	 */
	 protected MidpStatus fStatus;
	 /**
	 * @field fMode
	 *		The mode in which the install should take place.
	 *
	 */
	 protected int fMode;
	 /**
	 * @field fURL
	 *		The JAD url of the application to be installed.
	 *
	 */
	 protected String fURL;
	
	
	/**
	 * Create the Install process.
	 * The catalog keeps the installed midlets and reports
	 * the status of the installation.
	 * The status is used to report information back
	 * to the user.
	 */
	public InstallProcess(String URL,int mode,MidpStatus status,MidletCatalog repo) {
		fCatalog = repo;
		fStatus = status;
		fMode = mode;
		fURL = URL;
	}
	/**
	 * Run the installation process.
	 * <p>
	 * This method implements the Runnable interface
	 */
	public void run() {
		performAction(fMode,fURL);
	}
	/**
	 * Perform the installation process.
	 * <p>
	 * The midlet is fetched and checked, then installed in the catalog.
	 * On failure the midlet is thrown away and the status handler is
	 * notified.
	 * </p>
	 */
	public MidletEntry performAction(int mode,String URL) {
		// The entry is created before anything is fetched, so every failure path below can hand it
		// to throwAwayMidlet.
		MidletEntry entry = fCatalog.createNewMidletEntry();
		try {
			fetchMidlet(entry,fStatus,mode,URL);
			MidletProperties properties = checkMidlet(entry);
			fCatalog.installMidlet(entry);
			// Success is reported to the notify URL only after installMidlet returns; if an
			// AmsException is thrown earlier, the failure branch reports instead.
			reportStatus(STATUS_SUCCESS,properties);
			fStatus.installSucceded(entry);
		} 
		catch(AmsException e) {
			// Errors raised without a notify URL are not sent anywhere, but the entry is still
			// discarded and the status handler is still told.
			if(e.getNotifyURL() != null) {
				reportErrorStatus(e);
				}
			fCatalog.throwAwayMidlet(entry);
			fStatus.installFailed(e);
			// A null return means the install failed; run() ignores the result.
			return null;
		}

	//Okay we are done.
		return entry;
	}
	/**
	 * Check the downloaded MIDlet suite for conformance to the
	 * specification.
	 */
	protected MidletProperties checkMidlet(MidletEntry entry) throws AmsException {

		// 1. Check if the MIDlet suite is signed.  If it is we have to verify
		// the signature.  If it is not signed we have to get User
		// permission to install the MIDlet suite. 
		Hashtable jadProperties = null;
		// A jar-only download leaves no JAD file, so jadProperties stays null and the JAD/manifest
		// comparisons in checkJadAndManifest are skipped.
		if (entry.getJadFile() != null) {
			jadProperties = new MidletProperties(entry.getJadFile(), null);
			checkSignature(entry, jadProperties);
		}
		else {
			// JAD wasn't directly downloaded, get user permission to continue
			checkUntrustedMidletSuite(entry);
		}

		// 2. Make the following checks
		//   - MicroEdition-Profile must be present
		//   - MicroEdition-Configuration must be present
		//   - if the MIDlet is signed, the MIDlet-Permissions are checked
		//     against the permission granted by the protection domain. If
		//     they conflict we must throw an exception.
		MidletProperties properties = checkJadAndManifest(entry, jadProperties);
		
		return properties;
	}
	
	
	/**
	 * This takes the name value pair table created from the Jad and the
	 * name value pair table created from the Jar Manifest file to make
	 * sure the following is true.  
	 * 
	 * MIDlet-Name, MIDlet-Vendor and MIDlet-Version are present in both
	 * and have the same values.
	 * For a signed MIDlet no Jad attribute overrides a Manifest attribute.
	 * 
	 * MicroEdition-Profile is defined. 
	 * MicroEdition-Configuration is defined. 
	 * 
	 * If there is a certificate make sure the permissions match.
	 */
	protected MidletProperties checkJadAndManifest(MidletEntry entry, Hashtable jadProperties) throws AmsException {
		String notifyURL = null;
		MidletProperties properties = null;

		if (jadProperties != null) {
			// The notify URL is taken from the JAD first, then the manifest, then the entry's
			// properties, so that later errors can be reported.
			notifyURL = (String) jadProperties.get("MIDlet-Install-Notify");
		}
		
		byte[] manifestContents = VM.fileFromZip(entry.getJarFile(), "META-INF/MANIFEST.MF");
		
		if (manifestContents == null) {
			throw new AmsException(RET_INVALID_JAR_FILE, 
					MidpMsg.getString("InstallProcess.checkJadAndManifest.error.missing_manifest"));
		}
		
		if (jadProperties != null) {
			// check the manifest only if there is a Jad for this MIDlet
			MidletProperties manifestProperties = new MidletProperties(null, new ByteArrayInputStream(manifestContents));
			if (notifyURL == null) {
				notifyURL = (String) manifestProperties.get("MIDlet-Install-Notify");
			}
			
			// JAD/Manifest consistency checks
			checkPresentAndEqual("MIDlet-Name", jadProperties, manifestProperties, notifyURL);
			checkPresentAndEqual("MIDlet-Vendor", jadProperties, manifestProperties, notifyURL);
			checkPresentAndEqual("MIDlet-Version", jadProperties, manifestProperties, notifyURL);
	
			// if we have a domain, then there can't be any duplicate keys
			String principal = (String) entry.get("x509principal");
			// The principal is only put into the entry by checkTrustedMidletSuite, so the override
			// check applies only to suites whose signature verified.
			if (null != principal) {
				checkNoOverride(jadProperties, manifestProperties, notifyURL);
			}
		}
		
		// From here the checks run on the entry's properties, which also covers jar-only installs
		// where jadProperties is null.
		properties = entry.getProperties();
		
		if (notifyURL == null) {
			notifyURL = (String) properties.get("MIDlet-Install-Notify");
		}

		// MicroEdition-Profile must be present
		String profile = (String) properties.get("MicroEdition-Profile");
		if (profile == null) {
			throw new AmsException(RET_INVALID_JAR_FILE, 
					MidpMsg.getString("InstallProcess.checkJadAndManifest.error.missing_profile"), notifyURL);
		}
		else {
			Util.bodyUnimplemented();
		}

		// MicroEdition-Configuration must be present
		String configuration = (String) properties.get("MicroEdition-Configuration");
		
		if (configuration == null) {
			throw new AmsException(RET_INVALID_JAR_FILE, 
					MidpMsg.getString("InstallProcess.checkJadAndManifest.error.missing_configuration"), notifyURL);		
		}
		else {
			Util.bodyUnimplemented();
		}
		
		// check MIDlet permissions against granted permissions
		if (entry.get("x509principal") != null) {
			// domain permission checks			
			String permissions = (String) properties.get("MIDlet-Permissions");
			if (permissions != null) {
				checkPermissions(permissions, entry.getSecurityDomain(), notifyURL);
			}
		}		
		
		// everything was OK 
		return properties;
	}
	
	/**
	 * checkPermissions verifies that each of the listed permissions in 
	 * the MIDlet-Permissions properties is not denied by the assigned
	 * domain.
	 * @param permissions
	 * @param domainString
	 * @throws AmsException
	 */
	protected void checkPermissions (String permissions, String domainString, String notifyURL) throws AmsException {
		boolean more = false;
		SecurityPolicy securityPolicy = SecurityPolicy.getInstance();
		ProtectionDomain domain = securityPolicy.getProtectionDomain(domainString);
		
		if(null == domain) {
			// can't find domain
			throw new AmsException(RET_INVALID_PERMISSION, 
					MidpMsg.getString("InstallProcess.checkPermissions.error.unknown_domain"));			
		}
		
		// verify that no denied permissions are requested
		do {
			String current;			
			// Example: "a, b,,c" yields "a", "b", "" and "c"; the empty item is skipped after
			// trimming.
			int comma = permissions.indexOf(",");
			if (comma != -1) {
				more = true;
				current = permissions.substring(0, comma);
				permissions = permissions.substring(comma + 1);
			}
			else {
				more = false;
				current = permissions;
			}
			current = current.trim();
			if (0 < current.length()) {
				// a highest permission level of 1 means the permission is not granted
				if (1 == domain.getHighestPermissionLevel(current)) {
					throw new AmsException(RET_INVALID_PERMISSION, 
							MidpMsg.getString("InstallProcess.checkPermissions.error.permission_not_granted", current), notifyURL);					
				}
			}
		} while (more);			
		return;
	}
	
	/**
	 * checkPresentAndEqual verifies that an attribute has the same value in
	 * properties and manifest. 
	 */
	protected void checkPresentAndEqual(String key, Hashtable properties, 
												  MidletProperties manifest, String notifyURL) throws AmsException {
		String value = (String) properties.get(key);
		
		// Each failure has its own status, and reportErrorStatus maps them to different notify
		// codes: a missing JAD value gives STATUS_INVALID_DESCRIPTOR, a missing manifest value
		// STATUS_INVALID_JAR, and a mismatch STATUS_ATTRIBUE_MISMATCH.
		if (value == null) {
			throw new AmsException(RET_INVALID_DESCRIPTOR_FILE, 
					MidpMsg.getString("InstallProcess.checkPresentAndEqual.missing_jad_attribute", key), notifyURL);
		}
		else {
			String manifestValue = (String) manifest.get(key);

			if (manifestValue == null) {
				throw new AmsException(RET_INVALID_JAR_FILE, 
						MidpMsg.getString("InstallProcess.checkPresentAndEqual.missing_manifest_attribute", key), notifyURL);
			}
			else {
				// The comparison is exact, so "1.0" and "1.0.0" count as different.
				if (!value.equals(manifestValue)) {
					throw new AmsException(RET_ATTRIBUTE_MISMATCH, 
							MidpMsg.getString("InstallProcess.checkPresentAndEqual.mismatching_attribute", key), notifyURL);
				}
			}
		}
		return;
	}
	
	/**
	 * If the jad and manifest have the same property name but with
	 * different values we want to throw that this is not allowed due
	 * to possible security issues.
	 * @param jadProperties
	 * @param jarProperties
	 */
	protected void checkNoOverride (Hashtable jadProperties, 
												  MidletProperties jarProperties, String notifyURL) throws AmsException {
		// Only manifest keys are walked, so keys that appear only in the JAD are accepted, as are
		// keys with equal values in both.
		Enumeration jarKeys = jarProperties.keys();
		while (jarKeys.hasMoreElements()) {
			String	name = (String) jarKeys.nextElement();
			String	jar = (String) jarProperties.get(name);
			String	jad = (String) jadProperties.get(name);
			
			if (jad != null) {
			    if (!jad.equals(jar)) {
				    throw new AmsException(RET_ATTRIBUTE_MISMATCH,  
						MidpMsg.getString("InstallProcess.checkNoOverride.overriding_not_allowed", name), notifyURL);
			    }
			}
		}
		return;
	}
	
	/**
	 * Check the signature of the Java Archive file.
	 * If the Jad contains a MIDlet-Jar-RSA-SHA1 attribute the suite is
	 * verified as trusted, otherwise the user is asked for permission.
	 */
	protected boolean checkSignature(MidletEntry entry, Hashtable jadProperties) throws AmsException {
		// A JAD without MIDlet-Jar-RSA-SHA1 gets the same user prompt as a jar-only install.
		if (jadProperties.get("MIDlet-Jar-RSA-SHA1")  != null) {
			// trusted midlet SUITE
			return checkTrustedMidletSuite(entry, jadProperties);
		}
		else {
			// untrusted midlet SUITE
			return checkUntrustedMidletSuite(entry);
		}
	}
	
	/**
	 * checkTrustedMidletSuite verifies the JAR file of the given signed
	 * midlet and records the signing principal and its security domain
	 * in the entry.
	 * 
	 * @param entry
	 * @param jadProperties
	 * @return true if the suite was verified
	 * @throws AmsException
	 */
	protected boolean checkTrustedMidletSuite(MidletEntry entry, Hashtable jadProperties) throws AmsException {
		FileInputStream jarInputStream;
		try {
			jarInputStream = new FileInputStream(entry.getJarFile());

			try {
				// The principal and domain are stored only after verify returns, so any exception
				// below leaves the entry without them.
				X509Principal principal = AmsMidletSecurityOfficer.verify(jadProperties, jarInputStream);  
				String securityDomain = AmsMidletSecurityOfficer.getSecurityDomain(principal);
				entry.put("x509principal", principal.getName());
				entry.put("domain", securityDomain);
				return true;
			}
			catch (SecurityException e) {
				throw new AmsException(RET_SIGNATURE_PROBLEM, 
						MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.SecurityException", e.getMessage()));
			}
			catch (CertificateException e) {
				throw new AmsException(RET_SIGNATURE_PROBLEM, 
						MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.CertificateException", e.getMessage()));
			}
			catch (IOException e) {
				throw new AmsException(RET_SIGNATURE_PROBLEM, 
						MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.IOException"));
			}
			finally {
				// The close runs on success and on every failure, and a close error is dropped so
				// it cannot replace the AmsException being thrown.
				try {
					jarInputStream.close();
				}
				catch (IOException e) {
				}
			}
		}
		catch (ConnectionNotFoundException e) {
			// Reached only when the jar cannot be opened; a ConnectionNotFoundException raised
			// inside verify is an IOException and goes to the inner handler.
			throw new AmsException(RET_SIGNATURE_PROBLEM, 
					MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.ConnectionNotFoundException"));
		}
	}


	/**
	 * This method calls back to the status implementation 
	 * to prompt for user permission.
	 * <p>
	 * <B> Description </B>
	 * The method is called where a midlet suite is not signed or
	 * was installed without a JAD file.
	 * </p>
	 * <p>
	 * <B> Implementation </B>
	 * The implementation should notify the user of the installation.
	 * The user response will determine if the installation continues
	 * or is terminated.
	 * </p>
	 */
	protected boolean checkUntrustedMidletSuite (MidletEntry entry) throws AmsException {
		// user permission required
		if (fStatus.promptForAnswer(entry, PROMPT_UNTRUSTED_MIDLET)) {
			return true;
		}
		else {
			// A refusal carries no notify URL, so performAction does not report it.
			throw new AmsException(RET_OPERATION_CANCELLED, 
					MidpMsg.getString("InstallProcess.checkUntrustedMidletSuite.untrusted_midlet_not_allowed"));
		}
	}
	
	/**
	 * Convert the error report from an app install
	 * into a status reported to the notify URL.
	 */
	protected void reportErrorStatus(AmsException e) {
		// Statuses without a case keep -1 and are not reported, for example RET_IO_ERROR,
		// RET_SIGNATURE_PROBLEM and RET_INTERNAL_ERROR.
		int status = -1;
		switch(e.getStatus()) {
			case RET_OUT_OF_MEMORY :
				status = STATUS_INSUFFICIENT_MEMORY;
				break;		
			case RET_INVALID_DESCRIPTOR_FILE :
				status = STATUS_INVALID_DESCRIPTOR;
				break;		
			case RET_OPERATION_CANCELLED :
				status = STATUS_USER_CANCELLED;
				break;		
			case RET_JAR_SIZE_MISMATCH :
				status = STATUS_JAR_SIZE_MISMATCH;
				break;		
			case RET_CONFIG_PROFILE_PROBLEM :
				status = STATUS_INCOMPATIBLE_PROFILE;
				break;		
			case RET_INVALID_JAR_FILE :
				status = STATUS_INVALID_JAR;
				break;		
			case RET_ATTRIBUTE_MISMATCH :
				status = STATUS_ATTRIBUE_MISMATCH;
				break;		
			case RET_INVALID_PERMISSION :
				status = STATUS_AUTHORIZATION_FAILURE;
				break;		
		}
		if(status != -1) {
			fCatalog.reportStatus(status,e.getNotifyURL());
		}
	}
	
	/**
	 * Report the status to the install notify URL of the midlet.
	 */
	protected void reportStatus(int status,MidletProperties properties) {
		String notifyURL = (String)properties.get("MIDlet-Install-Notify");
		fCatalog.reportStatus(status,notifyURL);
	}
	
	private String getRequiredEntry(MidletProperties properties,String key,String notifyURL) throws AmsException {
		String value = (String)properties.get(key);
		// An empty value is treated the same as a missing one.
		if(value == null || value.length() == 0) {
			throw new AmsException(RET_INVALID_DESCRIPTOR_FILE,
				MidpMsg.getString("InstallProcess.getRequiredEntry.error.missing_required_key",key),notifyURL);
		}
		return value;
	}
	/**
	 * Fetch and check the MIDlet properties.
	 */
	public void fetchMidlet(MidletEntry newEntry, MidpStatus statusHandler, int installOption, String url) throws AmsException {
		FileDownloader d = new FileDownloader();
		
		// extract temp filename that can be used if needed
		String filename = fCatalog.getMidletFilename(newEntry, ".jad");
		

		// download file describe by the URL
		d.downloadFile(url, filename, statusHandler);
		
		MidletProperties properties;
		int jarSize;
		// The file is saved under the .jad name and classified by its content, not its URL: if it
		// has a manifest it is a jar and is renamed to the .jar name.
		byte[] manifest = VM.fileFromZip(filename, "META-INF/MANIFEST.MF");
		
		if(manifest != null) {
			// we have a jar file
			newEntry.setJarURL(url);
			newEntry.setJarFile(fCatalog.getMidletFilename(newEntry, ".jar"));
			MidletCatalog.renameFile(filename, newEntry.getJarFile());
			properties = new MidletProperties(null, new ByteArrayInputStream(manifest));
		}
		else {
			// probably a Jad
			newEntry.setJadURL(url);
			newEntry.setJadFile(filename);
			properties = new MidletProperties(newEntry.getJadFile(), null);
		}

		String installNotifyURL = (String)properties.get("MIDlet-Install-Notify");
		// Name, version and vendor must be set before checkForUpdate, which looks up the old entry
		// by name and vendor.
		newEntry.setName(getRequiredEntry(properties, "MIDlet-Name", installNotifyURL));
		newEntry.setVersion(getRequiredEntry(properties, "MIDlet-Version", installNotifyURL));
		newEntry.setVendor(getRequiredEntry(properties, "MIDlet-Vendor", installNotifyURL));
		// find out if we are updating or not
		checkForUpdate(newEntry, installOption, statusHandler, installNotifyURL);
		
		// If we got a jar, we're done.  Otherwise fetch the jar file
		if (newEntry.getJarFile() == null) {
			// assume we got a jad, so fetch the jar file
			String jarURL = getJarURL(properties, installNotifyURL, url);
			newEntry.setJarURL(jarURL);
			newEntry.setJarFile(fCatalog.getMidletFilename(newEntry, ".jar"));		
			try {
				// A missing MIDlet-Jar-Size and a non-numeric one both end in
				// RET_INVALID_DESCRIPTOR_FILE.
				jarSize = Integer.parseInt(getRequiredEntry(properties, "MIDlet-Jar-Size", installNotifyURL));
				fetchJarFile(newEntry.getJarFile(), newEntry.getJarURL(), jarSize, statusHandler, newEntry, installNotifyURL);
			}
			catch (NumberFormatException e) {
				throw new AmsException(RET_INVALID_DESCRIPTOR_FILE, MidpMsg.getString("InstallProcess.fetchMidlet.error.invalid_jar_size"), installNotifyURL);
			}
		}
	}
	
	/**
	 * Extract and check the jar URL, it can be relative or absolute. We check if we can access it or not.
	 * If we cannot access this Jar file we try and figure out if it is relative and if so access it thru
	 * the jad url. If we still cannot get this information we may have to fail at the next stage.
	 * @param properties
	 * @param installNotifyURL
	 * @param jadURL
	 * @return The usable JarURL
	 */
	protected String getJarURL(MidletProperties properties, String installNotifyURL, String jadURL) throws AmsException {
		String jarURL = getRequiredEntry(properties, "MIDlet-Jar-URL", installNotifyURL);
		try {
			// The connection is only a probe and is closed at once; an IllegalArgumentException is
			// taken as a sign of a relative URL.
			Connection conn = FileDownloader.openConnection(jarURL);
			try {
				conn.close();
			}
			catch (IOException ignore) {
			}
		}
		catch (IllegalArgumentException e) {
			// Example: JAD "dir/sub/app.jad" and jar "app.jar" give "dir/sub/app.jar"; whichever
			// of '/' or '\' comes later marks the base.
			int slash = jadURL.lastIndexOf('/');
			int bslash = jadURL.lastIndexOf('\\');
			if(bslash > slash) {
				slash = bslash;
			}
			// Without any separator there is no base, so the value is returned unchanged.
			if(slash == -1) {
				return jarURL;
			}
			String base = jadURL.substring(0,slash+1);
			String assumedURL = base + jarURL;
			try {
				Connection conn = FileDownloader.openConnection(assumedURL);
				try {
					conn.close();
				}
				catch (IOException ignore) {
				}
				return assumedURL;
			}
			catch (IllegalArgumentException e1) {
				return jarURL;
			} catch (AmsException e1) {
				return jarURL;
			}
		} catch (AmsException e) {
			// An AmsException from the first probe returns the URL as given, without trying the
			// relative form.
			return jarURL;
		}
		return jarURL;
	}
	
	/**
	 * Check if the Midlet is an update.  If it is prompt the user for
	 * approval depending on the install options.
	 * If no update is taking place do not throw an exception.
	 * <p>
	 * If the Jad or Jar URL differs from the installed version, the
	 * prompt also signals the changing location unless the install
	 * options allow location changes.
	 * </p>
	 * <p>
	 * If the user refuses the update an AmsException is thrown.
	 * </p>
	 */
	protected void checkForUpdate(MidletEntry newEntry, int installOption, MidpStatus statusHandler,
		String installNotifyURL) throws AmsException {
		int prompt = 0;

		MidletEntry oldEntry = fCatalog.findMatchingEntry(newEntry.getName(), newEntry.getVendor());
		// This is set even when no match is found, so a fresh install records null.
		newEntry.updatedMidlet = oldEntry;
		if (oldEntry != null) {
			Version newVersion = new Version(newEntry.getVersion());
			Version oldVersion = new Version(oldEntry.getVersion());

			// Check if the Jar file is in an different location from the
			//	previous version
			if ((installOption & DIFFERENT_LOCATION) != DIFFERENT_LOCATION) {
				String newJadURL = newEntry.getJadURL();
				String oldJadURL = oldEntry.getJadURL();
				if (newJadURL != null && oldJadURL != null) {
					if (!newJadURL.equals(oldJadURL)) {
						prompt = PROMPT_DIFFERENT_LOCATION;
					}
				}
				String newJarURL = newEntry.getJarURL();
				String oldJarURL = oldEntry.getJarURL();
				if (newJarURL != null && oldJarURL != null) {
					if (!newJarURL.equals(oldJarURL)) {
						prompt = PROMPT_DIFFERENT_LOCATION;
					}
				}
			}
	
			// Same version: prompt unless both bits of UPDATE_IF_SAME_OR_LATER or both bits of
			// UPDATE_ANY are set. Older: prompt unless both bits of UPDATE_ANY are set. Newer:
			// prompt only when both bits of INSTALL_MIDLET are set.
			if (newVersion.equals(oldVersion)) {
				if (((installOption & UPDATE_IF_SAME_OR_LATER) != UPDATE_IF_SAME_OR_LATER) 
					&& ((installOption & UPDATE_ANY) != UPDATE_ANY)) {
					promptForUpdate(newEntry, statusHandler, PROMPT_SAME_VERSION_EXISTS | prompt, installNotifyURL);
				}
			}
			else if (newVersion.earlierThan(oldVersion)) {
				if ((installOption & UPDATE_ANY) != UPDATE_ANY) {
					promptForUpdate(newEntry, statusHandler, PROMPT_LATER_VERSION_EXISTS | prompt, installNotifyURL);
				}
			}
			else if (newVersion.laterThan(oldVersion)) {
				if ((installOption & INSTALL_MIDLET) == INSTALL_MIDLET) {
					promptForUpdate(newEntry, statusHandler, PROMPT_EARLIER_VERSION_EXISTS | prompt, installNotifyURL);
				}
			}
		}
	}
		
	/**
	 * Download the Java Archive file and check its size.
	 */
	protected void fetchJarFile(String filename, String jarURL, int size, MidpStatus statusHandler,
		MidletEntry entry, String notifyURL) throws AmsException {
		try {
			FileDownloader downloader = new FileDownloader();
			downloader.downloadFile(jarURL, filename, statusHandler);
		}
		catch (AmsException e) {
			// RET_ILLEGAL_ARGUMENT becomes RET_INVALID_DESCRIPTOR_FILE; every other download
			// failure becomes RET_IO_ERROR.
			if (e.getStatus() == RET_ILLEGAL_ARGUMENT) {
				throw new AmsException(RET_INVALID_DESCRIPTOR_FILE, MidpMsg.getString("InstallProcess.fetchJarFile.error.invalid_jar_location"), notifyURL);
			}
			else {
				throw new AmsException(RET_IO_ERROR, MidpMsg.getString("InstallProcess.fetchJarFile.error.error_downloading_jar"), notifyURL);
			}
		}
	
		// Check that the length of the file against the jar/jad length
		try {
			FileInputStream inputStream = new FileInputStream(filename);
			try {
				// The count from available() is taken as the file length. Example: a declared size
				// of 1024 with 1000 bytes gives RET_JAR_SIZE_MISMATCH.
				int length = inputStream.available();
				if (size != length) {
					throw new AmsException(RET_JAR_SIZE_MISMATCH, 
						MidpMsg.getString("InstallProcess.fetchJarFile.error.jar_size_mistmatch", new Integer(size), new Integer(length)), notifyURL);
				}
			}
			catch (IOException e) {
				// Read errors use RET_INTERNAL_ERROR without a notify URL, so they are not reported.
				throw new AmsException(RET_INTERNAL_ERROR, 
					MidpMsg.getString("InstallProcess.fetchJarFile.error.error_reading_jar_file"));
			}
			finally {
				try {
					inputStream.close();
				}
				catch (IOException ignore) {
				}
			}
		}
		catch (ConnectionNotFoundException e) {
			throw new AmsException(RET_INTERNAL_ERROR, 
				MidpMsg.getString("InstallProcess.fetchJarFile.error.jar_not_found"));
		}
		// We've downloaded the Jar file so save the information
		entry.setJarFile(filename);
	}
	/**
	 * Prompt the user for an update.  All prompting should be done from the MidpStatus
	 * interface.
	 * If the user answers no to the interface, an AmsException is thrown.
	 */
	protected void promptForUpdate(MidletEntry entry, MidpStatus statusHandler, int code, String notNotifyURL) throws AmsException {
		// A refusal uses RET_OPERATION_CANCELLED, like a declined untrusted suite, but here it
		// carries the notify URL, so it is reported as STATUS_USER_CANCELLED.
		if (!statusHandler.promptForAnswer(entry, code)) {
			throw new AmsException(RET_OPERATION_CANCELLED, 
				MidpMsg.getString("InstallProcess.promptForUpdate.error.midlet_already_installed"), notNotifyURL);		
		}
	}
}
