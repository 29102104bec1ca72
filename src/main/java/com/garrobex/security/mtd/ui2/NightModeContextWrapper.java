package com.garrobex.security.mtd.ui2;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatDelegate;

final class NightModeContextWrapper extends ContextThemeWrapper {

    /**************************************************
     * Methods - Overrides
     */

    public NightModeContextWrapper(Context base, int themeResId) {
        // The base is attached through attachBaseContext, which applies the night mode; the
        // two-argument super constructor would set it without calling it.
        super();
        attachBaseContext(base);
        setTheme(themeResId);
    }

    @Override
    protected final void attachBaseContext(Context newBase) {
        // Apply the app's forced night mode setting to the configuration of this context
        int defaultNightMode = AppCompatDelegate.getDefaultNightMode();
        // Only forced day or night rewrites uiMode; other modes keep the base configuration.
        if (defaultNightMode == AppCompatDelegate.MODE_NIGHT_YES
                || defaultNightMode == AppCompatDelegate.MODE_NIGHT_NO) {
            Configuration uiModeConfiguration = new Configuration(newBase.getResources().getConfiguration());
            // Clears only the night bits: 0x11 & ~0x30 = 0x01, then | 0x20 gives 0x21 for night.
            uiModeConfiguration.uiMode = uiModeConfiguration.uiMode & ~(Configuration.UI_MODE_NIGHT_MASK);
            uiModeConfiguration.uiMode |= defaultNightMode == AppCompatDelegate.MODE_NIGHT_YES ?
                    Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
            // Accepted only before this context's resources are first created.
            applyOverrideConfiguration(uiModeConfiguration);
        }
        super.attachBaseContext(newBase);
    }
}
