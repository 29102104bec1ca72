/*
 * Loads the raw license resource as text into the layout's disclaimer view, after the base class
 * has set the layout given to its constructor.
 */
package com.hp.eprint.ppl.client.activities;

import android.os.Bundle;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.components.DisclaimerView;
import com.hp.eprint.ppl.client.util.Util;

/**
 * The legal information that About opens: the licences of the application and its libraries.
 */
public class License extends ActivityBase {

    public License() {
        super(R.layout.license, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DisclaimerView) findViewById(R.id.license_text)).setText(Util.readRawTextFile(this, R.raw.license));
    }
}
