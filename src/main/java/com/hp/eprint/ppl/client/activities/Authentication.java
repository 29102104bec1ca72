/*
 * Runs the authentication activity. onCreate either builds the UI at once through onMyCreate, or,
 * while GoodApplicationData reports no authentication, stores the saved bundle so onAuthorized can
 * build the UI later. onMyCreate binds the views and reapplies a saved screen if there is one.
 * Otherwise it follows the launching intent: a VIEW link with an activation code goes to
 * activation, and ENTERPRISE, PPL or PARTNER extras pick a server record and a screen. When
 * policies supply both an email and a server URL for enterprise, it starts requestFastEnrollment.
 * That method probes the connection on an AsyncTask, stores the SSL result in ApplicationSettings
 * and finishes the activity. The inherited serverInfo field carries the chosen server record
 * through all of these steps.
 */
package com.hp.eprint.ppl.client.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.solmetro.gd.GDStateListener;
import com.hp.com.hpeprintservice.good.R;
import com.hp.epe.security.network.ServerType;
import com.hp.epe.security.network.SslAnalyzerImpl;
import com.hp.epe.security.network.SslType;
import com.hp.eprint.ppl.client.components.AuthenticationBase;
import com.hp.eprint.ppl.client.core.networking.Server;
import com.hp.eprint.ppl.client.core.persistence.PersistenceManager;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.UserMessage;
import com.hp.ttauthlib.network.SavedSslState;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Authentication screen implementation
 */
public class Authentication extends AbstractAuthentication implements GDStateListener {

    /**
     * Passed as the timeout to tryHTTPSConnection when an https enrollment URL is probed.
     */
    private static final int DEFAULT_TIMEOUT = 20000;

    /**
     * Holds the running fast-enrollment task so the progress dialog's cancel listener can cancel
     * it. It stays null until requestFastEnrollment first runs and is replaced on each call.
     */
    public AsyncTask<Integer, Integer, AuthenticationBase.FastEnrollmentAnswer> requestFastEnrollment;



	/**
	 * Called when Good reports the user as authorized; marks the authentication screen as shown,
	 * or restores the application settings if they are not loaded yet.
	 * @see com.solmetro.gd.GDStateListener
	 */
	@Override
	public void onAuthorized() {
    	GoodApplicationData appData = GoodApplicationData.getInstance();
    	ApplicationSettings appSettings;
    	// If the settings are already loaded, only the shown flag is set. Otherwise the persisted
    	// settings are loaded through PersistenceManager and installed in GoodApplicationData, so
    	// onMyCreate and later screens find them.
    	if (appData != null) {
			appSettings = appData.getApplicationSettings();
    		if (appSettings != null) {
    			appSettings.setHasAuthenticationScreenBeenShown(true);
    		} else {
    			PersistenceManager persistenceManager = new PersistenceManager(getApplicationContext());
    			appSettings = persistenceManager.retrieveData(ApplicationSettings.class);
    			GoodApplicationData.getInstance().setApplicationSettings(appSettings);
    		}
    	} else {
    		Log.e(Constants.LOG_TAG, "AbstractAuthentication:onPause appData is null");
    	}

        Log.d(Constants.LOG_TAG, "Authentication:onAuthorized ");
        // A late authorization builds the screen that onCreate left for it.
        if (flipper == null && !isFinishing()) {
            onMyCreate(GoodApplicationData.getInstance().mSavedInstanceStateForLateAuthentication);
        }
	}

    /**
     * Called when authentication activity is created.
     * Inits UI according to the processed scenario: perform activation by the received code,
     * or request user for credentials.
     * @param savedInstance
     */

    private void onMyCreate(Bundle savedInstance) {
    	Log.d(Constants.LOG_TAG, "Authentication:onMyCreate");
    	
    	// The SSL dialog is only prepared here, not shown.
    	sslProgressDialog = new ProgressDialog(this);
		sslProgressDialog.setIndeterminate(true);
		sslProgressDialog.setMessage(getText(R.string.loading));
		
		flipper = (ViewFlipper) findViewById(R.id.authentication_flipper);
		
		ed_servername = (EditText) findViewById(R.id.settings_edservername);
		ed_email = (EditText) findViewById(R.id.authentication_requestactivation_email);
		ed_code = (EditText) findViewById(R.id.authentication_activate_code);
		authentication_change_server = (TextView) findViewById(R.id.authentication_change_server);
		
		authentication_settings_cancel = (TextView) findViewById(R.id.settings_cancel);
		authentication_request_activation_cancel = (TextView) findViewById(R.id.settings_request_activation_cancel);
		
		// One listener serves both cancel links, so cancelling acts exactly like the back key.
		View.OnClickListener cancelListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		authentication_settings_cancel.setOnClickListener(cancelListener);
		authentication_request_activation_cancel.setOnClickListener(cancelListener);

		// Changing the server returns to the add-enterprise screen and clears the stored
		// enterprise SSL state, so the previous server's state is not kept for the new one.
		authentication_change_server.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				changeScreen(Screen.ADDENTERPRISE);
				ApplicationSettings appSettings = GoodApplicationData.getInstance().getApplicationSettings();
				appSettings.cleanEnterpriseSSLState();
			}
		});
		
		// Starts on the blank screen, so no form shows while the scenario is resolved; each branch
		// below switches to its own screen.
		changeScreen(Screen.BLANK);
    	// On a restore, the index saved under "current_screen" is reapplied and the method returns
    	// early. The intent is not processed again, so a recreated activity does not repeat
    	// activation or enrollment.
    	if (savedInstance != null) {
    		changeScreen(Screen.getValue(savedInstance.getInt("current_screen")));
    		setFormActions();
    		return;    		
    	}

    	GoodApplicationData appData = GoodApplicationData.getInstance();
    	ApplicationSettings appSettings = appData.getApplicationSettings();

    	Intent intent = getIntent();
		String action = intent.getAction();
		// A VIEW action means the activity was opened from a link. If the base class rules the
		// link ineligible, a generic-error toast is shown and the activity finishes.
		if (action != null && Intent.ACTION_VIEW.equals(action)) {
            if (!super.isElegibleForLinkAuthentication()) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.authentication_genericerror),
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // if authentication is handling an URI.
			// it is using the correct activation code.
			fromURI = true;
			Uri uri = intent.getData();
			// The code is read from the ACTIVATION_TAG query parameter, with AUTHENTICATION_CODE
			// as the fallback. It can still be null if neither parameter is present.
			String code = uri.getQueryParameter(Constants.ACTIVATION_TAG);
			if (code == null) {
				code = uri.getQueryParameter(Constants.AUTHENTICATION_CODE);
			}
			String paramDir = uri.getQueryParameter("dir");
			activationCode = code;
			// once we have the information for directory, making sure we have serverInfo object ready that will be used down below
			if( "ENTERPRISE".equalsIgnoreCase(paramDir)){
				serverInfo = appData.getServerInfoByType("ENTERPRISE");
			}
			else if( "PPL".equalsIgnoreCase(paramDir)) {
				serverInfo = appData.getServerInfoByType("PPL");
			}
			if( serverInfo == null ){
				new UserMessage(UserMessage.MessageCode.GENERIC_ERROR, this){
					@Override
					public void onClickOK() {
						Authentication.this.setResult(RESULT_CANCELED);
						Authentication.this.finish();								
					}
				}; 
				return;
			}
			// The link is routed by activation status. A status of -1 or 0 goes to onActivate. A
			// status of 1 only shows the already-activated toast and leaves the activity open. Any
			// other value shows the error dialog, whose OK button cancels and finishes.
			if( (serverInfo.getActivationStatus() == -1
					|| serverInfo.getActivationStatus() == 0)) { // make sure we have a proper activation status and proceed to activation
				onActivate();
			}//otherwise this is an invalid activation  and there should be some toast with appropriate message and finish the activity
			else if( serverInfo.getActivationStatus() == 1 ) {
				Toast.makeText(getApplicationContext(),getString(R.string.authentication_usertag_alreadyactivated) , Toast.LENGTH_LONG).show();
			}
			else {// generic error
				new UserMessage(UserMessage.MessageCode.GENERIC_ERROR, this){
					@Override
					public void onClickOK() {
						Authentication.this.setResult(RESULT_CANCELED);
						Authentication.this.finish();								
					}
				};				
			}
			// The link path always returns here, so setFormActions is not called for it.
			return;
		} else {
			// This branch expects extras on the intent; the dashboard sends ENTERPRISE or PPL. For
			// enterprise, an empty ENTERPRISE record is added to the settings when none exists, so
			// the lookup below finds one.
			if (intent.getExtras().getBoolean("ENTERPRISE")) {
				this.mType = "ENTERPRISE";
				ServerInfo server = appData.getServerInfoByType("ENTERPRISE");
				if( server == null) {
					server = new ServerInfo();
					server.setType("ENTERPRISE");
					appSettings.add(server);
				}
			} else if (intent.getExtras().getBoolean("PPL") ||
					   intent.getExtras().getBoolean("PARTNER")) {
				this.mType = "PPL";
				if (intent.getExtras().getBoolean("from_termsofuse")) {
					this.from_termsofuse = true;
				}
			}
			else { // generic error
				new UserMessage(UserMessage.MessageCode.GENERIC_ERROR, this){
					@Override
					public void onClickOK() {
						Authentication.this.setResult(RESULT_CANCELED);
						Authentication.this.finish();								
					}
				};
			}
			
				
			changeScreen(Screen.BLANK);
			
			// Reads the record for mType again. For enterprise, this is the record found or added
			// above.
			serverInfo = appData.getServerInfoByType(this.mType);
			
			if( serverInfo == null ){
				new UserMessage(UserMessage.MessageCode.GENERIC_ERROR, this){
					@Override
					public void onClickOK() {
						Authentication.this.setResult(RESULT_CANCELED);
						Authentication.this.finish();								
					}
				};
				return;
			}

			// sending enterprise fast enrollment as early as possible

			String emailFromGoodPolicy = appData.getTokenFromPolicies();
			String enterpriseUrlFromGoodPolicy = appData.getServerUrlFromPolicies();

			boolean sendFastEnrollment = false;

			if(	emailFromGoodPolicy != null && !emailFromGoodPolicy.isEmpty()
				&& enterpriseUrlFromGoodPolicy != null && !enterpriseUrlFromGoodPolicy.isEmpty() ) {

				sendFastEnrollment = true;
			}

			// Example: an enterprise launch with both policy values and a record that already has
			// an email disables the email field, merges the policy values into the record and
			// starts enrollment. A PPL launch, or one missing a policy value, leaves both fields
			// editable. The disabling checks run on the record before the policy merge.
			if( mType.equals("ENTERPRISE") && sendFastEnrollment) {
				if(serverInfo.getUserEmail() !=null && serverInfo.getUserEmail().length() > 0) {
                    ed_email.setEnabled(false);
                }
                if(serverInfo.getBaseURL() !=null && serverInfo.getBaseURL().length() > 0) {
                    ed_servername.setEnabled(false);
                }
				serverInfo = appData.setServerInfoFromGoodPolicies(serverInfo);
				requestFastEnrollment(serverInfo);
			} else {
				ed_servername.setEnabled(true);
                ed_email.setEnabled(true);
			}

			
			// fillFields runs on both paths, after any policy merge, even while enrollment is in
			// progress.
			fillFields();
			// PPL and PARTNER records go straight to the user-tag check. An enterprise record with
			// no base URL, or with status -1, shows request-activation when the caller passed
			// server_verified, and add-enterprise otherwise. Any other enterprise record goes to
			// the user-tag check.
			if( serverInfo.getType().equalsIgnoreCase("PPL") 
				|| serverInfo.getType().equalsIgnoreCase("PARTNER") ) {
				checkUserTagAndValidation();// check if user tag on remote server is valid or not
			}
			else if( serverInfo.getBaseURL() == null || serverInfo.getBaseURL().length() <= 0 
					|| serverInfo.getActivationStatus() == -1 ) { //check whether the enterprise server has been added or User Tag has been added
				if(getIntent().getExtras().getBoolean("server_verified")) {
					changeScreen(Screen.REQUEST_ACTIVATION);
				}
				else {
					changeScreen(Screen.ADDENTERPRISE);
				}				
			}
			else {
				checkUserTagAndValidation();// check if user tag on remote server is valid or not
			}
		}// action  else
		// Form actions are attached only after a screen has been chosen on the non-link path.
		setFormActions(); 		
    }
    
    /**
     * Calls all the necessary initialization/resume actions
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        // If super.onCreate has already finished the activity, nothing is built or stored.
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
        	return;
        }
        
        // Until Good reports the user as authenticated, the bundle is only stashed and no UI is
        // built until onAuthorized.
        if (!GoodApplicationData.getInstance().isGoodAuthenticated()) {
        	// it's a late authentication, all UI processing will be delayed
        	// until authentication will be performed.
            GoodApplicationData.getInstance().mSavedInstanceStateForLateAuthentication = savedInstanceState;
        } else {
        	// Good is already authenticated, so the UI is processed right away.
            onMyCreate(savedInstanceState);
        }
    }


    /**
     * Async method to send a User Enrollment request  with given Server Information
     */
    public void requestFastEnrollment(final ServerInfo info) {
        // The screen is locked and a cancelable progress dialog is shown before the task starts.
        // Cancelling the dialog unlocks the screen and cancels the task with interruption.
        // AsyncTask then calls onCancelled instead of onPostExecute, so the activity stays open.
        Log.d(Constants.LOG_TAG, "AbstractAuthentication:requestFastEnrollment ");
        lockScreen();
        Log.d(Constants.LOG_TAG, "AbstractAuthentication:screen should be locked ");
        progressDialog = ProgressDialog.show(this, "",
                getText(R.string.checking_your_account), true);

        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                unlockScreen();
                if( requestFastEnrollment != null ) {
                    requestFastEnrollment.cancel(true);
                }
            }
        });

        requestFastEnrollment = new AsyncTask<Integer, Integer, AuthenticationBase.FastEnrollmentAnswer>() {

            @Override
            protected AuthenticationBase.FastEnrollmentAnswer doInBackground(Integer... arg0) {
                // The answer starts as ERROR, so a non-network URL, a malformed URL or a refused
                // SSL type all return ERROR.
                AuthenticationBase.FastEnrollmentAnswer response = AuthenticationBase.FastEnrollmentAnswer.ERROR;
                String url = info.getBaseURL();
                try {
                    // isNetworkUrl accepts http and https. A plain http URL skips probing and
                    // keeps SslType.http. Any other URL is probed with tryHTTPSConnection, and the
                    // result is stored in the settings.
                    if (URLUtil.isNetworkUrl(url)) {
                        URL server = new URL(url);
                        // The base URL is rewritten in the form that URL.toString produces.
                        info.setBaseURL(new URL(url).toString());
                        SslType sslType = SslType.http;


                        if (!URLUtil.isHttpUrl(url)) {
                            SslAnalyzerImpl sslAnalyzer = new SslAnalyzerImpl();
                            sslType = sslAnalyzer.tryHTTPSConnection(server,
                                    DEFAULT_TIMEOUT, true);
                            GoodApplicationData appData = GoodApplicationData.getInstance();
                            ApplicationSettings appSettings = appData
                                    .getApplicationSettings();
                            appSettings.setEnterpriseSslType(sslType);
                        }

                        // The enrollment request is sent only when the SSL type is one the check
                        // below accepts.
                        if (proceedIfAllowedByConnectionSecurity(sslType)) {
                            response =
                                    mAuthenticationBase.userTagRequestFastEnrollment(info);
                            Log.d(Constants.LOG_TAG, "Authentication.requestFastEnrollment" + response.name());
                        }
                    }
                } catch (MalformedURLException e) {
                    Log.d(Constants.LOG_TAG, "Good informs bad url::"+url);
                }
                return response;
            }

            @Override
            protected void onPostExecute(AuthenticationBase.FastEnrollmentAnswer result) {
                // Runs on the main thread. It unlocks the screen, dismisses the dialog, shows a
                // success or error toast and finishes the activity in both cases.
                unlockScreen();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (result == AuthenticationBase.FastEnrollmentAnswer.SUCCESS) {
                    Toast.makeText(Authentication.this.getApplicationContext(),
                            R.string.authentication_request_activation_success,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Authentication.this.getApplicationContext(),
                            R.string.authentication_request_activation_error,
                            Toast.LENGTH_LONG).show();
                }

                finish();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                Log.d(Constants.LOG_TAG, "Authentication.requestFastEnrollment(...).new AsyncTask()::cancelled");
            }

            private boolean proceedIfAllowedByConnectionSecurity(SslType sslType) {
                // Builds the Server from the shared serverInfo field rather than the info
                // parameter. When called from onMyCreate, both refer to the same record.
                Server server = new Server(Authentication.serverInfo.getBaseURL(), sslType);
                Log.d(Constants.LOG_TAG, "Authentication::FastEnrollmentTask::" + server.getUrl());

                boolean result = false;
                // Trusted, self-signed and plain http connections save the enterprise SSL state
                // and allow the request. Hostname-mismatch and invalid-certificate results both
                // open SSLPrompt with server_hostname_mismatch and request code 7, then return
                // false, so the task ends with ERROR. Any other type returns false.
                switch( sslType ) {
                    case https_trusted:
                    case https_self_signed:
                    case http:
                        server.setSslStateBySslType(sslType);
                        server.setServerType(ServerType.enterprise_master);
                        ApplicationData appData = ApplicationData.getInstance();
                        ApplicationSettings appSettings = appData.getApplicationSettings();
                        appSettings.setEnterpriseSSLState(server.getServerSslState());
                        result = true;
                        break;
                    case https_hostname_does_not_match:
                    case https_certificate_invalid:
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_SSL_STATE_ACTION",
                                SavedSslState.server_hostname_mismatch);
                        Intent intent = new Intent(
                                Authentication.this,
                                SSLPrompt.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 7);
                        result = false;
                        break;
                    default:
                        result = false;
                }
                return result;
            }

        };
        // The single argument 1 is not read by doInBackground.
        requestFastEnrollment.execute(1);

    }

    /**
     * Of the GDStateListener callbacks in this class, only onAuthorized acts; this one and the
     * ones below are empty.
     */
    @Override
    public void onWiped() {
    }

    @Override
    public void onLocked() {
    }

    @Override
    public void onUpdatePolicy(Map<String, Object> map) {
    }

    @Override
    public void onUpdateServices() {
    }

    @Override
    public void onUpdateConfig(Map<String, Object> map) {
    }

}
