/*
 * Integrity self-tests run in the native library: instance methods start and finish it, and two
 * static checks return a boolean result.
 */
package com.solmetro.gd.ndkproxy.util;

/**
 * Native peer of the integrity self-tests of the secure file and database storage.
 */
public class WindowControl {

    protected native void ndkInit();

    protected native void finishNative();

    protected static native boolean switchWindow1();

    protected static native boolean switchWindow2();
}
