package com.ibm.ive.midp.ams;

/**
 * Classes implement this interface to use the constants without qualifying them. The PROMPT flags
 * use separate bits, so they can be combined: 0x1001 | 0x10000 = 0x11001. The INSTALL options 0x11
 * to 0x18 share bit 0x10 and differ in the low bits, and DIFFERENT_LOCATION is a separate bit. The
 * STATUS codes 900 to 912 are the numbers reportStatus sends ahead of their text.
 */
public interface MidpConstants {

/*
* Enum of download failures
*/
public final static int
	RET_ILLEGAL_ARGUMENT = 1,     // illegal URL passed
	RET_MIDLET_NOT_FOUND = 2,     // MIDlet not found
	RET_OUT_OF_MEMORY = 3,        // out of memory
	RET_FILE_OPEN_FAILURE = 4,    // error creating JAR file
	RET_HOST_NOT_FOUND = 5,		 //The usual IP error
    RET_INVALID_SCHEME = 6,		 // unknown protocol 
    RET_MALFORMED_URL = 7,		 // malformed url
    RET_INVALID_DESCRIPTOR_FILE = 8, // descriptor file error
    RET_CONNECTION_FAILED = 9,	 // unable to connect to URL
    RET_COMM_FAILURE = 10,		 // communication failure
    RET_GATEWAY_BUSY = 11,		// Gateway busy error
    RET_IO_ERROR = 12,		// generic IO error
    RET_OPERATION_CANCELLED = 13,		// operation cancelled
    RET_UNKOWN_AUTHENTICATION_MODE = 14,		// unknown authentication mode
    RET_SIGNATURE_PROBLEM = 15,		// problem with signature
    RET_JAR_SIZE_MISMATCH = 16,		// jar file size mismatch
    RET_CONFIG_PROFILE_PROBLEM = 17,		// mismatch or unknown
    RET_INVALID_JAR_FILE = 18,
    RET_ATTRIBUTE_MISMATCH = 19,
    RET_INVALID_PERMISSION = 20,
    RET_INTERNAL_ERROR = 255;

/*
* Flags for promptForAnswer when a version exists
*/
public final static int
    PROMPT_SAME_VERSION_EXISTS = 0x1001,
    PROMPT_EARLIER_VERSION_EXISTS = 0x1002,
    PROMPT_LATER_VERSION_EXISTS = 0x1004,
    PROMPT_DIFFERENT_LOCATION = 0x10000,
    PROMPT_UNTRUSTED_MIDLET = 0x10000000;

/*
* Installation options 
*/
public final static int
    INSTALL_MIDLET = 0x11,
    UPDATE_IF_LATER_VERSION = 0x12,
    UPDATE_IF_SAME_OR_LATER = 0x14,
    UPDATE_ANY = 0x18,
    DIFFERENT_LOCATION = 0x100;

    /*
    * MIDlet install notification string 
    */
    public final static String KEY_INSTALL_NOTIFY = "MIDlet-Install-Notify"; //$NON-NLS-1$


    /*
    * JAD attributes 
    */
    public final static String KEY_MIDLET_NAME = "MIDlet-Name"; //$NON-NLS-1$
    /**
     * These names must match the attribute names exactly as they are written in JAD and manifest
     * files.
     */
    public final static String KEY_MIDLET_VENDOR = "MIDlet-Vendor"; //$NON-NLS-1$
    public final static String KEY_MIDLET_VERSION = "MIDlet-Version"; //$NON-NLS-1$
    public final static String KEY_MIDLET_DESCRIPTION = "MIDlet-Description"; //$NON-NLS-1$
    public final static String KEY_MIDLET_INFO_URL = "MIDlet-Info-URL"; //$NON-NLS-1$
    /**
     * These two keys hold the MIDP profile and CLDC configuration a suite requires, which are
     * checked against the device.
     */
    public final static String KEY_MIDLET_PROFILE = "MicroEdition-Profile"; //$NON-NLS-1$
    public final static String KEY_MIDLET_CONFIGURATION = "MicroEdition-Configuration"; //$NON-NLS-1$
    
    /** 
     * permissions
     */
    public final static String KEY_MIDLET_PERMISSIONS = "MIDlet-Permissions";
    /**
     * Lists permissions the suite can run without, in contrast to MIDlet-Permissions, which lists
     * those it needs.
     */
    public final static String KEY_MIDLET_PERMISSIONS_OPT = "MIDlet-Permissions-Opt";
           
    /*
    * Operation Completed Status 
    */
    public final static int STATUS_SUCCESS = 900,
        STATUS_INSUFFICIENT_MEMORY = 901,
        STATUS_USER_CANCELLED = 902,
        STATUS_LOSS_OF_SERVICE = 903,
        STATUS_JAR_SIZE_MISMATCH = 904,
        STATUS_ATTRIBUE_MISMATCH = 905,
        STATUS_INVALID_DESCRIPTOR = 906,
        STATUS_INVALID_JAR = 907,
        STATUS_INCOMPATIBLE_PROFILE = 908,
        STATUS_AUTHENTICATION_FAILURE = 909,
        STATUS_AUTHORIZATION_FAILURE = 910,
        STATUS_PUSH_FAILURE = 911,
        STATUS_DELETE_NOTIFICATION = 912;
}
