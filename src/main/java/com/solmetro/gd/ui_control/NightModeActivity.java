/*
 * Forces this activity's resources into day or night mode when AppCompat's default night mode is
 * set explicitly, overriding the system setting.
 */
package com.solmetro.gd.ui_control;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

public abstract class NightModeActivity extends Activity {

    @Override
    protected void attachBaseContext(Context context) {
        try {
            int nightMode = AppCompatDelegate.getDefaultNightMode();
            // Any other default mode, such as following the system, leaves the configuration
            // unchanged.
            if (nightMode == AppCompatDelegate.MODE_NIGHT_NO || nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                Configuration overrideConfiguration = new Configuration(context
                        .getResources()
                        .getConfiguration());
                // Clearing the night bits first stops the OR below from mixing the old and new
                // values.
                overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
                overrideConfiguration.uiMode |= (nightMode == AppCompatDelegate.MODE_NIGHT_NO)
                        ? Configuration.UI_MODE_NIGHT_NO
                        : Configuration.UI_MODE_NIGHT_YES;
                // This runs before super.attachBaseContext so the override is in place before the
                // activity builds its resources.
                applyOverrideConfiguration(overrideConfiguration);
            }
        } catch (NoClassDefFoundError e) {
            // Intentionally ignored
        }
        super.attachBaseContext(context);
    }
}
