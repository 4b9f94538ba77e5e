/*
 * Stand-in for the VM class library's MIDP security policy, which cannot be had here: the
 * protection domains read from policy.properties beside this class.
 */
package com.ibm.oti.security.midp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class SecurityPolicy {
	private static SecurityPolicy gInstance;
	private Hashtable fDomains = new Hashtable();

public static synchronized SecurityPolicy getInstance() {
	if (gInstance == null) gInstance = new SecurityPolicy();
	return gInstance;
}

/** Lines "domain.permission=default,highest" with levels 1 (denied) to 5 (allowed). */
private SecurityPolicy() {
	Properties policy = new Properties();
	try (InputStream in = SecurityPolicy.class.getResourceAsStream("policy.properties")) { //$NON-NLS-1$
		policy.load(in);
	} catch (IOException | NullPointerException e) {
		throw new RuntimeException("policy.properties", e); //$NON-NLS-1$
	}
	for (Enumeration e = policy.propertyNames(); e.hasMoreElements();) {
		String key = (String) e.nextElement();
		String domainName = key.substring(0, key.indexOf('.'));
		ProtectionDomain domain = (ProtectionDomain) fDomains.get(domainName);
		if (domain == null) {
			domain = new ProtectionDomain(domainName);
			fDomains.put(domainName, domain);
		}
		String[] levels = policy.getProperty(key).split(","); //$NON-NLS-1$
		domain.add(key.substring(domainName.length() + 1), Integer.parseInt(levels[0].trim()),
				Integer.parseInt(levels[1].trim()));
	}
}

/** The domain, or null for an unknown name. */
public ProtectionDomain getProtectionDomain(String name) {
	return name == null ? null : (ProtectionDomain) fDomains.get(name);
}
}
