package com.ibm.ive.midp;

/**
 * Marks the classes that keep a suite's permission choices; its name is their metadata namespace.
 */
public interface IMIDletPermissions {
}
