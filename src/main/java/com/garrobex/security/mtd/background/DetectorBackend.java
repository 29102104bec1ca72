/*
 * Backend contract used by BackgroundDetector: a false result from initialize makes it switch to
 * the fallback backend, and register receives the listeners for events.
 */
package com.garrobex.security.mtd.background;

import android.os.Message;

import com.garrobex.security.mtd.activity.ActivityChecker;
import com.solmetro.gd.utils.LifecycleCallback;

public interface DetectorBackend {

	boolean initialize(ActivityChecker activityChecker);

	void register(BackgroundListener backgroundListener, FocusListener focusListener,
                  DeviceStateListener deviceStateListener);

	void handleMessage(Message message);

	void setCallback(LifecycleCallback callback);
}
