/*
 * Prompt activity warning about a plain-HTTP server. Its fragment's trust button puts
 * key_SSL_STATE_ACTION = user_allowed_always and key_SERVER_HTTP = true into the inherited mIntent
 * and finishes with RESULT_OK. Cancel finishes with RESULT_CANCELED and mIntent unchanged. The
 * activity registers with GDAndroid in onCreate, and its GDStateListener callbacks are left empty.
 */
package com.hp.eprint.ppl.client.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.hp.com.hpeprintservice.good.R;
import com.hp.ttauthlib.network.SavedSslState;

import java.util.Map;

/**
 * Prompt warning about a plain HTTP server, letting the user trust it or cancel
 */
public class HTTPPrompt extends AbstractPrompt implements GDStateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity with GDAndroid right after the base onCreate, before the
        // fragment is added.
        GDAndroid.getInstance().activityInit(this);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.ssl_prompt_fragment_container, new HTTPPromptFragment())
                .commit();
    }

    public static class HTTPPromptFragment extends Fragment {

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The fragment assumes its host is an HTTPPrompt; attaching it to any other activity
            // makes this cast throw a ClassCastException.
            final HTTPPrompt prompt = (HTTPPrompt) getActivity();
            final View view = inflater.inflate(R.layout.http_warning_prompt, container, false);

            ((TextView) view.findViewById(R.id.http_trust_button)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both extras travel back to the caller in the result intent with
                            // RESULT_OK.
                            prompt.mIntent.putExtra("key_SSL_STATE_ACTION",
                                    SavedSslState.user_allowed_always);
                            prompt.mIntent.putExtra("key_SERVER_HTTP", true);
                            prompt.setResult(RESULT_OK, prompt.mIntent);
                            prompt.finish();
                        }
                    });

            ((TextView) view.findViewById(R.id.ssl_cancel_button)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel adds no extras, so the caller gets mIntent as the base prompt
                            // left it.
                            prompt.setResult(RESULT_CANCELED, prompt.mIntent);
                            prompt.finish();
                        }
                    });
            return view;
        }
    }

    /**
     * The GD state callbacks here do nothing.
     */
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
