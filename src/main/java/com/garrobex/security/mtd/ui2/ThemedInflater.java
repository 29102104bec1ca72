/*
 * Inflates a layout with no parent through a context that carries the app's forced night mode and
 * an internal theme. If building that context throws NoClassDefFoundError, it inflates from the
 * application context instead.
 */
package com.garrobex.security.mtd.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solmetro.gd.R;

public final class ThemedInflater {

    /**************************************************
     * Methods
     */

    public static View inflate(final Context context, final int layoutResId) {
        LayoutInflater inflater;

        // Fall back to the application context if the themed context cannot be used
        try {
            inflater = LayoutInflater.from(createThemedContext(context));
        } catch (NoClassDefFoundError e) {
            inflater = LayoutInflater.from(context.getApplicationContext());
        }

        // With a null root, the layout parameters of the inflated root are not applied.
        return inflater.inflate(layoutResId, null);
    }

    private static Context createThemedContext(final Context context) {
        return new NightModeContextWrapper(context, R.style.GDInternalActivityTheme);
    }
}
