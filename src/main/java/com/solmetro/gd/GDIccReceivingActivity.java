package com.solmetro.gd;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the inter-container commands (action com.solmetro.gd.intent.action.ACTION_ICC_COMMAND)
 * that other applications send through an activity; it shows nothing.
 */
public class GDIccReceivingActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
