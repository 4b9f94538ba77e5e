package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A suite of a trusted domain has the permissions its descriptor names (device options hold for
 * the whole JVM, so this runs apart from PermissionTest's untrusted suite).
 */
public class TrustedPermissionTest extends SuiteRunner {

	public static class Checker extends PermissionTest.Midlet {
		protected void startApp() {
			PermissionTest.gResults.addElement(checkPermission("javax.microedition.io.Connector.socket") + " "
					+ checkPermission("javax.microedition.io.Connector.http"));
			super.startApp();
		}
	}

	@Test
	public void aSuiteHasEveryPermissionItsDescriptorNames() {
		SuiteRunner suite = SuiteRunner.startJad(SuiteRunner.writeJad("MIDlet-Name: Listed", "MIDlet-1: Checker, , " + Checker.class.getName(),
				"MIDlet-Permissions: javax.microedition.io.Connector.socket , javax.microedition.io.Connector.http"), "domain:manufacturer");
		suite.showing(() -> PermissionTest.gForm);
		assertEquals("[1 1]", PermissionTest.gResults.toString());
		suite.close();
	}
}
