package com.solmetro.gd;

import android.os.Bundle;

import com.solmetro.gd.ui_control.LifecycleController;

/**
 * Forwards each lifecycle callback to LifecycleController. Android calls onCreate before
 * every other callback, so uiController is already set in them.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {
	private LifecycleController uiController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* First !!! */
		super.onCreate(savedInstanceState);
		
		uiController = new LifecycleController(this);
		uiController.onCreate();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		uiController.onPause();
	}
	
	@Override
	protected void onResume() {
		// Keep this call order the same as in ListActivity.
		uiController.onResume();
		
		/* Last !!! */
	    super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		uiController.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		uiController.onStop();
	}
	
	@Override
	protected void onDestroy() {
		uiController.onDestroy();
		
		/* Last !!! */
		super.onDestroy();
	}
	
    @Override
    public void onUserInteraction() {
    	uiController.onUserInteraction();
    	
    	/* Last !!! */
        super.onUserInteraction();
    }	
}
