/*
 * Stand-in for the VM class library's MIDlet loader, which cannot be had here: each suite's
 * record stores (<store>.rms), metadata and permission modes are kept in files under
 * <store>/Midlets/rms/<suite id>/, the store found as the catalog's is: the storageLocation device
 * option, else midlet.store, else user.home.
 */
package com.ibm.oti.midlet.help;

import com.ibm.ive.midp.DeviceOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public class MidletLoader {
	private static String gVendor;

public static void init(String suiteName, String vendor) {
	gVendor = vendor;
}

public static String getVendor() {
	return gVendor;
}

/** The same id for the same name and vendor, in every process. */
public static String getMidletSuiteId(String suiteName, String vendor) {
	try {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest((vendor + "\n" + suiteName).getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		StringBuffer id = new StringBuffer();
		for (int i = 0; i < 8; i++) id.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
		return id.toString();
	} catch (NoSuchAlgorithmException | IOException e) {
		throw new RuntimeException(e);
	}
}

public static File getSuiteDirectory(String suiteId) {
	DeviceOptions options = DeviceOptions.getDeviceOptions();
	String root = options == null ? null : (String) options.getValue(DeviceOptions.OPTION_STORAGE_LOCATION);
	if (root == null || root.length() == 0) root = System.getProperty("midlet.store"); //$NON-NLS-1$
	if (root == null || root.length() == 0) root = System.getProperty("user.home"); //$NON-NLS-1$
	return new File(new File(new File(root, "Midlets"), "rms"), suiteId); //$NON-NLS-1$ //$NON-NLS-2$
}

static Properties load(String suiteId, String name) {
	Properties properties = new Properties();
	File file = new File(getSuiteDirectory(suiteId), name);
	if (file.exists()) {
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	return properties;
}

static void save(String suiteId, String name, Properties properties) {
	File directory = getSuiteDirectory(suiteId);
	directory.mkdirs();
	try (OutputStream out = new FileOutputStream(new File(directory, name))) {
		properties.store(out, null);
	} catch (IOException e) {
		e.printStackTrace();
	}
}

public static String getMetadataEntry(String suiteId, String namespace, String key) {
	return load(suiteId, "metadata.properties").getProperty(namespace + "/" + key); //$NON-NLS-1$ //$NON-NLS-2$
}

public static void setMetadataEntry(String suiteId, String namespace, String key, String value) {
	Properties metadata = load(suiteId, "metadata.properties"); //$NON-NLS-1$
	metadata.setProperty(namespace + "/" + key, value); //$NON-NLS-1$
	save(suiteId, "metadata.properties", metadata); //$NON-NLS-1$
}

/** The mode the user chose for the permission: 1 deny, 5 blanket, 0 none. */
public static int getPermissionMode(String suiteId, String permission) {
	return Integer.parseInt(load(suiteId, "permissions.properties").getProperty(permission, "0")); //$NON-NLS-1$ //$NON-NLS-2$
}

public static void setPermissionMode(String suiteId, String permission, int mode) {
	Properties modes = load(suiteId, "permissions.properties"); //$NON-NLS-1$
	modes.setProperty(permission, String.valueOf(mode));
	save(suiteId, "permissions.properties", modes); //$NON-NLS-1$
}

/** The names of the suite's record stores, or null when it has none. */
public static String[] listStores(String suiteName, String vendor) {
	String[] files = getSuiteDirectory(getMidletSuiteId(suiteName, vendor)).list();
	Vector stores = new Vector();
	for (int i = 0; files != null && i < files.length; i++) {
		if (files[i].endsWith(".rms")) stores.addElement(files[i].substring(0, files[i].length() - 4)); //$NON-NLS-1$
	}
	if (stores.isEmpty()) return null;
	String[] result = new String[stores.size()];
	stores.copyInto(result);
	return result;
}

public static void removeStore(String suiteName, String vendor, String store) throws RecordStoreException {
	File file = new File(getSuiteDirectory(getMidletSuiteId(suiteName, vendor)), store + ".rms"); //$NON-NLS-1$
	if (!file.delete()) throw new RecordStoreException(store);
}
}
