/*
 * Shows the EULA raw text in a title-less window with accept and decline buttons. Accept stores
 * the accepted flag, persists the settings and returns RESULT_OK. Decline returns RESULT_CANCELED
 * and finishes the rest of the task with it.
 */
package com.hp.eprint.ppl.client.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.components.DisclaimerView;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.util.Util;

/**
 * The terms of use and privacy terms, shown before the first use. Accepting them is stored in the
 * settings and returns RESULT_OK; declining returns RESULT_CANCELED and closes the application.
 */
public class ShowPrivacyTerms extends FragmentActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_privacy_terms);

        ((DisclaimerView) findViewById(R.id.privacy_terms_text)).setText(Util.readRawTextFile(this, R.raw.eula));

        findViewById(R.id.privacy_terms_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationData appData = ApplicationData.getInstance();
                appData.getApplicationSettings().setTermsOfUserAccepted(true);
                appData.persist(ApplicationData.PersistenceType.SETTINGS);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.privacy_terms_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so the caller closes too.
                finishAffinity();
            }
        });
    }
}
