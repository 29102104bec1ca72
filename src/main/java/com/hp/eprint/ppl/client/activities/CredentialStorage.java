/*
 * Shows a prompt asking the user to enable credential storage. OK opens the intent from
 * SeedManager.getKeyStoreEnableIntent with request code 8. Any result under that code returns
 * RESULT_OK to the caller, while cancel, back or any other request code return RESULT_CANCELED.
 * The launching intent goes back as the result data each time. NFC foreground dispatch is on only
 * while the activity is resumed.
 */
package com.hp.eprint.ppl.client.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.keystorewrapper.SeedManager;
import com.hp.ttstarlib.nfc.NfcHandler;

public class CredentialStorage extends FragmentActivity {
    /**
     * The intent that launched this activity, returned as the result data on each exit path.
     */
    private Intent mIntent;

    /**
     * Calls all the necessary initialization actions
     * To launch prompt: in your activity add, startActivityForResult(new Intent(this, CredentialStorage.class), REQUESTED_CODE);
     * To receive result: override method onActivityResult(final int requestCode, final int resultCode, final Intent data)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView; Android throws if a feature is
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.credential_storage_prompt);

        mIntent = getIntent();
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = SeedManager.getKeyStoreEnableIntent();
                startActivityForResult(intent, 8);
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setResult(Activity.RESULT_CANCELED, mIntent);
                CredentialStorage.this.finish();
            }
        });
    }
    /**
     * Calls all the necessary resume action
     */
    @Override
    public void onResume() {
    	Log.d(Constants.LOG_TAG, this.getLocalClassName() + "::onResume");
    	super.onResume();
        // Enabled in onResume and disabled in onPause, so NFC dispatch is active only while this
        // prompt is in the foreground.
        NfcHandler.enableForegroundDispatch(this);
    }

    /**
     * Calls all the necessary pause action
     */
    @Override
    public void onPause() {
    	super.onPause();
        NfcHandler.disableForgroundDispatch(this);
    }

    /**
     * Calls all the necessary new intent actions
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(Constants.LOG_TAG, this.getLocalClassName() + "::Auth::onActivityResult");
        switch (requestCode) {
            // resultCode is not checked, so any return from the keystore screen under code 8
            // reports RESULT_OK.
            case 8:
                setResult(RESULT_OK, mIntent);
                CredentialStorage.this.finish();
                return;
            default:
                Log.e(Constants.LOG_TAG, this.getLocalClassName() + "onActivityResult unknown code");
                break;
        }
        // all other activity results that Auth is unable to handle
        setResult(Activity.RESULT_CANCELED, mIntent);
        CredentialStorage.this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back reports the same cancel result as the cancel button.
        setResult(Activity.RESULT_CANCELED, mIntent);
        CredentialStorage.this.finish();
    }

    private void displayEnableWifiPromptView() {
        setContentView(R.layout.auth_wifi_not_enabled);
        Log.d(Constants.LOG_TAG, this.getLocalClassName() + "displayEnableWifiPrompt()");

        findViewById(R.id.wifi_not_enabled_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                finish();
            }
        });
        findViewById(R.id.wifi_not_enabled_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }
}
