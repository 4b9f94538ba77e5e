/*
 * MidletCatalog keeps the installed MIDlet suites in memory as a Vector of MidletEntry tables,
 * read from a "midlet.catalog" properties file in its directory and rewritten after every install,
 * uninstall or close. Loading reads the "Midlet-Ids" list, splits it on commas, and builds one
 * entry per id from the keys that carry that id as a prefix. Writing first merges in entries that
 * are in the file but not in memory and whose JAR still exists, then writes every entry's keys
 * followed by the id list. Uninstalling also posts a delete notification, removes the suite's
 * record stores and deletes its JAD and JAR files.
 */
package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.DeviceOptions;
import com.ibm.ive.midp.MidletProperties;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.connection.file.FileOutputStream;
import com.ibm.oti.midlet.help.MidletLoader;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.rms.RecordStoreException;

/**
 * class MidletCatalog
 */
public class MidletCatalog implements MidpConstants {		

  private final static char FIELD_SEPARATOR_CHARACTER = '~';
  private final static String EOL = "\n";
  /**
   * Taken from the running platform, so catalog and suite paths use the host's separator.
   */
  private final static String PATH_SEPARATOR = System.getProperty("file.separator");
  private final static String MIDLET_CATALOG_FILE = "midlet.catalog";
  
  /**
   * The value is the comma-separated list of every entry id; the line is written last by
   * writeCatalog and read first by loadMidletCatalog.
   */
  private final static String KEY_MIDLETID_LIST = "Midlet-Ids";
  private final static char MIDLET_ID_SEPERATOR = ',';

  /** recovered midlet catalog */
  protected Vector fCatalog;

  /** our directory */
  protected String fDirectory = null;

  /** The default catalog */
  protected static MidletCatalog gDefaultCatalog;  

  /**
	* Constructs a MidletCatalog object from the specified directory
	*/
  public MidletCatalog(String homeDirectory){
	fDirectory = homeDirectory;
	loadCatalog();
  }

  /**
   * Get the default Midlet Catalog
   */
  public static MidletCatalog getDefault() {
    
    if (gDefaultCatalog == null) {
    
      // The directory is chosen in order: the device storage option, then the "midlet.store"
      // property, then "user.home", with an empty string treated like an unset value.
      String location = (String) DeviceOptions.getDeviceOptions().getValue(DeviceOptions.OPTION_STORAGE_LOCATION);
			if ((location == null) || (location.length() == 0)) {
				location = System.getProperty("midlet.store"); //$NON-NLS-1$
			}
      if ( (location == null) || (location.length() == 0) ) {
			location = System.getProperty("user.home"); //$NON-NLS-1$
			}
			
      // For a location of "/home/u" and separator "/", the catalog lives in
      // "/home/u/Midlets/midlet.catalog".
      gDefaultCatalog = new MidletCatalog(location + PATH_SEPARATOR + "Midlets"); //$NON-NLS-1$
      
    }
    
    return gDefaultCatalog;
  }
  
  /**
   * Each key becomes one line "<id>.<key>: <value>", e.g. id "A123B" and key "MidletEntry.name"
   * give "A123B.MidletEntry.name: Game"; recoverMidletEntry strips the "A123B." prefix to get the
   * key back. The bytes use the platform default encoding.
   */
  public static void writeCatalogEntry(MidletEntry entry, OutputStream outputStream) throws IOException {
    Enumeration e = entry.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      Object value =  entry.get(key);
      String line =  entry.midletID + "." + key + ": " + value + EOL; //$NON-NLS-5$
      outputStream.write(line.getBytes());
      
    }
  }

  /**
   * The id is a letter from the 24-letter alphabet, the current time in milliseconds, then another
   * such letter, e.g. "K1700000000000R".
   */
  private static String generateMidletID() {
		String alpha = "ABCDEFGHJKLMNPQRSTUVWXYZ"; //$NON-NLS-1$
		int m1 = Tools.getRandomInt(0, alpha.length() - 1);
		int m2 = Tools.getRandomInt(0, alpha.length() - 1);
    
		String fileID = alpha.substring(m1, m1 + 1) +
						 System.currentTimeMillis() +
						 alpha.substring(m2, m2 + 1);
		return fileID;
  }

  /**
   * Generates a MIDlet id for which no .jar file exists yet.
   * @return the unique MIDlet id
   */
  private String generateUniqueId() {
    // Keeps generating ids until opening "<directory>/<id>.jar" throws
    // ConnectionNotFoundException; when such a file does exist, the stream is closed and another
    // id is tried.
    for(;;){
      String midletID = generateMidletID();
      String jadFile = getMidletFilename(midletID, ".jar"); //$NON-NLS-1$
      try {
        FileInputStream stream = new FileInputStream(jadFile);
        try {
          stream.close();
        } catch (IOException e) {
          // ignore exception
        }
      } catch (ConnectionNotFoundException e) {
        return midletID;
      }
    }
  }

  public String getMidletFilename(MidletEntry entry, String suffix) {
    return getMidletFilename(entry.midletID, suffix);
  }

  private String getMidletFilename(String id, String suffix) {
     return fDirectory + PATH_SEPARATOR + id + suffix;
  }

  static void fileDelete(String fileName) {
      NativeDeleteFile(fileName);
  }

  /**
   * Every separator ends a token and empty tokens are kept as "", and the text after the last
   * separator is always added. "A,,B" gives ["A", "", "B"], "A," gives ["A", ""] and "" gives
   * [""].
   */
  private static Vector tokenize(String s, char tokenSeperator) {
    Vector v = new Vector(20);
    int len = s.length();
    int start = 0;
    int end = 0;

    for (int i = 0; i < len; i++) {
      if (s.charAt(i) == tokenSeperator) {
        end = i;
        if (end > start)
          v.addElement(s.substring(start, end));
        else
          v.addElement("");
        start = i + 1;
      }
    }

    end = len;
    if (end > start)
      v.addElement(s.substring(start, end));
    else
      v.addElement("");

    return v;
  }

  /**
	* Loads a MIDlet catalog from an file in the file system.
	*
	* @param catalogFile name of the file to be loaded
	* @return catalog a Vector filled with MIDlet entries
	*/
  static Vector loadMidletCatalog(String catalogFile) {
    Vector catalog = new Vector();
    
    MidletProperties properties = new MidletProperties(catalogFile, null);
    
    String midletIdList = (String) properties.get(KEY_MIDLETID_LIST);
    // Without an id list no entries are recovered, even if other keys are present.
    if (midletIdList == null) {
      return catalog;
    }
    
    Vector midletIds = tokenize(midletIdList, MIDLET_ID_SEPERATOR);
    
    for (int i = 0; i < midletIds.size(); i++) {
      String id = (String) midletIds.elementAt(i);
      MidletEntry entry = recoverMidletEntry(id, properties);
      catalog.addElement(entry);
    }
 
    return catalog;
  }

  /**
   * Scans every property key and keeps only those starting with "id." under the shortened key. The
   * trailing period keeps id "A1" from taking the keys of "A12", since "A12.x" does not start with
   * "A1.".
   */
  protected static MidletEntry recoverMidletEntry(String id, MidletProperties properties) {
    MidletEntry entry = new MidletEntry();
    entry.midletID = id;
    String keyPrefix = id + ".";

	int prefixLength = keyPrefix.length();
    Enumeration e = properties.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      String value = (String) properties.get(key);
      if(key.startsWith(keyPrefix)) {
      	String realKey = key.substring(prefixLength);
        entry.put(realKey, value);
      }
    }
    return entry;
  }

  private static synchronized void NativeDeleteFile(String fileName) {
    new java.io.File(fileName).delete();
  }
  
  /**
   * Get's a midlet entry that exactly matches the required name and vendor
   */
	public MidletEntry findMatchingEntry(
						String name,
						String vendor) {
        // Returns the first entry, in catalog order, whose name and vendor both equal the
        // arguments; name and vendor must be non-null because equals is called on them.
        int entries = getMidletCount();

		for (int i = 0; i < entries; i++) {
			MidletEntry entry = getMidlet(i);
			// both the name and vendor have to match
			if ((name.equals(entry.getName()))
			&& (vendor.equals(entry.getVendor()))) {
				return entry;
			}
		}
		return null;
	}

    /**
     * Moves the file, replacing newName; 0 when done, -1 when not.
     */
    public static int renameFile(String oldName, String newName) {
      // The target is deleted before renaming, so if the rename then fails the old file at newName
      // is already gone.
      java.io.File target = new java.io.File(newName);
      target.delete();
      return new java.io.File(oldName).renameTo(target) ? 0 : -1;
    }
    
    public MidletEntry createNewMidletEntry() {
      // The new entry has no keys yet and is not added to the catalog until installMidlet is
      // called.
      MidletEntry entry = new MidletEntry();
      entry.midletID = generateMidletID();
      return entry;
    }
    
        /**
	* Adds a MIDlet into the install catalog
	* @param newEntry MIDlet entry to install
	* @exception AmsException thrown when there is an error writing the catalog
         */
    public void installMidlet(MidletEntry newEntry) throws AmsException {
		// With no updatedMidlet the entry is simply appended. Otherwise the old entry is replaced
		// at its own index so list order is kept; it is appended if the old entry is not found.
		// Vector.indexOf uses Hashtable.equals, which compares contents, so the first entry with
		// identical mappings is the one matched.
		if (newEntry.updatedMidlet == null) {
			fCatalog.addElement(newEntry);
		} else {
			// Update an existing Midlet
			// remove previous Midlet and throw it away.
			int lastIndex = fCatalog.indexOf(newEntry.updatedMidlet);
			if (lastIndex == -1) {
				fCatalog.addElement(newEntry);
			} else {
				fCatalog.removeElementAt(lastIndex);
				// Deletes the old entry's JAD and JAR before the new entry goes in, so the new
				// entry must refer to different files.
				throwAwayMidlet(newEntry.updatedMidlet);
				fCatalog.insertElementAt(newEntry, lastIndex);
			}
		}
		writeCatalog();
	}

    public void reportStatus(int status, String URL) {
    
    // A null URL means no notification was requested and nothing is sent.
    if (URL == null) {
      return;
    }
    
		OutputStream outputStream;
		Connection connection = null;
		
		try {

			connection = Connector.open(URL);

			if (connection instanceof HttpConnection) {
				((HttpConnection) connection).setRequestMethod("POST"); //$NON-NLS-1$
			}

			if (connection instanceof OutputConnection) {
				
				outputStream = ((OutputConnection) connection).openOutputStream();
				
				// The body is the status code, a space and its text, e.g. 912 gives "912 Deletion
				// Notification"; a code not listed gives "912 " style output with only the
				// trailing space.
				String message = Integer.toString(status) + " ";
				
				switch (status) {
					case STATUS_SUCCESS:
						message += "Success";
						break;
					case STATUS_INSUFFICIENT_MEMORY:
						message += "Insufficient Memory";
						break;
					case STATUS_USER_CANCELLED:
						message += "User Cancelled";
						break;
					case STATUS_LOSS_OF_SERVICE:
						message += "Loss of Service";
						break;
					case STATUS_JAR_SIZE_MISMATCH:
						message += "JAR size mismatch";
						break;
					case STATUS_ATTRIBUE_MISMATCH:
						message += "Attribue Mismatch";
						break;
					case STATUS_INVALID_DESCRIPTOR:
						message += "Invalid Descriptor";
						break;
					case STATUS_INVALID_JAR:
						message += "Invalid JAR";
						break;
					case STATUS_INCOMPATIBLE_PROFILE:
						message += "Incompatible Configuration or Profile";
						break;
					case STATUS_AUTHENTICATION_FAILURE:
						message += "Application authentication failure";
						break;
					case STATUS_AUTHORIZATION_FAILURE:
						message += "Application authorization failure";
						break;
					case STATUS_PUSH_FAILURE:
						message += "Push registration failure";
						break;
					case STATUS_DELETE_NOTIFICATION:
						message += "Deletion Notification";
						break;
				}
				outputStream.write(message.getBytes());
				
				outputStream.close();
			} else {
				System.err.println(MidpMsg.getString("MidletCatalog.reportStatus.error.output_not_allowed", URL)); //$NON-NLS-1$
			}
			connection.close();
		} catch (IOException e) {
      System.err.println(MidpMsg.getString("MidletCatalog.reportStatus.error.IOException", e.getMessage())); //$NON-NLS-1$
	  e.printStackTrace();
    }
	}
        
	public void uninstallMidlet(MidletEntry targetMidlet) throws AmsException {
		// Callers must pass an entry that is in the loaded catalog; otherwise an AmsException is
		// thrown before anything is deleted.
		if (fCatalog == null || targetMidlet == null) {
			throw new NullPointerException();
		}

		int midletIndex = fCatalog.indexOf(targetMidlet);
		if (midletIndex == -1) {
			throw new AmsException(RET_INTERNAL_ERROR, MidpMsg.getString("MidletCatalog.uninstallMidlet.error.midlet_not_found")); //$NON-NLS-1$
		}

		// get the delete notification url
        MidletProperties props = targetMidlet.getProperties();
        // Properties are read from the JAD and the JAR manifest, so this must happen before
        // throwAwayMidlet deletes those files.
        String deleteNotifyURL = (String) props.get("MIDlet-Delete-Notify"); //$NON-NLS-1$
        // send the delete notification, then delete the midlet
		if (deleteNotifyURL != null) {
			reportStatus(STATUS_DELETE_NOTIFICATION, deleteNotifyURL);    
		}
		// Record stores are found by suite name and vendor, so they are removed while the entry
		// still holds them, then the files, then the catalog row, and finally the file is
		// rewritten.
		deleteRecordStores(targetMidlet);
		throwAwayMidlet(targetMidlet);
		fCatalog.removeElementAt(midletIndex);
		writeCatalog();
	}
	
	/**
	* Writes the MIDlet catalog to disk.
	* @exception Throws an AmsException if the the catalog could not be written.
	*/
	protected synchronized void writeCatalog() throws AmsException {
		String allMidletIds = KEY_MIDLETID_LIST + ": "; //$NON-NLS-1$
		// Another VM, such as a suite launched from here, may have installed into the file since it
		// was read: its entries, whose JAR is there, are kept. A removed suite's JAR is deleted.
		Vector written = loadMidletCatalog(fDirectory + PATH_SEPARATOR + MIDLET_CATALOG_FILE);
		for (int i = 0; i < written.size(); i++) {
			MidletEntry entry = (MidletEntry) written.elementAt(i);
			boolean known = false;
			// Compares ids against every in-memory entry, including ones appended in earlier
			// passes of this loop, so an id appears once.
			for (int k = 0; k < getMidletCount(); k++) known |= entry.midletID.equals(getMidlet(k).midletID);
			if (!known && entry.getJarFile() != null && new java.io.File(entry.getJarFile()).exists())
				fCatalog.addElement(entry);
		}

    	try {
    		FileOutputStream output =
    				new FileOutputStream(fDirectory + PATH_SEPARATOR + MIDLET_CATALOG_FILE, false);

          try {
            for (int i = 0; i < getMidletCount(); i++) {
              MidletEntry entry = getMidlet(i);
              allMidletIds += (entry.midletID + MIDLET_ID_SEPERATOR);
              writeCatalogEntry(entry, output);
            }
            // Drops the last comma: "Midlet-Ids: A1,B2," becomes "Midlet-Ids: A1,B2". With no
            // entries it only trims the trailing space and nothing is written, leaving an empty
            // file that loads as an empty catalog.
            allMidletIds = allMidletIds.substring(0, allMidletIds.length() - 1) + EOL;
            if (getMidletCount() > 0) {
              output.write(allMidletIds.getBytes());
            }
          } catch (IOException e1) {
          	throw new AmsException(RET_INTERNAL_ERROR,
              MidpMsg.getString("MidletCatalog.writeCatalog.error.IOException", e1.getMessage())); //$NON-NLS-1$
          } finally {
            try {
              output.close();
            } catch (IOException e) {
              // do nothing
            }
          }
    		} catch (ConnectionNotFoundException e) {
    			throw new AmsException(RET_INTERNAL_ERROR,
    				MidpMsg.getString("MidletCatalog.writeCatalog.error.catalog_not_found", e.getMessage())); //$NON-NLS-1$
    		} 
      }

	/**
	* Deletes the entries files (.jad and .jar) for this entry. This does not update the catalog.
	*/
	public void throwAwayMidlet(MidletEntry entry) {

		// Only files whose paths are recorded in the entry are deleted; the catalog itself is left
		// unchanged.
		String jadFile = (String) entry.get(MidletEntry.KEY_JAD_FILE);

		if (jadFile != null) {
			fileDelete(jadFile);
		}

		String jarFile = (String) entry.get(MidletEntry.KEY_JAR_FILE);
  
      	if (jarFile != null) {
        	fileDelete(jarFile);
        }
	}

	public int getMidletCount() {
		return fCatalog.size();
	}

	/**
	 * Positions run from 0 to getMidletCount() - 1; Vector.elementAt throws outside that range.
	 */
	public MidletEntry getMidlet(int position) {
		return (MidletEntry)fCatalog.elementAt(position);
	}

    public void deleteRecordStores(MidletEntry entry) {
		String suiteName = entry.getName();
		String vendor = entry.getVendor();
        
        String[] stores = MidletLoader.listStores(suiteName, vendor);
        
        // A null list means the suite has no stores, so there is nothing to remove.
        if (stores == null) {
          return;
        }
        
        for (int i = 0; i < stores.length; i++) {
          try {
            // Each store is removed on its own; a failure is printed and the remaining stores are
            // still tried.
            MidletLoader.removeStore(suiteName, vendor, stores[i]);
          } catch (RecordStoreException e) {
            System.err.println(MidpMsg.getString("MidletCatalog.deleteRecordStores.error.RecordStoreException", //$NON-NLS-1$
               new String[] {stores[i], suiteName, e.getMessage()}));
          }
        }
    }

    public void close() {
		try {
			// Errors are printed instead of thrown, so closing never fails, though the file may
			// not be updated.
			writeCatalog();
		} catch (AmsException e) {
			e.printStackTrace();
		}
    }

	/**
	* Load the MIDlet Entries for this catalog.
	*/
    private synchronized void loadCatalog() {
		// Replaces the in-memory list entirely; it is called from the constructor, so fCatalog is
		// set before any other method runs.
		fCatalog = loadMidletCatalog(fDirectory + PATH_SEPARATOR + MIDLET_CATALOG_FILE);
	}

}
