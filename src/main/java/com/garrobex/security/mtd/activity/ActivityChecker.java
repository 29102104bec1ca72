/*
 * Contract for deciding whether a given Activity is permitted.
 */
package com.garrobex.security.mtd.activity;

import android.app.Activity;

public interface ActivityChecker
{
    boolean isAllowed(final Activity p0);
}
