package com.ibm.ive.midp;

import com.ibm.ive.midp.win.OS;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A class to represent the device configuration.
 *
 * <p>This class defines the device, in terms of screen width and height,
 * number of colors, system/mouse/key events, etc.  It also defines the
 * set of the names of the various fonts used.  A <code>Device</code> also
 * encapsulates the sounds played by the applet.</p> 
 * 
 * <p>The class model as it is now conceptually forces a Device to be
 * a singleton (it doesn't ensure it, but it would make no sense to have 
 * multiple devices instances); all of the accessors are static.</p>
 */

public class Device {
    
    /**
     * Numeric constant to indicate a informative sound, arbitrarily associated
     * with a value of 1.
     */
    public static final int SOUND_INFO         = 1;
    
    /**
     * Numeric constant to indicate a confirmative sound, arbitrarily
     * associated with a value of 2.
     */
    public static final int SOUND_CONFIRMATION = 2;
    
    /**
     * Numeric constant to indicate an error sound, arbitrarily
     * associated with a value of 3.
     */
    public static final int SOUND_ERROR        = 3;
    
    /**
     * Numeric constant to indicate a warning sound, arbitrarily
     * associated with a value of 4.
     */
    public static final int SOUND_WARNING      = 4;
    
    /**
     * Numeric constant to indicate an alarm sound, arbitrarily
     * associated with a value of 5.
     */
    public static final int SOUND_ALARM        = 5;

    private boolean fSupportsUnderlinedFonts;
    private String fSecurityDomain;
    private String fMonospaceFontName;
    private String fProportionalFontName;
    private String fSystemFontName;
    private boolean fHasPointerEvents ;
    private boolean fHasPointerMotionEvents ;
    private boolean fHasKeyRepeatEvents ;
    private boolean fUseKeypadGameActions;
    private int fNumColors;
    private int fShellWidth;
    private int fShellHeight;
    private int fDialogY;
    private int fShellY;
    private int fDisplayWidth;
    private int fDisplayHeight;
    private int fNumAlphaLevels;
    private boolean fIsDoubleBuffered;
    private int fImageCacheMaximum;
    private static int gIconWidth = -1;
    private static int gIconHeight = -1;
    /**
     * Assigned only through setDevice. Every static getter below dereferences it, so setDevice
     * must run before any of them.
     */
    private static Device gDevice;
    /**
     * Starts at 0. dialPhone stores whatever OS.dialPhone returns. Once that is -1, every later
     * dial fails without calling OS again.
     */
    private static int gPhoneDllHandle;
    /**
     * Once true, later setDevice calls are ignored, so the first non-null device wins.
     */
    private static boolean gDeviceOverride = false;

    /**
     * Create a default device configuration for this platform.
     */
    Device() {
    	// createDeviceOptions(null) reads no properties, so this device uses only the default
    	// values.
    	this(DeviceOptions.createDeviceOptions(null));
    }

    /**
     * Create a new device using the values found in <code>options</code>
     * @param options  properties of the device
     */
    Device(DeviceOptions options) {
        // The following are set from parameters
        fSecurityDomain = (String)options.getValue(DeviceOptions.OPTION_SECURITY_DOMAIN);
        fMonospaceFontName = (String)options.getValue(DeviceOptions.OPTION_MONOSPACE_FONT_NAME);
        fProportionalFontName = (String)options.getValue(DeviceOptions.OPTION_PROPORTIONAL_FONT_NAME);
        fSystemFontName = (String)options.getValue(DeviceOptions.OPTION_SYSTEM_FONT_NAME);
        fIsDoubleBuffered =  (Boolean)options.getValue(DeviceOptions.OPTION_DOUBLE_BUFFER_ON);
        fUseKeypadGameActions = ((Boolean)options.getValue(DeviceOptions.OPTION_USE_KEYPAD_GAME_ACTIONS)).booleanValue();
        fImageCacheMaximum = ((Integer)options.getValue(DeviceOptions.OPTION_IMAGECACHE_MAX)).intValue();
        // getImageColorDepth returns bits, so a depth of 16 gives 1 << 16 = 65536 colors. The
        // depth must stay below 31 for the count to stay positive.
        fNumColors = 1 << getImageColorDepth();

        // On SP and PPC the size comes from the screen device context, and the width and height
        // options are ignored. Only the last branch reads them.
        if (OS.IsSP) {
            fHasKeyRepeatEvents = false;
            fHasPointerEvents = false;
            fHasPointerMotionEvents = false;
            int hdc = OS.GetDC(0);
            fShellWidth = OS.GetDeviceCaps(hdc, OS.HORZRES);
            // Takes 20 pixels off the top and 20 off the bottom. A 240x320 screen gives a 240x280
            // shell placed at y = 20.
            fShellHeight = OS.GetDeviceCaps(hdc, OS.VERTRES)-20-20;
            // Every GetDC must be matched by a ReleaseDC.
            OS.ReleaseDC(0,hdc);
            fShellY = 20;
            fDialogY = 20;
            fDisplayWidth = fShellWidth;
            fDisplayHeight = fShellHeight;
        } else if (OS.IsPPC) {
            fHasKeyRepeatEvents = false;
            fHasPointerEvents = true;
            fHasPointerMotionEvents = true;
            int hdc = OS.GetDC(0);
            fShellWidth = OS.GetDeviceCaps(hdc, OS.HORZRES);
            // Same as the SP branch with 26-pixel bands. A 240x320 screen gives a 240x268 shell at
            // y = 26.
            fShellHeight = OS.GetDeviceCaps(hdc, OS.VERTRES)-26-26;
            OS.ReleaseDC(0,hdc);
            fShellY = 26;
            fDialogY = 26;
            fDisplayWidth = fShellWidth;
            fDisplayHeight = fShellHeight;
        } else {
            fHasKeyRepeatEvents = true;
            fHasPointerEvents = true;
            fHasPointerMotionEvents = true;
            fShellWidth = ((Integer)options.getValue(DeviceOptions.OPTION_SCREEN_WIDTH)).intValue();
            fShellHeight = ((Integer)options.getValue(DeviceOptions.OPTION_SCREEN_HEIGHT)).intValue();
            fShellY = 0;
            fDialogY = 19;
            // The drawing area is the configured shell minus 6 wide and 44 high. With the defaults
            // of 196x214 that is 190x170.
            fDisplayWidth = fShellWidth-6;
            fDisplayHeight = fShellHeight-44;
        }
        // These two values are the same on every platform and are not read from the options.
        fNumAlphaLevels = 2;
        fSupportsUnderlinedFonts = true;
    }       
    
    /**
     * Queries the host for the color depth. The Java-image class currently
     * supports only <code>DirectColorModel</code>s. To support <code>IndexedImage</code>s
     * as well will require the querying for color palette from the device.
     *
     * @return short color depth (in bits) of the device. 
     */
    private int getImageColorDepth() {
        int hdc = OS.GetDC(0);
        int depth = OS.GetDeviceCaps(hdc, OS.BITSPIXEL);
        OS.ReleaseDC(0, hdc);
        return depth;
    }

    /** 
     * Set the device to use, unless one has already been set.
     * @param device  the device configuration
     */
    static void setDevice(Device device) {
        if (!gDeviceOverride && device != null) {
            gDeviceOverride = true;
            gDevice = device;
        }
    }


    /**
     * Get the default port height of an icon
     * @return height in pixels
     */
    public static int getIconHeight() {
        // Cached after the first call, with -1 meaning not yet queried. Unlike the other getters,
        // this does not need gDevice to be set.
        if (gIconHeight == -1) gIconHeight = OS.GetSystemMetrics(OS.SM_CYSMICON);
        return gIconHeight;
    }


    /**
     * Get the default port width of an icon.
     * @return width in pixels
     */
    public static int getIconWidth() {
        if (gIconWidth == -1) gIconWidth = OS.GetSystemMetrics(OS.SM_CXSMICON);
        return gIconWidth;
    }

    /**
     * Gets the width of the shell.
     *
     * <p>The screen is defined to be the entire area defined by the
     * shell, including the title bar, the border, and the menu bar, if present.
     * </p>
     * 
     * @return the width of the GUI in pixels.
     */
    public static int getShellWidth() {
        return gDevice.fShellWidth;
    }


    /**
     * Gets the height of the shell.
     *
     * <p>The screen is defined to be the entire area defined by the
     * shell, including the title bar, the border, and the menu bar, if present.
     * </p>
     * 
     * @return the height of the GUI in pixels.
     */
    public static int getShellHeight() {
        return gDevice.fShellHeight;
    }


    /**
     * Gets the width of the drawing area of the screen display.
     *
     * <p>The exact characteristics of this area are platform-dependent.
     * In any case, this method will return the width of the area available
     * for drawing in.  This is the entire shell width, minus the bounds of
     * the shell, etc.</p>
     * 
     * @return the display width in pixels of the shell, minus borders, etc.
     */
    public static int getDisplayWidth() {
        return gDevice.fDisplayWidth;
    }

    
    /**
     * Gets the height of the drawing area of the screen display.
     *
     * <p>The exact characteristics of this area are platform-dependent.
     * In any case, this method will return the height of the area available
     * for drawing in.  This is the entire shell height, minus the bounds of
     * the shell, etc.  In many cases, this will just map to the shell height,
     * unless there are tools menus, etc. to take into account.</p>
     * 
     * @return the display height in pixels of the shell, minus borders, menu bars, etc.
     */
    public static int getDisplayHeight() {
        return gDevice.fDisplayHeight;
    }


    public static int getShellY() {
        return gDevice.fShellY;
    }


    public static int getDialogY() {
        return gDevice.fDialogY;
    }


    /**
     * Gets the number of supported colors.
     *
     * @return the number of supported colors on the device.
     **/
    public static int getNumColors() {
        return gDevice.fNumColors;
    }


    /**
     * Gets the number of supported transparency levels.
     *
     * @return the number of transparency levels supported
     **/
    public static int numAlphaLevels() {
        return gDevice.fNumAlphaLevels;
    }


    public static boolean isDoubleBuffered() {
        return gDevice.fIsDoubleBuffered;
    }


    /**
     * Does device support pointer events (screen taps)?
     * 
     * @return <code>true</code> if the device supports pointer events
     */
    public static boolean hasPointerEvents() {
        return gDevice.fHasPointerEvents;
    }


    /**
     * Does device support pointer drag events?
     * 
     * @return <code>true</code> is the device supports pointer drags
     */
    public static boolean hasPointerDragEvents() {
        return gDevice.fHasPointerMotionEvents;
    }


    /**
     * Does device support key repeat events?  Some devices may not support
     * repeat events if, for instance, the device does not fire 'key released'
     * and 'key pressed' events.
     *
     * @return <code>true</code> is the device supports key repeat events
     */
    public static boolean hasKeyRepeatEvents() {
        return gDevice.fHasKeyRepeatEvents;
    }


    /**
     * Get the maximum size (in bytes) to cache images for reuse.
     * @return maximum size
     */
    public static int getImageCacheMaximum() {
        return gDevice.fImageCacheMaximum;
    }


    /**
     * Gets the name of the monospace font implementation.
     *
     * @return the monospace font name
     **/
    public static String getMonospaceFontName() {
        return gDevice.fMonospaceFontName;
    }


    /**
     * Gets the name of the proportional font implementation.
     *
     * @return the proportional font name
     **/
    public static String getProportionalFontName() {
        return gDevice.fProportionalFontName;
    }


    /**
     * Gets the name of the system font implementation.
     *
     * @return the system font name
     **/
    public static String getSystemFontName() {
        return gDevice.fSystemFontName;
    }


    /**
     * Gets the security domain's name.
     *
     * @return the security domain's name
     **/
    public static String getSecurityDomain() {
        return gDevice.fSecurityDomain;
    }
    
    public static boolean useKeypadGameActions() {
        return gDevice.fUseKeypadGameActions;
    }

    public static boolean supportsUnderlinedFonts() {
        return gDevice.fSupportsUnderlinedFonts;
    }

    /**
     * Play a sound for the device.  This plays the sound associated with the
     * sound code <code>soundCode</code>.
     *
     * @param soundCode the code of the sound to play
     **/
    public static void playSound(int soundCode) {
        
        // Error, warning and alarm share one beep. Info, confirmation and any unknown code get the
        // MB_OK beep.
        switch(soundCode) { 
            case SOUND_ERROR :
            case SOUND_WARNING :
            case SOUND_ALARM :
            	OS.MessageBeep(48);
            	break;
            default:
            	OS.MessageBeep(OS.MB_OK);
            	break;
        }
    }

    /**
     * Cause the device to vibrate for a fixed interval of time.
     *
     * @param millisec number of milliseconds to vibrate the device.
     * @return <code>true</code> if the device supports vibration
     */
    public static boolean vibrate(int millisec) {
        // Only SP devices vibrate. Everywhere else this returns false without calling OS.
        if (OS.IsSP) {
            boolean rc =  OS.vibrate(-1);
			if (rc) {
				// Schedule the vibration to stop
				final Timer timer = new Timer(true);
				TimerTask callStop = new TimerTask() {
					public void run() {
						OS.VibrateStop();
						timer.cancel();
					}
				};					
				// The vibration is stopped by this task, not by the call above. Each call creates
				// its own daemon Timer, and the task runs once after millisec milliseconds and ends
				// the Timer's thread.
				timer.schedule(callStop, millisec);
			}
			return rc;
        }
        return false;
    }

    /**
     * Cause the device to flash the backlight for a fixed interval of
     * time.
     *
     * @param millisec number of milliseconds to flash the backlight.
     * @return <code>true</code> if the device supports backlight flashing
     */
    public static boolean flashBacklight(int millisec) {
    	Util.bodyUnimplemented();
        return false;
    }

    public static boolean dialPhone(String number) {
        // Dialing is attempted only on SP and PPC.
        if (OS.IsSP || OS.IsPPC) {
            if (gPhoneDllHandle == -1) return false;
            gPhoneDllHandle = OS.dialPhone(number,gPhoneDllHandle);
            if (gPhoneDllHandle != -1) {
                return true;
            }
        }
        return false;
    }

    public static boolean platformRequest(String url) {
       return OS.platformRequest(url); 
    }
}
