/*
 * Sign-in activity that registers itself with GDAndroid before the base class sets it up, and
 * binds to ConnectionManagerService through an explicit intent with a fixed action. It implements
 * GDStateListener, but its callbacks only log or do nothing, and it returns false for
 * allowSwitchToWifi.
 */
package com.hp.eprint.ppl.client.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.hp.eprint.ppl.client.core.service.ConnectionManagerService;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.util.Map;

@SuppressWarnings("ucd")
public class SignIn extends AbstractSignIn implements GDStateListener {

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so GDAndroid has this activity registered before any
		// base-class setup executes.
		GDAndroid.getInstance().activityInit(this);
		super.onCreate(savedInstanceState);
		}

	@Override
	protected void bindToService() {
		// attempt to bind to the service and gain a reference
		Intent bindIntent = new Intent(
				"com.hp.android.ttauthlib.intent.ACTION_TTA_CONNECTION_MANAGER_SERVICE_GET_SERVICE", null, this, ConnectionManagerService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; connection events go to
		// mConnectionManagerServiceConnection, which this class inherits.
		bindService(bindIntent, mConnectionManagerServiceConnection,
				Context.BIND_AUTO_CREATE);
	}	

	@Override
	public void onAuthorized() {
		Log.d(Constants.LOG_TAG, "GOOD AUTHORIZED");
	}

	@Override
	public void onLocked() {
		
	}

	@Override
	public void onUpdateConfig(Map<String, Object> config) {
		}
	
	@Override
	public void onUpdateEntitlements() {
	}

	@Override
	public void onUpdatePolicy(Map<String, Object> policy) {
	}

	@Override
	public void onUpdateServices() {
	}

	@Override
	public void onWiped() {
		
	}

	@Override
	protected boolean allowSwitchToWifi() {
		// Always false in this activity.
		return false;
	}

}
