/*
 * Runs as an activity that acts on its launch intent and then finishes at once. One boolean extra
 * only logs; a second relaunches GDInternalActivity with reorder-to-front. Any other intent goes
 * to a controller held in a static field. Static setters install that controller and a weakly held
 * context beforehand; both are shared by all instances.
 */
package com.solmetro.gt.ndkproxy.icc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrobex.security.mtd.bridge.IccControllerImpl;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.lang.ref.WeakReference;

/** Activity that brings the task or GDInternalActivity to front, or hands the received intent off to the controller
 */
public final class IccActivity extends Activity {

    private static final String logTag = IccActivity.class.getSimpleName();

    /**
     * Written by setController and read by handOffToController; both are static synchronized, so
     * they share the class lock.
     */
    private static IccControllerImpl controller;

    /**
     * Held weakly so that this class does not keep the context alive; the referent may be gone
     * when it is read.
     */
    private static WeakReference<Context> contextRef;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GTLog.logTagged(16, getLogPrefix(), "onCreate() IN\n");

        final Intent intent = getIntent();

        if (intent != null) {

            // The first matching extra wins: if both flags are set, only the bring-to-front log
            // runs.
            if (intent.getBooleanExtra("ICC_activity_FRONT_command", false)) {

                GTLog.logTagged(14, getLogPrefix(), "IccActivity used to bring Task to Front\n");

            } else if (intent.getBooleanExtra("ICC_internal_activity_FRONT_command", false)) {

                GTLog.logTagged(14, getLogPrefix(), "IccActivity used to reorder GDInternalActivity to Front\n");

                Context ctx = null;
                if (contextRef != null) {
                    ctx = contextRef.get();
                }
                // When no context was set or it has been collected, this activity starts the
                // launch itself.
                if (ctx == null) {
                    ctx = this;
                }

                // Create and launch  intent to start GDInternalActivity
                final Intent launchIntent = new Intent();
                launchIntent.setClassName(ctx, "com.solmetro.gd.ui.GDInternalActivity");
                // REORDER_TO_FRONT moves an existing GDInternalActivity instance to the top of its
                // task instead of stacking a new one.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ctx.startActivity(launchIntent);

            } else {
                // getCallingActivity is non-null only when this activity was started for a result.
                IccActivity.handOffToController(intent, getCallingActivity());
            }
        }

        // Runs on every path, including a null intent, so the activity never stays on screen.
        finish();

        GTLog.logTagged(16, getLogPrefix(), "onCreate() OUT\n");
    }

    @Override
    public final void onStart() {
        super.onStart();

        GTLog.logTagged(16, getLogPrefix(), "onStart()\n");
    }

    @Override
    public final void onResume() {
        super.onResume();

        GTLog.logTagged(16, getLogPrefix(), "onResume()\n");
    }

    @Override
    public final void onPause() {
        super.onPause();

        GTLog.logTagged(16, getLogPrefix(), "onPause()\n");
    }

    @Override
    public final void onStop() {
        super.onStop();

        GTLog.logTagged(16, getLogPrefix(), "onStop()\n");
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        GTLog.logTagged(16, getLogPrefix(), "onRestart()\n");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        GTLog.logTagged(16, getLogPrefix(), "onDestroy()\n");
    }

    /**
     * With no controller set, the intent is dropped after logging.
     */
    private static synchronized void handOffToController(Intent intent, ComponentName callingActivity) {

        GTLog.logTagged(16, logTag, "handOff_to_Controller() IN: _controller: " + controller + "\n");
        if (controller != null) {
            controller.launch(intent, callingActivity);
        }
        GTLog.logTagged(16, logTag, "handOff_to_Controller() OUT\n");
    }

    /**
     * Sets the controller.
     *
     * @param controller the controller to set
     */
    public synchronized static void setController(IccControllerImpl controller) {
        GTLog.logTagged(16, logTag, "setController(): " + controller + "\n");
        IccActivity.controller = controller;
    }

    /**
     * Set context for IccActivity
     *
     * @param context context used to launch GDInternalActivity
     */
    public static void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * For example, an app package "com.example" gives "com.example:: IccActivity", since logTag is
     * the simple class name.
     */
    private String getLogPrefix() {
        return getApplication().getPackageName() + ":: " + logTag;
    }
}
