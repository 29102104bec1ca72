/*
 * Gives every non-main process of the app its own WebView data directory, so WebView in several
 * processes does not use one directory.
 */
package com.garrobex.security.mtd.guard;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

/**
 * From API 28 a WebView's data directory may be used by one process only: a process other than the
 * application's main one gets its own directory, named after the process.
 */
final class PlatformGuard implements Guard {

    private final Context context;

    PlatformGuard(final Context context) {
        this.context = context;
    }

    @Override
    public final void enforce() {
        // Application.getProcessName exists from API 28. enforce must also run before any WebView
        // is created in the process, because setDataDirectorySuffix is refused after that.
        final String process = Application.getProcessName();
        if (process != null && !process.equals(context.getPackageName())) {
            // Example: process com.app:sync gets the suffix com.app_sync, while the main process
            // com.app keeps the default directory.
            WebView.setDataDirectorySuffix(process.replace(':', '_'));
        }
    }
}
