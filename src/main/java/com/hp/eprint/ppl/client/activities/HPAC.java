/*
 * Enables HP Access Control from an address field prefilled with the saved HPAC server URL. Enable
 * trims the input and rejects it only when empty. It then stores the URL, sets HPAC enabled and
 * logged, persists the settings and returns to the Dashboard with SIGN_IN_FIRST_ENABLED set.
 * Cancel just closes the screen.
 */
package com.hp.eprint.ppl.client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.hp.epe.security.network.ServerType;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;

/**
 * Turns HP Access Control on with the address of the HPAC server, then goes back to the
 * Dashboard, which tells the user how to sign in at a printer. Advanced settings open behind
 * their gateway code.
 */
public class HPAC extends ActivityBase {

    public HPAC() {
        super(R.layout.hpac, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final EditText serverField = (EditText) findViewById(R.id.hpac_server);
        serverField.setText(ApplicationData.getInstance().getApplicationSettings().getServer(ServerType.hpac).getUrl());

        findViewById(R.id.hpac_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked: input such as "  srv01  " is saved as "srv01", and
                // whitespace alone becomes empty and is rejected.
                String url = serverField.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    serverField.setError(getString(R.string.message_url_invalid));
                    return;
                }
                ApplicationData appData = ApplicationData.getInstance();
                ApplicationSettings appSettings = appData.getApplicationSettings();
                // All three settings changes go into the in-memory settings first, then a single
                // persist saves them together.
                appSettings.getServer(ServerType.hpac).setUrl(url);
                appSettings.setHPACEnabled(true);
                appSettings.setHPACLogged(true);
                appData.persist(ApplicationData.PersistenceType.SETTINGS);

                Intent intent = new Intent(getApplicationContext(), Dashboard.class);
                // CLEAR_TOP brings an existing Dashboard forward and drops the screens above it;
                // finish removes this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("SIGN_IN_FIRST_ENABLED", true);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.hpac_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.hpac_advanced).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays open underneath, so leaving the gateway returns here.
                startActivity(new Intent(getApplicationContext(), HPACAdvancedSettingsGateway.class));
            }
        });
    }
}
