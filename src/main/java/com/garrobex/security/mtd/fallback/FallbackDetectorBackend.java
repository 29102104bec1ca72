/*
 * Turns host-reported lifecycle messages into listener calls. register stores the three listeners,
 * and handleMessage later picks one by the message code and calls it. initialize needs nothing and
 * always reports success. The callback given to setCallback is only stored, in a protected field
 * that subclasses can read. register must come before the first handled message, because the
 * listener fields start null.
 */
package com.garrobex.security.mtd.fallback;

import android.os.Message;

import com.garrobex.security.mtd.activity.ActivityChecker;
import com.garrobex.security.mtd.background.BackgroundListener;
import com.garrobex.security.mtd.background.DetectorBackend;
import com.garrobex.security.mtd.background.DeviceStateListener;
import com.garrobex.security.mtd.background.FocusListener;
import com.solmetro.gd.utils.LifecycleCallback;

/**
 * Detection from the events that the host reports (BackgroundDetector.dispatchMessage), one
 * message each, with the codes BackgroundDetector sends on: 1090 background, 1091 foreground,
 * 1092 focus lost, 1093 focused, 1094 device locked, 1095 unlocked.
 */
public class FallbackDetectorBackend implements DetectorBackend {

    protected BackgroundListener backgroundListener;
    protected FocusListener focusListener;
    protected DeviceStateListener deviceStateListener;
    protected LifecycleCallback callback;

    @Override
    public boolean initialize(ActivityChecker activityChecker) {
        return true;
    }

    @Override
    public final void register(BackgroundListener backgroundListener, FocusListener focusListener,
                               DeviceStateListener deviceStateListener) {
        this.backgroundListener = backgroundListener;
        this.focusListener = focusListener;
        this.deviceStateListener = deviceStateListener;
    }

    @Override
    public final void handleMessage(Message message) {
        // Example: a message whose what is 1094 calls deviceStateListener.onDeviceLocked(). Any
        // code outside 1090 to 1095 is dropped with no call. A listener that register was given as
        // null makes its two codes throw NullPointerException.
        switch (message.what) {
            case 1090: backgroundListener.onBackgroundEntering(); break;
            case 1091: backgroundListener.onForegroundEntering(); break;
            case 1092: focusListener.onFocusLost(); break;
            case 1093: focusListener.onFocused(); break;
            case 1094: deviceStateListener.onDeviceLocked(); break;
            case 1095: deviceStateListener.onDeviceUnlocked(); break;
            default: break;
        }
    }

    @Override
    public final void setCallback(LifecycleCallback callback) {
        this.callback = callback;
    }
}
