/*
 * Checks a server's SSL state off the UI thread and acts on the answer in the calling activity.
 * onPreExecute shows the optional progress dialog, and doInBackground asks the network manager to
 * test the address. onPostExecute, back on the UI thread, dismisses the dialog, records the result
 * in the extras, opens SSLPrompt on a hostname mismatch and passes the state to mSavior. If the
 * weakly held activity is gone by then, nothing is shown and nothing is saved.
 */
package com.hp.eprint.ppl.client.core.networking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.hp.eprint.ppl.client.activities.SSLPrompt;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.State;
import com.hp.ttauthlib.network.SavedSslState;
import com.hp.ttauthlib.network.ServerSslState;

import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * A Task to verify SSL for a server URL.
 */
public class VerifySSLAsyncTask<T extends Activity> extends AsyncTask<Void, Void, ServerSslState> {

	private ProgressDialog mProgressDialog;
	private URL mAddress;
	private int mConnectionTimeout;
	private Bundle mExtras;

	/**
	 * A weak reference keeps the running task from holding on to an activity that has already
	 * finished.
	 */
	private WeakReference<T> mActivity;
	private AbstractNetworkManager mNetworkManager;


	/**
	 * @param activity -- Activity used to display UI elements if necessary
	 * @param progressDialog -- A progressDialog, which may be null, to show while communicating with the servers
	 * @param nm
	 * @param address -- The address to test.
	 * @param connectionTimeout
	 * @param extras
	 */
	public VerifySSLAsyncTask( T activity, ProgressDialog progressDialog, AbstractNetworkManager nm,
			URL address, int connectionTimeout, Bundle extras, ServerSslState state, State mavior) {

		mActivity = new WeakReference<T>(activity);
		mProgressDialog = progressDialog;
		mAddress = address;
		mConnectionTimeout = connectionTimeout;
		mNetworkManager = nm;
		mExtras = extras;
		mState = state;
		// The state argument is only forwarded to testSslSite; mavior later receives the test
		// result.
		mSavior = mavior;

		
	}

	@Override
	protected void onPreExecute() {

		Log.d(Constants.LOG_TAG, "VerifySSLAsyncTask:onPreExecute ");
		if ( mActivity.get() != null  && (mProgressDialog != null) && !mProgressDialog.isShowing() ) {
				mProgressDialog.show();
		}
	}

	@Override
	protected ServerSslState doInBackground(Void... voids) {

		Log.d(Constants.LOG_TAG, "VerifySSLAsyncTask:doInBackground: " + mAddress);
		// restrictAlgorithms is always false for this check.
		return  mNetworkManager.testSslSite(mAddress, mConnectionTimeout, mState, false);
	}

	/**
	 * onPostExecute stores the saved SSL state of the server in the extras.
	 * If the host name doesn't match, the user is asked through SSLPrompt and the
	 * choice comes back via onActivityResult. The state is then saved.
	 * If no state was found, an error message is shown.
	 * @param state
	 */
	@Override
	protected void onPostExecute(ServerSslState state) {
		
		Log.d( Constants.LOG_TAG,"VerifySSLAsyncTask::onPostExecute: " + (state != null ? state.getSavedSslState() : null));
		SavedSslState savedState = null;

		Activity passedInActivity = mActivity.get();

		// A null extras bundle is replaced here so the result can always be stored and handed to
		// the prompt.
		mExtras = mExtras == null ?  new Bundle(): mExtras;
		Log.d( Constants.LOG_TAG,"VerifySSLAsyncTask::onPostExecute::activity is  " + (passedInActivity != null ? passedInActivity.getLocalClassName() : "activity is null"));

		if (passedInActivity != null ) {
			
			// if we were showing progress, stop doing that
			if (mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}

			if (state != null) {

				savedState = state.getSavedSslState();
				// The state is stored in the extras before the intent is built, so SSLPrompt
				// receives it under key_SSL_STATE_ACTION.
				mExtras.putSerializable("key_SSL_STATE_ACTION", savedState);
				Log.d( Constants.LOG_TAG,"VerifySSLAsyncTask::"+savedState);
				if (savedState == SavedSslState.server_hostname_mismatch) {

					//ask the user due to savedstate of hostname_mismatch
					Intent intent = new Intent(passedInActivity, SSLPrompt.class);
					intent.putExtras(mExtras);

		        	// The activity's onActivityResult sees request code 7 when the user answers
		        	// the prompt.
		        	passedInActivity.startActivityForResult(intent, 7); 
					
				} 

				// This runs for every non-null result; in the mismatch case it runs right after
				// the prompt is launched and before the user answers.
				mSavior.save(state);
				
			} else {

				// A null result means the test produced no state, so the user sees only the
				// cannot-connect dialog and nothing is saved.
				showErrorMessage(passedInActivity.getString(R.string.hpac_cant_connect), passedInActivity);
				Log.d( Constants.LOG_TAG,"VerifySSLAsyncTask::showErrorMessage");

			}


		}
		
	}

	/**
	 * Shows a Dialog with the given message.
	 * @param message: The text to show.
	 */
	private void showErrorMessage(String message, Activity passedInActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(passedInActivity);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	


	/**
	 * Receives the test result through save; it is set from the constructor's mavior argument.
	 */
	private State mSavior;
	private ServerSslState mState;
	
}
