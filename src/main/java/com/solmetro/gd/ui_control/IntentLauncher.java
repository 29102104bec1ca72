package com.solmetro.gd.ui_control;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * <p>Allows to start new activities with specific intents.</p>
 */
public final class IntentLauncher {
    private Context context;
    private Intent intent;
    /**
     * Only stored and returned by getFlag; nothing else in this class reads it.
     */
    private boolean flag;

    /**
     * Constructor to create an instance of <code>IntentLauncher</code>
     *
     * @param innerIntent - the intent that used to launch next <code>Activity</code>
     * @param context     - the <code>Context</code> where this <code>IntentLauncher</code>
     *                    is used
     * @param newFlag     the flag
     */
    public IntentLauncher(Intent innerIntent, Context context, boolean newFlag) {
        this.context = context;
        this.intent = innerIntent;
        this.flag = newFlag;
    }

    /**
     * Factory method to create new <code>IntentLauncher</code>
     *
     * @param innerIntent - the intent that used to launch next <code>Activity</code>
     * @param context     - the <code>Context</code> where this <code>IntentLauncher</code>
     *                    is used
     * @return - new instance of  <code>IntentLauncher</code>
     */
    public static IntentLauncher create(Intent innerIntent, Context context) {
        // The factory always sets the flag to false.
        return new IntentLauncher(innerIntent, context, false);
    }

    /**
     * Launches intent encapsulated within this command
     */
    public final void launch() {
        // If the context is not an Activity, the intent needs FLAG_ACTIVITY_NEW_TASK or
        // startActivity throws.
        context.startActivity(intent);
    }

    /**
     * Creates <code>PendingIntent</code> encapsulated within this command
     *
     * @return - the <code>PendingIntent</code> for the encapsulated intent
     */
    public final PendingIntent getPendingIntent() {
        return createPendingIntent();
    }

    private PendingIntent createPendingIntent() {
        // With request code 0 and no flags, intents that are equal under filterEquals share one
        // PendingIntent, which keeps the extras of the first one created.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Gets the context.
     *
     * @return the context
     */
    public final Context getContext() {
        return context;
    }

    /**
     * Gets the intent.
     *
     * @return the intent
     */
    public final Intent getIntent() {
        return intent;
    }

    /**
     * Gets the flag.
     *
     * @return the flag
     */
    public final boolean getFlag() {
        return flag;
    }
}
