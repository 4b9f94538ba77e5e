package com.ibm.ive.midp.ams.ui;

import java.io.FileOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * A suite's MIDlet for the application manager's tests: it writes its display width, and the
 * outcome of fetching its Report-Url when it has one, to its Report-File, and ends.
 */
public class ReportMidlet extends MIDlet {
	protected void startApp() {
		final Form form = new Form("Report");
		Display.getDisplay(this).setCurrent(form);
		new Thread() {
			public void run() {
				String report = "width " + form.getWidth();
				String url = getAppProperty("Report-Url");
				if (url != null) {
					try {
						Connector.open(url).close();
						report += " fetched";
					} catch (Exception e) {
						report += " " + e.getClass().getSimpleName();
					}
				}
				try (FileOutputStream out = new FileOutputStream(getAppProperty("Report-File"))) {
					out.write(report.getBytes("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				notifyDestroyed();
			}
		}.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
