/*
 * Provides the single monitor for native calls; rwun refers to the same object, so locking on
 * either one excludes both.
 */
package com.solmetro.gd.ndkproxy;

/**
 * The one lock that serializes calls into the native library; callers know it under two names.
 */
public final class NativeExecutionHandler {

    public static final Object lock = new Object();

    public static final Object rwun = lock;

    private NativeExecutionHandler() {}
}
