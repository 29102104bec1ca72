package com.solmetro.gd.utils;

import android.content.Context;

import com.solmetro.gd.ndkproxy.GDSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the check policy for event receivers, read from the
 * "CheckEventReceiver" setting.
 * 
 */

public final class ReceiverCheckPolicy {

    private boolean blocked         = false;
    private boolean settingsLoaded  = false;
    private boolean checkEventReceiver;

    public ReceiverCheckPolicy() {
        super();
        checkEventReceiver = true;
    }

    /**
     * Reads the setting only once; later calls do nothing, even when the first read found no
     * setting.
     */
    public final void loadSettings(final Context context) {
        if (!settingsLoaded) {
            GDSettings.initialize(context);
            final JSONObject json_COMMON = GDSettings.getSettingsJson();

            if (json_COMMON != null && json_COMMON.has("CheckEventReceiver")) {
                try {
                    checkEventReceiver = json_COMMON.getBoolean("CheckEventReceiver");
                }
                catch (JSONException e) {
                    // A non-boolean value falls back to the default, keeping the check on.
                    checkEventReceiver = true;
                }
            }

            // Set even when the JSON or key is missing, so no retry happens.
            settingsLoaded = true;
        }
    }

    public final void block() {
        blocked = true;
    }

    /**
     * Computes whether the event receiver check should be skipped.
     * 
     * @return true if the check should be skipped
     */
    public final boolean isCheckDisabled(final boolean requestedByNative) {
        // Blocking or a native request always skips the check, whatever the setting says.
        if (blocked || requestedByNative) {
            return true;
        }

        return !checkEventReceiver;
    }

}
