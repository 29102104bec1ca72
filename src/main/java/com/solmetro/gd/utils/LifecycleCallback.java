package com.solmetro.gd.utils;

/**
 * Receives the application's lifecycle events from a background detector.
 */
public interface LifecycleCallback {
}
