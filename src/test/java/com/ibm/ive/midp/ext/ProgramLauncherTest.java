package com.ibm.ive.midp.ext;

import static org.junit.Assert.assertEquals;

import com.ibm.ive.midp.DeviceOptions;

import org.junit.Test;

/**
 * A suite of the manufacturer domain, whose policy always allows user requests, may launch a
 * program.
 */
public class ProgramLauncherTest {

	@Test
	public void manufacturerSuitesMayLaunchPrograms() {
		DeviceOptions.loadDeviceFromCommandLineArgs(new String[] {"domain:manufacturer"}, 0);
		assertEquals(1, new ProgramLauncher().launchProgram("true", "", true));
	}
}
