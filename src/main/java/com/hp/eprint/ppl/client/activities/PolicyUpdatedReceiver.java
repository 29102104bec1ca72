/*
 * Relays a broadcast to the Dashboard it was built with: each receive asks that activity to
 * refresh its UI from the current policies and then to unlock the screen. The activity is held
 * through a weak reference, so this receiver does not keep it alive.
 */
package com.hp.eprint.ppl.client.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.lang.ref.WeakReference;

public class PolicyUpdatedReceiver extends BroadcastReceiver {

	WeakReference<Dashboard> mDashboardActivityWeakRef = null;
	
	
	public PolicyUpdatedReceiver(Dashboard dashboard) {
		mDashboardActivityWeakRef = new WeakReference<Dashboard>(dashboard);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(Constants.LOG_TAG, getClass().getSimpleName() + "::receiver will trigger UI updates and lock the screen");

		mDashboardActivityWeakRef.get().updateUiByPolicies();
		mDashboardActivityWeakRef.get().unlockScreen();
		
	}

}
