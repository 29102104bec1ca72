/*
 * Dialog-sized activity that gates the HPAC advanced settings. The entered text is compared with a
 * fixed literal: a match opens HPACAdvancedSettings and closes this screen, and a mismatch turns
 * the input red. Any edit turns the text black again, and Enter is enabled only once the input is
 * at least 8 characters long.
 */
package com.hp.eprint.ppl.client.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.hp.eprint.ppl.client.common.R;

/**
 * HPAC advanced settings gateway view
 * If the correct code is entered, the user is directed to the HPAC Advanced Settings page,
 * otherwise the input is marked in red.
 */

public class HPACAdvancedSettingsGateway extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Must come before setContentView, because requesting a window feature after the content
    	// is set throws an AndroidRuntimeException.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	final double WIDTH_MULTIPLIER = 0.85;
    	final double HEIGHT_MULTIPLIER = 0.7;

    	DisplayMetrics metrics = getResources().getDisplayMetrics();
	    // Example: on a 1080x1920 display, the window becomes 918 by 1344 pixels. The casts
	    // truncate any fraction.
	    int displayWidth = (int) (metrics.widthPixels * WIDTH_MULTIPLIER);
	    int displayHeight = (int) (metrics.heightPixels * HEIGHT_MULTIPLIER);
        setContentView(R.layout.hpac_advanced_settings_gateway);
        // The size is set after setContentView so that it applies to the window holding the
        // inflated layout.
        getWindow().setLayout(displayWidth, displayHeight);
	    
        mEnterButton = (TextView) findViewById(R.id.hpac_advanced_enter_button);
        mCancelButton = (TextView) findViewById(R.id.hpac_advanced_cancel_button);
        
        mIDInput = (EditText) findViewById(R.id.hpac_advanced_id_input);
        
        setFormOperations();
    }
        
    private TextView mEnterButton;
    private TextView mCancelButton;
    private EditText mIDInput;
    
    
    private void setFormOperations() {

    	mEnterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	boolean success = doesInputCodeMatch();

            	if (success) {
            		Intent intent = new Intent(HPACAdvancedSettingsGateway.this, HPACAdvancedSettings.class);
            		HPACAdvancedSettingsGateway.this.startActivity(intent);
            		// Finishing the screen means that pressing back in the settings screen does
            		// not return to the code entry.
            		finish();
            	} else {
            		mIDInput.setTextColor(Color.RED);
            		mIDInput.invalidate();
            	}
            }
    	});

		mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		finish();
            }
		});

        mIDInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Any edit clears the red mismatch colour, so the error shows only until the user
            	// types again.
            	mIDInput.setTextColor(Color.BLACK);
            	mIDInput.invalidate();
            	
            	// Enter is enabled only once at least 8 characters are typed
            	String input = mIDInput.getText().toString();
            	// Until the first edit, Enter keeps whatever enabled state the layout gives it.
            	// Example: "abc" disables it, and any 8-character input enables it.
            	if (input == null || input.length() < 8) {
            		mEnterButton.setEnabled(false);
            	} else {
            		mEnterButton.setEnabled(true);
            	}
            }
    	});
    	
    }

    private boolean doesInputCodeMatch() {
    	String inputText = mIDInput.getText().toString();
    	// The match is exact and case-sensitive. Surrounding spaces or different letter case count
    	// as a mismatch.
    	if (inputText == null || !"0000ffff".equals(inputText)) {
    		return false;
    	} else {
    		return true;
    	}
    }
}
