/*
 * Shows the sign-in choices. The enterprise and PPL options each set their button flag in
 * ApplicationSettings and open Authentication with a matching extra. The HPAC option opens the
 * HPAC activity. Local broadcasts close the dashboard on a successful AUTENTICATION_MUTE status
 * and refresh the PPL option after a successful policy update. onResume closes the dashboard once
 * any authentication exists.
 */
package com.hp.eprint.ppl.client.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

/**
 * Displays Authentication Dashboard to the user to choose between different authentication options
 * if none is already set.
 */
public class AuthenticationDashboard extends ActivityBase {

    public AuthenticationDashboard() {
        super(R.layout.authentication_dashboard, false);
    }

    /**
     * Creates and sets up the authentication dashboard view for the use according to the current
     * configuration.
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(Constants.LOG_TAG, "AuthenticationDashboard:onCreate ");

        // The permissions are requested with request code 1 only when at least one of them is not
        // yet granted.
        String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE};
        if(!hasPermissions(this, permissions)){
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
        LinearLayout enterpriseAuth = (LinearLayout) findViewById(R.id.authdash_enterprise);
        LinearLayout hpacAuth = (LinearLayout) findViewById(R.id.authdash_hpac);

        // The enterprise option marks the enterprise button as enabled before opening
        // Authentication. The ENTERPRISE extra makes Authentication select, or create, the
        // enterprise server record.
        enterpriseAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // we should be enterprise mode and ppl disable
                ApplicationSettings appSettings = ApplicationData.getInstance().getApplicationSettings();
                appSettings.setButtonEnableEnterprise(true);
                Intent intent = new Intent();
                intent.putExtra("ENTERPRISE", true);
                intent.setClass(getApplicationContext(), Authentication.class);
                AuthenticationDashboard.this.startActivity(intent);
            }
        });
        hpacAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // we should be in hpac mode
                Intent intent1 = new Intent(getApplicationContext(), HPAC.class);

                AuthenticationDashboard.this.startActivity(intent1);

            }
        });

        // Whether the PPL option shows is decided here at creation and again by
        // mGoodMessageReceiver after a policy update.
        showPPL(this.isPPLEnabled());
        showTopBarButton(Constants.TopBarButton.NONE);


        // Both receivers use LocalBroadcastManager, so only broadcasts sent inside this app reach
        // them. They stay registered until onDestroy unregisters them.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mMessageReceiver, new IntentFilter(Constants.AUTENTICATION_MUTE));
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mGoodMessageReceiver, new IntentFilter(Constants.GOOD_ONUPDATEPOLICY));
	}

    /**
     * Reads the STATUS extra. A SUCCESS value, in any case, finishes the dashboard; any other
     * value is only logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Log.d(Constants.LOG_TAG, "AuthenticationDashboard.mMessageReceiver.new BroadcastReceiver() {...}:onReceive ");
            String message = intent.getStringExtra(Constants.STATUS);
            if (message.equalsIgnoreCase(Constants.SUCCESS)) {
                Log.d(Constants.LOG_TAG, "AuthenticationDashboard.mMessageReceiver.new BroadcastReceiver() {...}:onReceive SUCCESS");
                finish();
            } else {
                Log.d(Constants.LOG_TAG, "AuthenticationDashboard.mMessageReceiver.new BroadcastReceiver() {...}:onReceive FAIL");
            }
        }
    };

    /**
     * After a successful policy update, asks isPPLEnabled again, so the PPL option appears or
     * hides without reopening the screen.
     */
    private BroadcastReceiver mGoodMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Log.d(Constants.LOG_TAG, "AuthenticationDashboard.mMessageReceiver.new BroadcastReceiver() {...}:onReceive ");
            String message = intent.getStringExtra(Constants.STATUS);
            if (message.equalsIgnoreCase(Constants.SUCCESS)) {
                Log.d(Constants.LOG_TAG, "AuthenticationDashboard.mGoodMessageReceiver.new BroadcastReceiver() {...}:onReceive SUCCESS");
                showPPL(AuthenticationDashboard.this.isPPLEnabled());
            } else {
                Log.d(Constants.LOG_TAG, "AuthenticationDashboard.mGoodMessageReceiver.new BroadcastReceiver() {...}:onReceive FAIL");
            }
        }
    };

    /**
     * When enabled, the option is shown and its click listener is set again, replacing any earlier
     * one. When disabled, GONE hides it and the space it would take.
     */
    private void showPPL(boolean isPPLEnabled) {
        LinearLayout pplAuth = (LinearLayout) findViewById(R.id.authdash_ppl);
        final TextView pplAuth_title = (TextView) findViewById(R.id.authdash_title_ppl);

        if( isPPLEnabled ) {
            pplAuth_title.setVisibility(View.VISIBLE);
            pplAuth.setVisibility(View.VISIBLE);
            pplAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// we should be in PPL mode and enterprise disable
                    ApplicationSettings appSettings = ApplicationData.getInstance().getApplicationSettings();
                    appSettings.setButtonEnablePPL(true);

                    Intent intent = new Intent();
                    intent.putExtra("PPL", true);
                    intent.setClass(getApplicationContext(), Authentication.class);

                    AuthenticationDashboard.this.startActivity(intent);
                }
            });
        } else {
            pplAuth_title.setVisibility(View.GONE);
            pplAuth.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(Constants.LOG_TAG, this.getLocalClassName() + "::onResume is authenticated?" + ApplicationData.getInstance().isAuthenticatedAny());
        // Example: after Authentication succeeds and the user comes back here, isAuthenticatedAny
        // is true and the dashboard finishes.
        if (ApplicationData.getInstance().isAuthenticatedAny()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGoodMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    	Log.d(Constants.LOG_TAG, this.getLocalClassName()+"::onBackPressed::about to use move task to back");
        // Back moves the whole task to the background instead of finishing, so the dashboard stays
        // in its task rather than being destroyed.
        moveTaskToBack(true);
    }

    /**
     * Returns true below API 23, or when context or permissions is null. Otherwise it returns
     * false at the first permission not granted. Example: location granted but storage denied
     * gives false; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
