/*
 * ActivityChecker that permits every Activity, returning true without inspecting its argument.
 */
package com.garrobex.security.mtd.activity;

import android.app.Activity;

public final class AllowAllActivityChecker implements ActivityChecker
{
    @Override
    public final boolean isAllowed(final Activity activity) {
        return true;
    }
}
