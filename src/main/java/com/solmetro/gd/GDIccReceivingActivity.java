/*
 * Passes each inter-container command intent straight to the ICC engine and finishes in the same
 * onCreate, so the activity never draws anything.
 */
package com.solmetro.gd;

import android.app.Activity;
import android.os.Bundle;

import com.garrobex.security.mtd.bridge2.IccServices;

/**
 * Receives the inter-container commands (action com.solmetro.gd.intent.action.ACTION_ICC_COMMAND)
 * that other applications send through an activity, and hands them to the ICC engine; it shows
 * nothing.
 */
public class GDIccReceivingActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getCallingActivity is non-null only when the sender started this activity for a result.
        IccServices.receive(this, getIntent(), getCallingActivity());
        finish();
    }
}
