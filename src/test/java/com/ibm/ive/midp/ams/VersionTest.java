/*
 * Checks that Version compares dot-separated numbers one by one: 10 beats 2, leading zeros are
 * ignored, and extra tokens make a version later than its prefix.
 */
package com.ibm.ive.midp.ams;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

	@Test
	public void comparesVersionsTokenByToken() {
		Version version = new Version("1.2.3");
		assertTrue(version.laterThan("1.2"));
		assertTrue(version.earlierThan("1.10"));
		assertTrue(version.equals("01.2.3"));
		assertFalse(version.laterThan("1.2.3"));
		assertTrue(new Version("2").laterThan(version));
	}
}
