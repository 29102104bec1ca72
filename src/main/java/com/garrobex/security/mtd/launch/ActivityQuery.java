/*
 * Asks the package manager, with no flags, which activities match an intent; the list is empty
 * when none do.
 */
package com.garrobex.security.mtd.launch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * The activities that can take an intent.
 */
final class ActivityQuery {

    static List<ResolveInfo> queryActivities(Intent intent, Context context) {
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    private ActivityQuery() {}
}
