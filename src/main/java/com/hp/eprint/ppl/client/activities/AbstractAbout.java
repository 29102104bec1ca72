/*
 * Shows the About screen and its actions. The version line is the package's version name plus a
 * build-number string resource. Four text views (support email, legal information, terms of use,
 * rating) each send an int code to executeAction, and a tap anywhere on the main layout closes the
 * screen. Subclasses can override getEmailSubject to change the support email's subject, as About
 * does.
 */
package com.hp.eprint.ppl.client.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.util.AbstractRateMessageBuilder;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

public class AbstractAbout extends ActivityBase {
    // Actions available.
    private final int ACTION_CONTACT_SUPPORT = 0;
    private final int ACTION_LEGAL_INFORMATION = 1;
    private final int ACTION_TERMS_OF_USE = 2;
    private final int ACTION_RATE = 3;

    /**
     * Constructor.
     */
    public AbstractAbout() {
        super(R.layout.about, false);
    }

    /**
     * Initialize the activity.
     * @param savedInstanceState Reconstructed state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base onCreate has already started finishing the activity, the view lookups and
        // listener wiring below are skipped.
        if (isFinishing())
        {
            return;
        }

        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version) + " " +
            getVersionNumber() + "." + getBuildNumber());

        // When user clicks the activity, finish it.
        ((LinearLayout) findViewById(R.id.about_mainlayout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.contact_support)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                executeAction(ACTION_CONTACT_SUPPORT);
            }
        });

        ((TextView) findViewById(R.id.legal_information)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                executeAction(ACTION_LEGAL_INFORMATION);
            }
        });

        ((TextView) findViewById(R.id.terms_of_use)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                executeAction(ACTION_TERMS_OF_USE);
            }
        });

        TextView textRate = (TextView) findViewById(R.id.rate_app);
        // The rate_title resource is used as a format string, with the notification app name as
        // its argument.
        textRate.setText(String.format(getResources().getString(R.string.rate_title), getResources().getString(R.string.app_name_notification)));
        textRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                executeAction(ACTION_RATE);
            }
        });
    }

    /**
     * Executes the requested action by the user.
     * @param action Action to be executed.
     */
    private void executeAction(int action) {
        // Codes map as follows: 0 sends the support email, 1 opens License, 2 opens
        // TermsOfUseAbout, and 3 starts app rating. Any other value only logs an error.
        switch (action) {
            case ACTION_CONTACT_SUPPORT:
                // The send intent gets its recipient from a resource and its subject from the
                // overridable getEmailSubject. The body is the support text, a space, the version
                // name and a newline.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.about_support_email_address)});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getEmailSubject());
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.about_support_email_text) + " " + this.getVersionNumber() + "\n");
                this.startActivity(emailIntent);
                break;
            case ACTION_LEGAL_INFORMATION:
                Intent legalIntent = new Intent();
                legalIntent.setClass(getApplicationContext(), License.class);
                startActivity(legalIntent);
                break;
            case ACTION_TERMS_OF_USE:
                Intent touIntent = new Intent();
                touIntent.setClass(getApplicationContext(), TermsOfUseAbout.class);
                startActivity(touIntent);
                break;
            case ACTION_RATE:
                AbstractRateMessageBuilder.rateThisApp(this.getApplicationContext());
                break;
            default:
                Log.e(Constants.LOG_TAG, "AbstractAbout:executeAction action not found ");
                break;
        }
    }

    /**
     * This is the default subject, read straight from the resource. About overrides it to append "
     * GOOD".
     */
    protected String getEmailSubject() {
        return getResources().getString(R.string.about_support_email_subject);
    }

    /**
     * Gets the application version number string if it exists, otherwise "?".
     * @return the version number of this application.
     */
    private String getVersionNumber() {
        // If getPackageInfo throws, the error is logged and "?" is returned, so the version line
        // still gets text.
        String strVersion = "?";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            strVersion = pi.versionName;
        }
        catch (Exception e) {
            Log.e(Constants.LOG_TAG, "About::getVersionNumber() - Version not found", e);
        }
        return strVersion;
    }

    /**
     * Returns the build number of the current build.
     */
    private String getBuildNumber() {
        // The build number comes from a string resource and is joined to the version with a dot.
        // For example, version "2.0" and build "123" display as "2.0.123".
        return getString(R.string.svn_build_version);
    }
}
