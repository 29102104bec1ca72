/*
 * Starts one resolved activity by pointing the plan's Intent at that activity's package and class.
 * Only launch does work; execute always throws UnsupportedOperationException.
 */
package com.garrobex.security.mtd.launch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class ActivityLauncher implements Task<Void> {

    final LaunchPlan.ActivityEndpoint activity;
    final LaunchPlan.LaunchIntent intent;

    public ActivityLauncher(LaunchPlan.ActivityEndpoint activity, LaunchPlan.LaunchIntent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public final void launch(Context context) {
        Intent launchIntent = this.intent.intent;
        // setComponent changes the Intent object held by the LaunchIntent, so the plan's intent
        // now targets this activity too.
        launchIntent.setComponent(new ComponentName(activity.name, activity.activityName));
        // NEW_TASK lets the start succeed when the given Context is not an Activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }

    @Override
    public final void execute(Callback<Void> callback, Context context) {
        throw new UnsupportedOperationException();
    }
}
