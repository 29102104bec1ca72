/*
 * Event reports reach the native library through a single native call that takes every event field
 * as a separate argument.
 */
package com.solmetro.gd.ndkproxy.hpm;

/**
 * Native peer of the event reports: the native side sends each event with its user, application,
 * time, severity and message.
 */
public final class HPMReportImpl {

    public native void odwpg(String userId, int eventId, String appId, long timestamp, boolean isDefault,
                             int severity, String message, boolean isMdm, String oldValue, String newValue);
}
