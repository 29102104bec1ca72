/*
 * Sets up a rate dialog whose title fills rate_title with the notification app name. Its OK button
 * opens the store page through rateThisApp, and its Cancel button only closes it.
 */
package com.hp.eprint.ppl.client.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;

/**
 * Builds the dialog that asks the user to rate the application, and opens the store page.
 */
public abstract class AbstractRateMessageBuilder extends AlertDialog.Builder {

    protected AbstractRateMessageBuilder(final Context context) {
        super(context);
        setTitle(context.getString(R.string.rate_title, context.getString(R.string.app_name_notification)));
        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                rateThisApp(context);
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        setNegativeButton(R.string.cancel, null);
    }

    /**
     * Opens the store application on this application's page, or the store's web page when no
     * store application is installed.
     */
    public static void rateThisApp(Context context) {
        try {
            // Tries the URL for platform type 2 first and falls back to type 1 when no activity
            // can open it; a failure of the second call is not caught.
            context.startActivity(storeIntent(2));
        } catch (ActivityNotFoundException e) {
            context.startActivity(storeIntent(1));
        }
    }

    private static Intent storeIntent(int platformType) {
        String url = ApplicationData.getInstance().getmApplicationInfo().getApplicationUrl(platformType);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because context may not be an Activity, and starting an activity from another
        // kind of context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
