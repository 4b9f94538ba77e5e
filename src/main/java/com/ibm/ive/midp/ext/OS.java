package com.ibm.ive.midp.ext;

/**
 * Reports which Windows platform the VM runs on.
 */
public class OS {
    
    /**
     * Read once from the host when the class loads. A value other than 1, 2 or 3 makes every
     * check return false.
     */
    private static int osType = NativeGetOSType();
    
    public static boolean isWin32() {
        if (osType == 1) {
            return true;
        }
        return false;
    }

    public static boolean isPocketPC() { 
        if (osType == 2) {
            return true;
        }
        return false;
    }
    
    public static boolean isSmartPhone() { 
        if (osType == 3) {
            return true;
        }
        return false;
    }
    
    private static int NativeGetOSType() {
        if (com.ibm.ive.midp.win.OS.IsSP) return 3;
        if (com.ibm.ive.midp.win.OS.IsPPC) return 2;
        return 1;
    }
}
