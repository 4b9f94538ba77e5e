package com.ibm.ive.midp.ext;

import com.ibm.ive.midp.Device;
import com.ibm.oti.security.midp.ProtectionDomain;
import com.ibm.oti.security.midp.SecurityPolicy;
import com.ibm.oti.vm.VM;

public class ProgramLauncher {

    public int launchProgram(String programName, String programArgs, boolean wait) {
        int result = 0;
        int waitValue = 0;
        if (wait) {
            waitValue = 1;
        }
        
        String protectionDomainId = Device.getSecurityDomain();
        // Starts at the deny level 1, so outside the manufacturer domain only bootstrap callers
        // may launch.
        int domainPermission = 1;
        
        // in the manufacturer domain, use the highest permission level
        // for the user request permission
        if (protectionDomainId.equals("manufacturer")) {
            ProtectionDomain protectionDomain = SecurityPolicy.getInstance().getProtectionDomain(protectionDomainId);
            // In the manufacturer domain, only a highest level of 5 lets non-bootstrap callers
            // through.
            domainPermission = protectionDomain.getHighestPermissionLevel("com.ibm.ive.midp.PlatformRequest.userrequest");
        }
        
        // If the caller is not bootstrap and the permission is not always allowed (5),
        // then throw a SecurityException.
        if (!VM.callerIsBootstrap() && domainPermission != 5) {
            throw new SecurityException();
        }
        
        // wait is passed as 1 or 0. NativeLaunch is synchronized on the class, so launches
        // from different threads run one at a time.
        result = NativeLaunch(programName, programArgs, waitValue);
        
        return result;
    }
    
	/**
	 * Starts the program with the command line args (blank separated, double quotes group); with
	 * wait 1 it waits for the program to end. Returns 1 when the program started, 0 when not.
	 */
	private synchronized static int NativeLaunch(String filename, String args, int wait) {
		java.util.Vector command = new java.util.Vector();
		command.addElement(filename);
		StringBuffer token = null;
		boolean quoted = false;
		for (int i = 0; i < args.length(); i++) {
			char c = args.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				if (token == null) token = new StringBuffer();
			} else if (c == ' ' && !quoted) {
				if (token != null) command.addElement(token.toString());
				token = null;
			} else {
				if (token == null) token = new StringBuffer();
				token.append(c);
			}
		}
		if (token != null) command.addElement(token.toString());
		try {
			Process process = new ProcessBuilder(command).inheritIO().start();
			if (wait == 1) process.waitFor();
			return 1;
		} catch (java.io.IOException e) {
			return 0;
		} catch (InterruptedException e) {
			return 1;
		}
	}
}
