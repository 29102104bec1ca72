/*
 * Shared setup for prompt screens: keeps the starting intent in mIntent, which subclasses fill and
 * hand back through setResult, and inflates the layout that hosts the prompt fragment.
 */
package com.hp.eprint.ppl.client.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.hp.com.hpeprintservice.good.R;

/**
 * Base of the trust prompts: a screen with one fragment container for the prompt, which hands
 * the intent it was started with back as its result.
 */
public abstract class AbstractPrompt extends FragmentActivity {

    /**
     * Set in onCreate, so it is null until that has run.
     */
    protected Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        setContentView(R.layout.prompt);
    }
}
