/*
 * Hosts the advanced-settings file-list fragment. The layout id passed to the base constructor
 * must contain the hpac_advanced_settings_container view that the fragment is added into.
 */
package com.hp.eprint.ppl.client.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.fragments.HPACAdvancedSettingsFileListFragment;

/**
 * HPAC advanced settings view
 */

public class HPACAdvancedSettings extends AbstractFragmentActivityBase {

    public HPACAdvancedSettings() {
        super(R.layout.hpac_advanced_settings);
	}
	
	private LinearLayout mContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        mContainer = (LinearLayout) findViewById(R.id.hpac_advanced_settings_container);

        // The fragment is added to the container view named above, and the transaction is
        // committed after super.onCreate has set the layout.
        getSupportFragmentManager().beginTransaction()
    			.add(R.id.hpac_advanced_settings_container, new HPACAdvancedSettingsFileListFragment())
    			.commit();    	
    }
}
