package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.DeviceOptions;
import com.ibm.oti.connection.file.FileInputStream;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * This class is used to configure the launching of a specific 
 * alternative VM. It adds command line options as needed.
 * <p>
 * There are some system properties that are recognized as a means to override
 * various aspects of the VM environment:
 * <dl>
 * <dt>com.ibm.midp.vm.executable</dt>
 * <dd>Specifies the path to the executable to launch</dd>
 * <dt>com.ibm.midp.vm.classpath</dt>
 * <dd>Specifies additional classpath entries that should be added to
 * the classpath</dd>
 * <dt>com.ibm.midp.vm.bootclasspath</dt>
 * <dd>Specifies additional bootclasspath entries that should be added to
 * the bootclasspath</dd>
 * </dl>
 * <p>
 * If the com.ibm.midp.vm.executable is not set then it is assumed to be the
 * "bin/j9midpng.exe" below the install path.
 * If com.ibm.midp.vm.classpath is not set then it is assumed to be the 
 * "lib/charconv.zip" file below the install path.
 * com.ibm.midp.vm.bootclasspath has no default.
 * 
 * <p>
 * NativeGetJxeLocation gets the jxe location of the running VM.
 */
public class LaunchConfiguration {

	/**
	 * the home directory of this JVM.
	 */
	protected String fIveHome;

	/**
	 * the jxe to use by this VM (by default)
	 */
	protected String fJXEPath;

	/**
	 * the system dependent file separator. 
	 */
	protected final static String SERARATOR = System.getProperty("file.separator");
	protected final static String ARG_JXE_PREFIX = "-jxe:";
	protected final static String ARG_CLASSPATH_PREFIX = "-classpath ";
	protected final static String ARG_BOOTCLASSPATH_PREFIX = "-Xbootclasspath/a:";
	protected final static String ARG_LIBRARIES = "-jcl:mpng:loadlibrary=ivempng21";
	protected final static String ARG_MAIN_CLASS = "javax.microedition.lcdui.AppManager";
	protected final static String PROPERTY_HTTP_AGENT = "http.agent";
	protected final static String PROPERTY_USERHOME = "user.home";
	protected final static String PROPERTY_MIDLET_STORE = "midlet.store";
	protected final static String PROPERTY_VM_EXECUTABLE = "com.ibm.midp.vm.executable";
	protected final static String PROPERTY_VM_CLASSPATH = "com.ibm.midp.vm.classpath";
	protected final static String PROPERTY_VM_BOOTCLASSPATH = "com.ibm.midp.vm.bootclasspath";
	
	/**
	 * the default relative path to the JXE. 
	 */
	protected final static String DEFAULT_JXE_LOCATION = new StringBuffer().append(SERARATOR).append("lib").append(SERARATOR)
	.append("jclMidpNG").append(SERARATOR).append("jclMidpNG.jxe").toString();

	/**
	 * the default relative path to the J9 executable. 
	 */
	protected final static String DEFAULT_EXE_LOCATION = new StringBuffer().append(SERARATOR).append("bin").append(SERARATOR)
	.append("j9midpng.exe").toString();

	/**
	 * the default relative path to the character converters. 
	 */
	protected final static String DEFAULT_CONV_LOCATION = new StringBuffer().append(SERARATOR).append("lib").append(SERARATOR)
	.append("charconv.zip").toString();

	/**
	 * Get the IVE home directory.
	 * 
	 * @return the IVE home directory as a String.
	 */
	public String getIveHome() {
		// java.home is read once and cached; calling setIveHome before the first call overrides
		// it, and setting null makes the next call read java.home again.
		if(fIveHome == null) {
			fIveHome = System.getProperty("java.home");
		}
		return fIveHome;
	}
	/**
	 * Set the IVE home directory.
	 * @param the fully qualified path to the ive home
	 */
	public void setIveHome(String iveHome) {
		fIveHome = iveHome;
	}

	/**
	 * Get the JXE path.
	 * look for the jxe in the default
	 * locations.
	 * 
	 * @return the jxe path.  an empty string if not found
	 */
	protected String getJXEPath() {
		// Example: home "/ive" gives "/ive/lib/jclMidpNG/jclMidpNG.jxe". If opening fails, "" is
		// cached and the path is not probed again.
		if(fJXEPath == null) {
			fJXEPath = new StringBuffer().append(getIveHome()).append(DEFAULT_JXE_LOCATION).toString();
			try {
				FileInputStream f = new FileInputStream(fJXEPath);
				f.close();
			} catch (ConnectionNotFoundException e) {
				fJXEPath = "";
			} catch (IOException e) {
			}
		}
		return fJXEPath;
	}

	/**
	 * Get the classpath additions for the jar file.
	 * @return the classpath fragment additions.
	 */
	protected String getClasspathAdditions() {
		// the classpath to the character convertors
		String classpathAdditions = System.getProperty(PROPERTY_VM_CLASSPATH);
		// When set, the property replaces the default entirely, even if it is empty.
		if(classpathAdditions != null)
			return classpathAdditions;
		String charConv = new StringBuffer().append(getIveHome()).append(DEFAULT_CONV_LOCATION).toString();
		try {
			FileInputStream f = new FileInputStream(charConv);
			try {
				f.close();
			} catch(java.io.IOException e) {
				// ignore exception
			}
		} catch (ConnectionNotFoundException e) {
			// "" means no addition, and getClasspath then appends nothing.
			return "";
		} 
		return charConv;
	}

	/**
	 * Get the program needed to run this application.
	 * 
	 * @return the program (a fully qualified path) used to run this midlet.
	 */
	public String getProgramName() {
		String property = System.getProperty(PROPERTY_VM_EXECUTABLE);
		if(property != null)
			return property;
		return new StringBuffer().append(getIveHome()).append(DEFAULT_EXE_LOCATION).toString();
	}

	/**
	 * Get the the classpath for the jar file.
	 * @param entry The JAR entry
	 * @return the properly formated classpath.
	 */
	protected String getClasspath(MidletEntry entry) {
		StringBuffer classpath = new StringBuffer();
		classpath.append(entry.getJarFile());
		String classpathAdditions = getClasspathAdditions();
		if(classpathAdditions != null && classpathAdditions.length() > 0) {
			// The separator is always ';', on any platform. Example:
			// "app.jar;/ive/lib/charconv.zip".
			classpath.append(';');
			classpath.append(classpathAdditions);
		}
		// The whole joined classpath is quoted as one value.
		return quoteIfNeeded(classpath.toString());
	}

	/**
	 * Get the program arguments used to launch the midlet.
	 * @param entry The JAR file entry
	 * @param vmOptions additional VM options, may be null
	 * @return the properly formated program arguments
	 */
	public String getProgramArguments(MidletEntry entry,String vmOptions) {
		StringBuffer buffer = new StringBuffer();
		// set some of the system properties
		String userhome = System.getProperty(PROPERTY_USERHOME);
		// user.home, http.agent and midlet.store are passed on, so the launched VM sees the same
		// values as this one, and the same store.
		if(userhome != null) {
			String override = new StringBuffer().append("-D").append(PROPERTY_USERHOME).append('=').append(userhome).toString(); 
			buffer.append(quoteIfNeeded(override));
			buffer.append(' ');
		}
		String store = System.getProperty(PROPERTY_MIDLET_STORE);
		if(store != null) {
			buffer.append(quoteIfNeeded("-D" + PROPERTY_MIDLET_STORE + '=' + store));
			buffer.append(' ');
		}
		String httpAgent = System.getProperty(PROPERTY_HTTP_AGENT);
		if(httpAgent != null) {
			String override = new StringBuffer().append("-D").append(PROPERTY_HTTP_AGENT).append('=').append(httpAgent).toString(); 
			buffer.append(quoteIfNeeded(override));
			buffer.append(' ');
		}
		// vmOptions are appended verbatim, without quoting.
		if(vmOptions != null && vmOptions.length() > 0) {
			buffer.append(vmOptions);
			buffer.append(' ');
		}
		// set the classpath and the classpath directive.
		buffer.append(ARG_CLASSPATH_PREFIX);
		buffer.append(getClasspath(entry));
		buffer.append(' ');
		// has something been added to the boot classpath
		String bootclasspathAdditions = System.getProperty(PROPERTY_VM_BOOTCLASSPATH);
		// An empty property still produces a bare "-Xbootclasspath/a:".
		if(bootclasspathAdditions != null) {
			buffer.append(quoteIfNeeded(new StringBuffer().append(ARG_BOOTCLASSPATH_PREFIX).append(bootclasspathAdditions).toString()));
			buffer.append(' ');
		}
		// now for the jxe executable
		boolean jxeOptionUsed = false;
		// The native location takes precedence; the default path is used only when it is null or
		// empty.
		String jxepath = NativeGetJxeLocation();
		if(jxepath == null || jxepath.length() == 0) {
			jxepath = getJXEPath();
		}
		if(jxepath != null && jxepath.length() != 0) {
			buffer.append(quoteIfNeeded(new StringBuffer().append(ARG_JXE_PREFIX).append(jxepath).toString()));
			buffer.append(' ');
			jxeOptionUsed = true;
		}
		// Without a jxe, the library option and the main class are passed instead.
		if(!jxeOptionUsed) {
			// jxe not found so default libraries are used.
			buffer.append(ARG_LIBRARIES);
			buffer.append(' ');
			// now the main class
			buffer.append(ARG_MAIN_CLASS);
			buffer.append(' ');
		}
		
		// jad file
		String jadFile = entry.getJadFile();
		if(jadFile != null)
			buffer.append(quoteIfNeeded(jadFile));
		// device specific options
		DeviceOptions options = DeviceOptions.createDeviceOptions(entry);
		buffer.append(' ');
		buffer.append(options.getCommandLineArgs());

		return buffer.toString();
	}

	protected String quoteIfNeeded(String value) {
		// Only a space triggers quoting. Example: "a b" becomes "\"a b\"".
		if(value.indexOf(' ') != -1) {
			return new StringBuffer().append('"').append(value).append('"').toString();
		} else 
			return value;
	}

	/**
	 * get jxe used by this VM
	 * @return the location of the jxe.
	 */
	public static String getJxeLocation() {
		return NativeGetJxeLocation();
	}

	/**
	 * get the jxe location of the running VM; a Java VM runs from no jxe image
	 * @return the location of the jxe, or null.
	 */
	private static String NativeGetJxeLocation() {
		return null;
	}

}
