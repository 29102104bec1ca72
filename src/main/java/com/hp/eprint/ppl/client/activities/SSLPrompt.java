/*
 * Hosts the certificate warning as a fragment inside AbstractPrompt's layout, after registering
 * the activity with GDAndroid. Trust persists a new ServerSslState, dated now and set to
 * user_allowed_always, as the enterprise state. It also puts that state into mIntent under
 * key_SSL_STATE_ACTION and returns RESULT_OK. Cancel returns RESULT_CANCELED with the intent
 * unchanged. The container state callbacks are all empty.
 */
package com.hp.eprint.ppl.client.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.hp.com.hpeprintservice.good.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.ttauthlib.network.SavedSslState;
import com.hp.ttauthlib.network.ServerSslState;

import java.util.Date;
import java.util.Map;

/**
 * Prompt warning about an enterprise server whose certificate does not match its name (started
 * for result 7 with the key_SSL_STATE_ACTION it found), letting the user trust it or cancel.
 * Trusting keeps user_allowed_always as the enterprise server's saved SSL state.
 */
public class SSLPrompt extends AbstractPrompt implements GDStateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GDAndroid.getInstance().activityInit(this);

        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the one already added, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ssl_prompt_fragment_container, new SSLPromptFragment())
                    .commit();
        }
    }

    /**
     * Static so the system can recreate it through its no-argument constructor; it reaches the
     * prompt through getActivity rather than an outer reference.
     */
    public static class SSLPromptFragment extends Fragment {

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The cast assumes this fragment is only ever attached to SSLPrompt.
            final SSLPrompt prompt = (SSLPrompt) getActivity();
            final View view = inflater.inflate(R.layout.ssl_warning_prompt, container, false);

            view.findViewById(R.id.ssl_trust_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApplicationData appData = ApplicationData.getInstance();
                            // The trust decision is written to the settings as well as reported to
                            // the caller, so it outlasts this prompt; the date records when it was
                            // granted.
                            appData.getApplicationSettings().setEnterpriseSSLState(
                                    new ServerSslState(new Date(), SavedSslState.user_allowed_always));
                            appData.persist(ApplicationData.PersistenceType.SETTINGS);
                            // The caller receives its own starting intent with the chosen state
                            // added.
                            prompt.mIntent.putExtra("key_SSL_STATE_ACTION",
                                    SavedSslState.user_allowed_always);
                            prompt.setResult(RESULT_OK, prompt.mIntent);
                            prompt.finish();
                        }
                    });

            view.findViewById(R.id.ssl_cancel_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel changes no settings and returns the starting intent
                            // untouched.
                            prompt.setResult(RESULT_CANCELED, prompt.mIntent);
                            prompt.finish();
                        }
                    });
            return view;
        }
    }

    @Override
    public void onAuthorized() {
    }

    @Override
    public void onLocked() {
    }

    @Override
    public void onUpdatePolicy(Map<String, Object> map) {
    }

    @Override
    public void onUpdateEntitlements() {
    }

    @Override
    public void onUpdateServices() {
    }

    @Override
    public void onUpdateConfig(Map<String, Object> map) {
    }

    @Override
    public void onWiped() {
    }
}
