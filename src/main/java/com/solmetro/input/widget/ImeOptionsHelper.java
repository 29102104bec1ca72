/*
 * Keeps one shared set of input-method settings and writes them onto text widgets; applyImeOptions
 * reads the widget's IME options, sets or clears one flag bit to match the settings, writes them
 * back, then sets or clears the private options string.
 */
package com.solmetro.input.widget;

import android.widget.TextView;

public final class ImeOptionsHelper {

    // same value as EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING
    private static final int noPersonalizedLearningFlag = 0x1000000;

    private static ImeOptionsHelper instance;

    public static final class ImeSettings {
        public boolean privateOptionsEnabled = true;
        public boolean noPersonalizedLearning = false;
    }

    private ImeSettings settings = new ImeSettings();

    private ImeOptionsHelper() {

    }

    public static ImeOptionsHelper getInstance() {
        if (instance == null) {
            instance = new ImeOptionsHelper();
        }
        return instance;
    }

    /**
     * Later calls read fields from this object, so passing null makes them throw
     * NullPointerException.
     */
    public final void setSettings(ImeSettings value) {
        settings = value;
    }

    public final boolean isPrivateOptionsEnabled() {
        return settings.privateOptionsEnabled;
    }

    public final boolean isNoPersonalizedLearning() {
        return settings.noPersonalizedLearning;
    }

    public final void applyImeOptions(TextView widget) {
        int options = widget.getImeOptions();
        if (settings.noPersonalizedLearning) {
            options |= noPersonalizedLearningFlag;
        }
        else if ((options & noPersonalizedLearningFlag) != 0) {
                // XOR runs only when the bit is set, so it clears it: 0x1000006 becomes 0x6.
                options = options ^ noPersonalizedLearningFlag;
        }

        widget.setImeOptions(options);

        // Each call replaces the private string; null clears it.
        if (settings.privateOptionsEnabled) {
            widget.setPrivateImeOptions("nm");
        }
        else {
            widget.setPrivateImeOptions(null);
        }
    }
}
