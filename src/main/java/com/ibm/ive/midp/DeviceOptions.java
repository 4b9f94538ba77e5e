package com.ibm.ive.midp;

import java.util.Hashtable;

/**
 * Configurable set of options used to define the MIDP device.
 * A set of platform selection bits is provided to show different
 * options on different devices. An option has both a string key
 * used to read the option from a command line or configuration file
 * and a type character describing the kind of its value.
 */
public class DeviceOptions {
    private static final String DEFAULT_OPTIONS_RESOURCE = "DefaultOptions.properties";
    /**
     * These are column indices into each gOptions row. Every row must keep this order: label,
     * platform, type, default, key.
     */
    private static final int FIELD_LABEL         = 0;
    private static final int FIELD_PLATFORM      = 1;
    private static final int FIELD_TYPE          = 2;
    private static final int FIELD_DEFAULT_VALUE = 3;
    private static final int FIELD_KEY           = 4;

    /**
     * These are bit flags, tested with & in ignorePlatform. PLATFORM_ALL is DESKTOP | SP | PPC =
     * 0x07. A PLATFORM_NONE row is never shown on any platform.
     */
    public static final int PLATFORM_NONE    = 0x00;
    public static final int PLATFORM_DESKTOP = 0x01;
    public static final int PLATFORM_SP      = 0x02;
    public static final int PLATFORM_PPC     = 0x04;
    public static final int PLATFORM_ALL     = 0x07;

    /**
     * convertStringToTypedValue uses these codes to decide how a string value is parsed.
     */
    public static final char TYPE_BOOLEAN = 'Z';
    public static final char TYPE_INTEGER = 'I';
    public static final char TYPE_STRING  = 'S';
    
    /**
     * Separates key from value, as in screenWidth:196.
     */
    private static final char ARG_ASSIGN_CHAR = ':';
    private static final String ARGS_RESET_STRING = "";

    /*
     * Options Matrix
     * This matrix defines the different options to show on the constuction window,
     * the platform they arepresent on, the data type to describe the defualt values,
     * the key used on a command line, and the default value. 
     */

    private static final Object gOptions[][] = new Object[][] {
        {MidpMsg.getString("DeviceOptions.gOptions_label.useDB"),new Integer(PLATFORM_ALL),new Character(TYPE_BOOLEAN), new Boolean(true),"useDB"},
        {MidpMsg.getString("DeviceOptions.gOptions_label.keypadGameKeys"),new Integer(PLATFORM_SP),       new Character(TYPE_BOOLEAN), new Boolean(false),"keypadGameKeys"},
        {MidpMsg.getString("DeviceOptions.gOptions_label.screenWidth"),new Integer(PLATFORM_DESKTOP),   new Character(TYPE_INTEGER), new Integer(196), "screenWidth"},
        {MidpMsg.getString("DeviceOptions.gOptions_label.screenHeight"),new Integer(PLATFORM_DESKTOP),   new Character(TYPE_INTEGER), new Integer(214), "screenHeight"},
        {MidpMsg.getString("DeviceOptions.gOptions_label.fontMono"),new Integer(PLATFORM_ALL),       new Character(TYPE_STRING), "Courier New", "fontMono"},
        {MidpMsg.getString("DeviceOptions.gOptions_label.fontProp"),new Integer(PLATFORM_ALL),       new Character(TYPE_STRING), "Verdana", "fontProp"},
        {MidpMsg.getString("DeviceOptions.gOptions_label.fontSys"),new Integer(PLATFORM_ALL),       new Character(TYPE_STRING), "Lucida Console", "fontSys"},
        {"Security Domain",          new Integer(PLATFORM_NONE),      new Character(TYPE_STRING), "untrusted", "domain"},
        {"ANY character cycle",          new Integer(PLATFORM_NONE),      new Character(TYPE_STRING), "", "chars_any"},
        {"EMAILADDR character cycle",          new Integer(PLATFORM_NONE),      new Character(TYPE_STRING), "@.1-", "chars_emailaddr"},
        {"NUMERIC character cycle",          new Integer(PLATFORM_NONE),      new Character(TYPE_STRING), "1-", "chars_numeric"},
        {"PHONENUMBER character cycle",          new Integer(PLATFORM_NONE),      new Character(TYPE_STRING), "1-()", "chars_phonenumber"},
        {"URL character cycle",          new Integer(PLATFORM_NONE),      new Character(TYPE_STRING), "./:-1\\~?#", "chars_url"},
        {"DECIMAL character cycle",          new Integer(PLATFORM_NONE),      new Character(TYPE_STRING), "1-.", "chars_decimal"},
        {"storage location",          new Integer(PLATFORM_NONE),      new Character(TYPE_STRING), "", "storageLocation"},
        {MidpMsg.getString("DeviceOptions.gOptions_label.imageCacheMax"),new Integer(PLATFORM_ALL),new Character(TYPE_INTEGER), new Integer(200000),"imageCacheMax"}
    };

    /**
     * Option index definitions    
     * Index for the flag to turn on double buffering.
     * Using this index, you can use a GUI to query the user
     * to turn on or off double buffering of the drawing surface. 
     */
    public static final int OPTION_DOUBLE_BUFFER_ON = 0;
    
    /**
     * Index for whether or not to use a keypad's game action keys, if present.
     * Using this index, you can use a GUI to query the user
     * for whether or not to use a keypad's game action keys, if present.
     */
    public static final int OPTION_USE_KEYPAD_GAME_ACTIONS = 1;
    
    /**
     * Index for the screen width.
     * Using this index, the device width is presented or configurated. 
     */
    public static final int OPTION_SCREEN_WIDTH = 2;
    
    /**
     * Index for the screen height.
     * Using this index, the device height is presented or configurated. 
     */
    public static final int OPTION_SCREEN_HEIGHT = 3;
    
    /**
     * Index for the name of the font to be used for monospace.
     * Using this index, a specific font can be selected for use
     * as monospaced. 
     */
    public static final int OPTION_MONOSPACE_FONT_NAME = 4;
    
    /**
     * Index for the name of the font to be used for proportional fonts.
     * Using this index, a specific font can be selected for use
     * for proportional fonts.
     */
    public static final int OPTION_PROPORTIONAL_FONT_NAME = 5;
    
    /**
     * Index for the name of the font to be used for the system label.
     * Using this index, a specific font can be selected for use
     * in menus, etc.
     */
    public static final int OPTION_SYSTEM_FONT_NAME = 6;
    
    /**
     * Index for the name of the security domain for trusted midlets. 
     * Using this index, the security domain value is set, which
     * *should* never be used except for debugging purposes.
     */
    public static final int OPTION_SECURITY_DOMAIN = 7;
    
    /**
     * Index for the character repertoire for <code>ANY</code>
     * constraint fields.
     * Using this index, the character repertoire remains hidden from
     * the user's view, but is used to define the valid characters for
     * for <code>TextField</code>s with constraint <code>ANY</code>.  
     * <p>
     * This may a string consisting of valid characters only, valid
     * character ranges, or both.</p>
     */
    public static final int OPTION_CHARS_ANY = 8;
    
    /**
     * Index for the character repertoire for <code>EMAILADDR</code>
     * constraint fields.
     * Using this index, the character repertoire remains hidden from
     * the user's view, but is used to define the valid characters for
     * for <code>TextField</code>s with constraint <code>EMAILADDR</code>.  
     * <p>
     * This may a string consisting of valid characters only, valid
     * character ranges, or both.</p>
     */
    public static final int OPTION_CHARS_EMAILADDR = 9;
    
    /**
     * Index for the character repertoire for <code>NUMERIC</code>
     * constraint fields.
     * Using this index, the character repertoire remains hidden from
     * the user's view, but is used to define the valid characters for
     * for <code>TextField</code>s with constraint <code>NUMERIC</code>.  
     * <p>
     * This may a string consisting of valid characters only, valid
     * character ranges, or both.</p>
     */
    public static final int OPTION_CHARS_NUMERIC = 10;
    
    /**
     * Index for the character repertoire for <code>PHONENUMBER</code>
     * constraint fields.
     * Using this index, the character repertoire remains hidden from
     * the user's view, but is used to define the valid characters for
     * for <code>TextField</code>s with constraint <code>PHONENUMBER</code>.  
     * <p>
     * This may a string consisting of valid characters only, valid
     * character ranges, or both.</p>
     */
    public static final int OPTION_CHARS_PHONENUMBER = 11;

    /**
     * Index for the character repertoire for <code>URL</code>
     * constraint fields.
     * Using this index, the character repertoire remains hidden from
     * the user's view, but is used to define the valid characters for
     * for <code>TextField</code>s with constraint <code>URL</code>.  
     * <p>
     * This may a string consisting of valid characters only, valid
     * character ranges, or both.</p>
     */
    public static final int OPTION_CHARS_URL = 12;

    /**
     * Index for the character repertoire for <code>DECIMAL</code>
     * constraint fields.
     * Using this index, the character repertoire remains hidden from
     * the user's view, but is used to define the valid characters for
     * for <code>TextField</code>s with constraint <code>DECIMAL</code>.  
     * <p>
     * This may a string consisting of valid characters only, valid
     * character ranges, or both.</p>
     */
    public static final int OPTION_CHARS_DECIMAL = 13;

    /**
     * Index for the location to store applications
     * Using this index, the storage location of appllications remains hidden from
     * the user's view, and is used to define application storage.
     */
    public static final int OPTION_STORAGE_LOCATION = 14;
    
    /**
     * Index for the maximum size allocated to store images for
     * later use.
     * Using this index, the user can specify the size of the cache
     * size that is maintained for images in a running application.
     */
    public static final int OPTION_IMAGECACHE_MAX = 15;
    			
    /**
     * Set only by the first call to loadDeviceFromCommandLineArgs, and null until then.
     */
    private static DeviceOptions gDeviceOptions = null;

    private Object fOptionValues[];
    /**
     * Rebuilt from scratch by each call to getCommandLineArgs.
     */
    private String fCmdLineArgs = "";
    /**
     * Until setPlatform is called, ignorePlatform reports every option as ignored, since anything
     * & 0 is 0.
     */
    private int fCurrentPlatform = PLATFORM_NONE;

    // Don't allow public instance creation direct from this class
    private DeviceOptions(Object options[]) {
        // The array is kept, not copied, so setValue writes into the array passed here.
        fOptionValues = options;
    }

    /**
     * Load the default values stored in the configuration file DEFAULT_OPTIONS_RESOURCE.
     */
    public static void loadDefaultValuesFromConfigFile() {
        // Overwrites the default column of the shared gOptions table. This affects every
        // DeviceOptions created afterwards, but not ones already created. Keys missing from the
        // file keep their built-in defaults.
        MidletProperties defaults = null;
        try {
            defaults = new MidletProperties(null, Class.forName("com.ibm.ive.midp.DeviceOptions").getResourceAsStream(DEFAULT_OPTIONS_RESOURCE)); //$NON-NLS-1$
        } catch (ClassNotFoundException e) {
        	Util.fatalError(MidpMsg.getString("DeviceOptions.loadDefaultValuesFromConfigFile.fatalError")); //$NON-NLS-1$
        }
        // Reached with null only if the class lookup failed and fatalError returned.
        if (defaults == null) return;
            
        int len = gOptions.length;
        for (int i = 0; i < len; i++) {
            String key = (String)gOptions[i][FIELD_KEY];
            String value = (String)defaults.get(key);
            if (value != null) {
                char type = ((Character)gOptions[i][FIELD_TYPE]).charValue();
                // A boolean other than exactly true or false stores a null default. A non-numeric
                // integer throws NumberFormatException out of this method.
                gOptions[i][FIELD_DEFAULT_VALUE] = convertStringToTypedValue(value,type);
            }
        }
    }

    /**
     * Create a device configuration based on the values stored elsewhere.
     * If a set of properties is given load the properties read from it.
     * @param props properties in which to find the configuration
     * @return device configuration
     */
    public static DeviceOptions createDeviceOptions(Hashtable props) {
        // Each call builds a fresh array, so instances never share values. Keys absent from props
        // take the current defaults.
        Object options[] = new Object[gOptions.length];
        // Get the options stored
        for (int i = 0; i < gOptions.length; i++) {
            // Get the key to use
            String key = (String)gOptions[i][FIELD_KEY];
            Object value = null;
            // A null props behaves like an empty one, so every option gets its default.
            if (props != null) value = props.get(key);
            if (value != null) {
                // Any value in props is turned into a string and parsed again. If the conversion
                // gives null, null is stored rather than the default.
                value = convertStringToTypedValue(value.toString(),getType(i));
                options[i] = value;
            } else {
                options[i] = getDefaultValue(i);
            }
        }
        return new DeviceOptions(options);
    }


    /**
     * Save the defualt settings for the device.
     * @param props property set in which to store the defaults
     */
    public static void saveDefaultValues(java.util.Hashtable props) {
        if (props == null) return;
        for (int i = 0; i < gOptions.length; i++) {
            // Stores the typed default objects, whereas saveValues stores their strings.
            props.put(getKey(i),getDefaultValue(i));
        }
    }

    /**
     * Set the values in the given set of properties to the values in the device options
     * @param props property set in which to store the values
     */
    public void saveValues(java.util.Hashtable props) {
        if (props == null) return;
        for (int i = 0; i < gOptions.length; i++) {
            String key = getKey(i);
            // Stored as strings so that createDeviceOptions can parse them back through
            // convertStringToTypedValue.
            props.put(key,getValue(i).toString());
        }
    }


    /** Use a new platform to decide which options to ignore
     */
    public void setPlatform(int platform) {
        fCurrentPlatform = platform;
    }

    /** 
     * @return number of options 
     */
    public int size() {
        // Falls back to the table length when there is no value array. Both lengths are equal for
        // any instance built by createDeviceOptions.
        if (fOptionValues == null) return gOptions.length;
        return fOptionValues.length;
    }

    /** 
     * Based on the plastform definition and users plamform,
     * do we have to tell the user about this option?
     * @param index of the option to check
     * @return true if we do not show it to the user
     */
    public boolean ignorePlatform(int index) {
        checkOptionIndex(index);
        int targetPlatform = ((Integer)gOptions[index][FIELD_PLATFORM]).intValue();
        // Hidden when the option's bits and the current platform share none. For example,
        // PLATFORM_SP (0x02) & PLATFORM_DESKTOP (0x01) = 0, so keypadGameKeys is hidden on the
        // desktop.
        if ((targetPlatform & fCurrentPlatform) == 0) return true;
        return false;
    }

    /** Given an option index get the label text associated with
     * that option.
     * @param index of the option to check
     * @return label of the option at the given index
     */
    public String getLabel(int index) {
        checkOptionIndex(index);
        return (String)gOptions[index][FIELD_LABEL];
    }

    /** Given an option index get the key text associated with
     * that option.
     * @param index of the option to check
     * @return key of the option at the given index
     */
    public static String getKey(int index) {
        checkOptionIndex(index);
        return (String)gOptions[index][FIELD_KEY];
    }

    /** Given an option index get the type of the option object
     * @param index of the option to check
     * @return type of the object
     */
    public static char getType(int index) {
        checkOptionIndex(index);
        return ((Character)gOptions[index][FIELD_TYPE]).charValue();
    }

    /**
     * Returns the current value for the option
     * @param index index of option
     * @return value
     */
    public Object getValue(int index) {
        checkOptionIndex(index);
        return fOptionValues[index];
    }
    
    /**
     * Sets the current value for the option
     * @param index index of option
     * @param value new value
     */
    public void setValue(int index, Object value) {
        checkOptionIndex(index);
        fOptionValues[index] = value;
    }

    /** Return the default value for the given option
     * @param index of the option to check
     * @return The default value associated with an option
     */
    public static Object getDefaultValue(int index) {
        checkOptionIndex(index);
        return gOptions[index][FIELD_DEFAULT_VALUE];
    }

    private static void checkOptionIndex(int index) {
        // All index-taking methods check here, so a bad index raises IllegalArgumentException
        // instead of ArrayIndexOutOfBoundsException.
        if (index < 0 || index >= gOptions.length) throw new IllegalArgumentException(MidpMsg.getString("DeviceOptions.checkOptionIndex.iae1") + index + MidpMsg.getString("DeviceOptions.checkOptionIndex.iae2")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Return the arguments needed to configure the middlet from these options
     * @return the options as space-separated <code>key:value</code> arguments
     */
    public String getCommandLineArgs() {
        // Reset so that repeated calls do not append to the previous result.
        fCmdLineArgs = ARGS_RESET_STRING;
        for (int i = 0; i < gOptions.length; i++) {
            // Make the key
            String key = (String)gOptions[i][FIELD_KEY];
            // Get the value
            String value = getValue(i).toString();
            // Make the pair - quote it if it contains whitespace
            String arg = key + ARG_ASSIGN_CHAR + value;
            // Only a space triggers quoting, and the quotes wrap the whole pair, as in
            // "fontMono:Courier New". The result always ends with a trailing space.
            if (arg.indexOf(" ") != -1) //$NON-NLS-1$
                arg = "\"" + arg + "\""; //$NON-NLS-1$ //$NON-NLS-2$
            
            fCmdLineArgs += arg;
            fCmdLineArgs += " "; //$NON-NLS-1$
        }
        return fCmdLineArgs;
    }


    /**
     * Parse the string for a known argument and value assignment, and
     * under the known key parse the value into the key type.
     * @param arg the string to parse
     * @param value the array in which to return the converted value
     * @return the index of the assigned argument, or -1 if no argument
     *         was parsed from the string at all.
     */
    private static int parseArg(String arg, Object[] value) {
        Util.bodyUnimplemented();
        int pos = arg.indexOf(ARG_ASSIGN_CHAR);
        String key = ""; //$NON-NLS-1$
        try {
        // With no ':' present, pos is -1 and substring throws, which is reported as -1. A leading
        // ':' gives an empty key that matches no option.
        key = arg.substring(0,pos);
        } catch(StringIndexOutOfBoundsException e) {
        	return -1;
        }
        
        for (int i = 0; i < gOptions.length; i++) {
            if (key.equals(gOptions[i][FIELD_KEY])) {
                // Everything after the first ':' is the value, so a value may itself contain ':'.
                String svalue = arg.substring(pos+1);
                // An empty value leaves the option as it was rather than setting an empty string.
                if (svalue != null && !svalue.equals("")) { //$NON-NLS-1$
                    char type = ((Character)gOptions[i][FIELD_TYPE]).charValue();
                    Object newValue = convertStringToTypedValue(svalue,type);
                    // A boolean other than true or false converts to null, and the argument is
                    // then treated as not parsed.
                    if (newValue != null) {
                        value[0] = newValue;
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Parse a string of a known type into the value it represents
     * @param svalue the string to parse
     * @param type the type code that svalue represents
     * @return the type correct representation
     */
    private static Object convertStringToTypedValue(String svalue, char type) {
        // Booleans must be exactly "true" or "false" (case-sensitive), or the result is null.
        // Integers go through Integer.parseInt, which throws NumberFormatException on bad input.
        Object value = null;
        switch (type) {
        case TYPE_BOOLEAN:
            if (svalue.equals("true")) value = new Boolean(true); //$NON-NLS-1$
            else if (svalue.equals("false")) value = new Boolean(false); //$NON-NLS-1$
            break;
        case TYPE_INTEGER:
            value = new Integer(Integer.parseInt(svalue));
            break;
        case TYPE_STRING:
            int len = svalue.length();
            // One pair of surrounding double quotes is removed. A lone quote character has length
            // 1 and passes both checks; substring(1, 0) then throws, and the string is returned
            // unchanged.
            if (len > 0 && 
                svalue.charAt(0) == '"' &&                 
                svalue.charAt(svalue.length()-1) == '"')
            {
                try {                
                    return svalue.substring(1,len-1);
                } catch(StringIndexOutOfBoundsException e) {
                    return svalue;
                }
            }
            else {
                return svalue;
            }
        }
        return value;
    }


    /**
     * Load the configuration from command line arguments, and store the loaded device
     * @param args arguments to use for loading
     * @param startIndex index of the first argument to parse
     */
    public static void loadDeviceFromCommandLineArgs(String[] args, int startIndex) {
        // Only the first call has any effect. Later calls return at once, whatever their
        // arguments.
        if (gDeviceOptions != null) return;

        DeviceOptions deviceOptions = createDeviceOptions(null);
        
        Object[] value = new Object[1];
        // Arguments before startIndex are skipped and unrecognized ones are ignored. A later
        // argument for the same key overrides an earlier one.
        for (int i = startIndex; i < args.length; i++) {
            String arg = args[i];
            value[0] = null;
            int pos = parseArg(arg,value);
            if (pos != -1)
                deviceOptions.setValue(pos, value[0]);            
        }
        // The Device built from these options goes to setDevice, which ignores it if a device was
        // already set.
        gDeviceOptions = deviceOptions;
        
        // Create the device with the new options
        Device.setDevice(new Device(gDeviceOptions));
    }

    /**
     * Returns null until loadDeviceFromCommandLineArgs has run.
     */
    public static DeviceOptions getDeviceOptions() {
        return gDeviceOptions;
    }
}
