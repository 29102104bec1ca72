/*
 * Drives the sign-in and activation screen, whose pages sit in a ViewFlipper addressed by the
 * Screen values. setFormActions wires the buttons and Enter keys. An enterprise server goes
 * through URL validation, then an asynchronous SSL check reported to onPostSslVerification, then
 * addEnterpriseGo, then checkUserTagAndValidation, which picks the next page from the server's
 * activation status. An email goes through requestActivationGo to the ACTIVATE page, and a code
 * goes through activateGo, onActivate and requestActivation, whose numeric result picks a message
 * or success. All of these share the static serverInfo, and setFormActions needs mType, which
 * isElegibleForLinkAuthentication sets.
 */
package com.hp.eprint.ppl.client.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hp.epe.security.network.SslConsultant;
import com.hp.epe.security.network.SslType;
import com.hp.epe.security.network.VerifySslTypeAsyncTask;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.components.AuthenticationBase;
import com.hp.eprint.ppl.client.components.DisclaimerView;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.operations.OperationProcessor;
import com.hp.eprint.ppl.client.operations.OperationResult;
import com.hp.eprint.ppl.client.operations.authentication.Envelope;
import com.hp.eprint.ppl.client.operations.authentication.OperationUserTagActivate;
import com.hp.eprint.ppl.client.operations.sync.SyncEnvelope;
import com.hp.eprint.ppl.client.operations.sync.SyncOperation;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.HttpUtil;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.UserMessage;
import com.hp.eprint.ppl.client.util.Util;
import com.hp.ttauthlib.network.SavedSslState;
import com.hp.ttauthlib.network.ServerSslState;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * Creates a screen that allows the user to sign in the application.
 */
public class AbstractAuthentication extends ActivityBase  implements SslConsultant{

	// SSL dialog
	public ProgressDialog sslProgressDialog;

	/**
	 * Registered for the AUTENTICATION_MUTE action in setFormActions and unregistered in
	 * onDestroy. It closes the screen only when the status extra equals SUCCESS, ignoring case,
	 * and the shared serverInfo is of type ENTERPRISE; any other status only logs. The intent is
	 * expected to carry the status extra, since it is dereferenced directly.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent ) {
			Log.d( Constants.LOG_TAG, "AuthenticationDashboard.mMessageReceiver.new BroadcastReceiver() {...}:onReceive " );
			String status = intent.getStringExtra(Constants.STATUS);
			//Handle autentication
			if (status.equalsIgnoreCase(Constants.SUCCESS) && serverInfo != null && serverInfo.getType().equalsIgnoreCase("ENTERPRISE")) {				
				Log.d( Constants.LOG_TAG, "AuthenticationDashboard.mMessageReceiver.new BroadcastReceiver() {...}:onReceive SUCCESS" );
				finish();				
			}else{
				Log.d( Constants.LOG_TAG, "AuthenticationDashboard.mMessageReceiver.new BroadcastReceiver() {...}:onReceive FAIL" );
			}
		}
	};

	/**
	 * Leaving while the ACTIVATE page (index 1) shows posts the pending-authentication reminder,
	 * which onResume cancels again. The activity result is set to canceled on every stop.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if ((flipper != null) && (flipper.getDisplayedChild() == Screen.ACTIVATE.getValue())) {
			sendNotification();
		}
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	/**
	 * Clears the reminder notification first. If any server is authenticated and the stored server
	 * matching the shared serverInfo's type has activation status 1, this screen closes and the
	 * home screen opens. The lookup by type is assumed to find an entry, since its result is used
	 * unchecked.
	 */
	@Override
	public void onResume() {
		
		Log.d( Constants.LOG_TAG, "AbstractAuthentication::onResume" );
		cancelNotification();
        if (ApplicationData.getInstance().isAuthenticatedAny()) {
            if ((serverInfo != null) && (serverInfo.getType() != null)) {
            	ServerInfo server = ApplicationData.getInstance().getServerInfoByType(serverInfo.getType());
				if (server.getActivationStatus() == 1) {
					finish();
					onClickHomeButton();
				}
			}
        }

		super.onResume();
	}
	
	 /**
	  * Stores the flipper's displayed page index under CURRENT_SCREEN. Nothing is saved, not even
	  * the base state, when outState is null.
	  */
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
		 
	       if (outState != null ) {
	            
	    	   super.onSaveInstanceState(outState);

	           if (flipper != null) {

	                outState.putInt(CURRENT_SCREEN, flipper.getDisplayedChild());
	           }
	       }
	 }

	@Override
	public void onCreate( Bundle b ) {		
		super.onCreate(b);
		
	}
	

	public AbstractAuthentication() {
		super(R.layout.authentication, false);
	}

	/**
	 * Bundle key for the saved flipper page index.
	 */
	public final String CURRENT_SCREEN = "current_screen";

	/**
	 * When true, onActivate reads the code from activationCode instead of the code field, and the
	 * 400, 401 and 403 error dialogs also finish the activity.
	 */
	public boolean fromURI = false;
	
	public String activationCode = null;
		
	public boolean from_termsofuse = false;

	public AuthenticationBase mAuthenticationBase = new AuthenticationBase();
	
	/**
	 * Each constant's value is the ViewFlipper child index of its page, so changeScreen and every
	 * displayed-child comparison rely on the layout holding its pages in this order, 0 to 3.
	 */
	public enum Screen {
		REQUEST_ACTIVATION(0), ACTIVATE(1), ADDENTERPRISE(2), BLANK(3);
		public int value;

		private Screen(int v) {
			value = v;
		}

		public int getValue() {
			return value;
		}
		
		/**
		 * Reverse lookup from a page index. Any value outside 0 to 3 gives null, e.g. getValue(4).
		 */
		public static Screen getValue(int v) {
			return v == REQUEST_ACTIVATION.getValue() ? REQUEST_ACTIVATION :
					v == ACTIVATE.getValue() ? ACTIVATE :
						v == ADDENTERPRISE.getValue() ? ADDENTERPRISE :
							v == BLANK.getValue() ? BLANK : null;
		}

	}
	
	/**
	 * Set from getType by isElegibleForLinkAuthentication to PPL, ENTERPRISE or null.
	 * setFormActions compares it with ENTERPRISE to pick the activation disclaimer text.
	 */
	public String mType;
	
	/**
	 * Reads the dir query parameter of the launching intent's data URI, so the intent must carry
	 * data. PPL and PARTNER both give PPL, and ENTERPRISE gives ENTERPRISE, all ignoring case;
	 * e.g. ?dir=partner gives PPL. A missing parameter is logged, and it or any other value gives
	 * null.
	 */
	public String getType ()
	{
		Intent intent = this.getIntent();
		Uri uri = intent.getData();
		/* Check what is the type of application in the intent */
		String param = uri.getQueryParameter("dir");
		if (param != null) {
			
			// URI eligible
			if (param.equalsIgnoreCase("PPL")
					|| param.equalsIgnoreCase("PARTNER")) {
				return "PPL";
			} else if (param
					.equalsIgnoreCase("ENTERPRISE")) {
				return "ENTERPRISE";
			} 
		} else {
			Log.e(Constants.LOG_TAG,
					"AbstractAuthentication:getType COULD NOT READ DIRECTORY: "
							+ uri.toString());
		}
		
		return null;
	}
	
	
	// Request activation subscreen>

	public TextView authentication_change_server;

	public TextView authentication_settings_cancel;
	
	

	/**
	 * Shared by onActivate, checkUserTagAndValidation and requestActivationGo. Each replaces it
	 * with its own dialog, and each task's onPostExecute dismisses whatever dialog the field holds
	 * at that time.
	 */
	public ProgressDialog progressDialog;
	
	public EditText ed_servername;

	public TextView authentication_request_activation_cancel;

	public EditText ed_email;
	
	
	// <Request activation subscreen

	public EditText ed_code;
	
	
	
	
	public ViewFlipper flipper;

	/**
	 * Kept in a field so the progress dialog's cancel listener can cancel the running request.
	 */
	public AsyncTask<Integer, Integer, AuthenticationBase.activationCodeRequestAnswer> requestActivationGoTask;
	
	public AsyncTask<Integer, Integer, Integer>  checkUserTagAndValidationTask;
    
	/**
	 * Registers the broadcast receiver and wires each button and the Enter key of the three text
	 * fields to the same actions. ed_servername, ed_email, ed_code and mType must be assigned
	 * before this runs, because they are dereferenced here without checks.
	 */
	public void setFormActions()
	{
		// ###### BROADCAST
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(Constants.AUTENTICATION_MUTE));

		final TextView authentication_btn_authenticate = (TextView) this
				.findViewById(R.id.authentication_btn_authenticate);
		

		authentication_btn_authenticate
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						// A server name that fails validation shows the invalid-URL message with
						// an empty OK handler and stops before serverInfo is touched.
						URL url = Util.getValidatedServerUrl(ed_servername.getText().toString().trim());

						if (url == null) {
							new UserMessage(
									UserMessage.MessageCode.URL_INVALID,
									AbstractAuthentication.this) {
								public void onClickOK() {
								};
							};
							return;
						}
						
						// The URL and the ENTERPRISE type are written into the shared serverInfo
						// before the SSL check, because addEnterpriseGo later reads the base URL
						// back from it.
						serverInfo.setBaseURL(url.toString());
						serverInfo.setType("ENTERPRISE");
						
						// This activity is the SslConsultant, so the verification result comes
						// back through onPostSslVerification.
						new VerifySslTypeAsyncTask<AbstractAuthentication>(AbstractAuthentication.this , sslProgressDialog ).execute(url.toString());
					}

				});

		ed_servername.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter acts, so the key-up of the same press does nothing.
				// It hides the keyboard and simulates a click on the authenticate button, and
				// returning true consumes the event.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

					InputMethodManager imm = (InputMethodManager) AbstractAuthentication.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					authentication_btn_authenticate.performClick();

					return true;
				} else {
					return false;
				}
			}

		});

		final TextView authentication_requestactivation_go = (TextView) this
				.findViewById(R.id.authentication_requestactivation_go);
		authentication_requestactivation_go.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestActivationGo();
					}
				});

		// Enter in the email field hides the keyboard and runs the same request as the
		// request-activation button.
		ed_email.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

					InputMethodManager imm = (InputMethodManager) AbstractAuthentication.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					requestActivationGo();
					return true;
				} else {
					return false;
				}
			}

		});

		// Enter in the code field hides the keyboard and runs the same activation as the activate
		// button.
		ed_code.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

					InputMethodManager imm = (InputMethodManager) AbstractAuthentication.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					activateGo();
					return true;
				} else {
					return false;
				}
			}

		});

		final TextView authentication_activate_activate = (TextView) this
				.findViewById(R.id.authentication_activate_activate);
		authentication_activate_activate
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activateGo();
					}
				});

		final TextView authentication_activate_doitagain = (TextView) this
				.findViewById(R.id.authentication_activate_doitagain);
		authentication_activate_doitagain
				.setOnClickListener(new View.OnClickListener() {
					// Clears the typed code and resets the shared serverInfo to status -1 with no
					// user tag, then asks for a fresh user tag, so checkUserTagAndValidation picks
					// the page again from the -1 branch.
					@Override
					public void onClick(View v) {
						ed_code.setText("");
						AbstractAuthentication.this.serverInfo.setActivationStatus(-1);
						AbstractAuthentication.this.serverInfo.setUserTag(null);
						checkUserTagAndValidation();
					}
				});

		DisclaimerView AuthenticationRequestDisclaimer = (DisclaimerView) findViewById(R.id.AuthenticationRequestDisclaimer);
		AuthenticationRequestDisclaimer
				.setText(getString(R.string.request_activation_text));

	

		DisclaimerView AuthenticationActivateDisclaimer = (DisclaimerView) findViewById(R.id.AuthenticationActivateDisclaimer);
		// The comparison is case-sensitive, and getType only returns uppercase literals, so an
		// enterprise link gets the enterprise text.
		AuthenticationActivateDisclaimer.setText(getString(
				mType.equals("ENTERPRISE") ?
				R.string.activate_text_enterprise
					: R.string.activate_text));

		DisclaimerView AuthenticationEnterpriseDisclaimer = (DisclaimerView) findViewById(R.id.AuthenticationEnterpriseDisclaimer);
		AuthenticationEnterpriseDisclaimer.setText(getString(R.string.add_enterprise_text));
	}


	/**
	 * Locks the screen, shows a cancelable dialog and runs requestActivation off the UI thread.
	 * Cancelling the dialog unlocks the screen and cancels the task.
	 */
	public void onActivate() {
		Log.d(Constants.LOG_TAG, "AbstractAuthentication:onActivate " );
		lockScreen();
		progressDialog = ProgressDialog.show( this , "" , getText( R.string.checking ) , true);
		progressDialog.setCancelable( true );
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				unlockScreen();
				if (activationTask != null) {
					activationTask.cancel(true);
				}
			}
		});

		activationTask = new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) {
				Log.d(Constants.LOG_TAG,
						"AbstractAuthentication.onActivate().new AsyncTask() {...}:doInBackground "
								);
				
				String code = fromURI ? activationCode : ed_code.getText()
						.toString().trim();
				
				return  requestActivation (code);
				
			}

			@Override
			protected void onPostExecute(Integer result) {
				Log.d( Constants.LOG_TAG, "AbstractAuthentication.onActivate().new AsyncTask() {...}:onPostExecute "+result );
				
				progressDialog.dismiss();
				unlockScreen();

				// Codes come from requestActivation: 1 means no operation result, 999 means a
				// disabled enterprise user, and the rest are HTTP status codes. Here 1 and 500
				// show a generic error and close the screen.
				if ( result == 1 || result == 500) {
					
					new UserMessage(
							UserMessage.MessageCode.REQUEST_ACTIVATION_ERROR,
							AbstractAuthentication.this) {
						public void onClickOK() {
							setResult(RESULT_CANCELED);
							finish();
						};
					};
				} else if (result == 999) {
					new UserMessage(
							UserMessage.MessageCode.ENTERPRISE_USER_DISABLED,
							AbstractAuthentication.this) {
						public void onClickOK() {
							setResult(RESULT_CANCELED);
							finish();
						};
					};
				} else if (result == 403) {
					// For 403, and for 400 or 401 below, the activity stays open so the code can
					// be typed again. It only finishes when the code came from a link.
					new UserMessage(
							UserMessage.MessageCode.REQUEST_ACTIVATION_NOT_CORRECT,
							AbstractAuthentication.this) {
						public void onClickOK() {
							setResult(RESULT_CANCELED);
							if (fromURI) {
								finish();
							}
						};
					};
				} else if (result == 401 || result == 400) {
					new UserMessage(
							UserMessage.MessageCode.REQUEST_ACTIVATION_INVALID_KEY,
							AbstractAuthentication.this) {
						public void onClickOK() {
							setResult(RESULT_CANCELED);
							if (fromURI) {
								finish(); 
							}
						};
					};
				} else if (result == 200) {
					// On 200 the blank page is shown, the reminder is cleared, the shared server
					// is marked activated (status 1) and stored in ApplicationData, and the result
					// becomes OK.
					changeScreen( Screen.BLANK );
					cancelNotification();
					      
					serverInfo.setActivationStatus(1);

					ApplicationData instance = ApplicationData.getInstance();

					ApplicationSettings appSettings = instance.getApplicationSettings();

					instance.updateServerInfo(serverInfo);

					Toast.makeText(
							getApplicationContext(),
							getString(R.string.authentication_request_activation_success),
							Toast.LENGTH_LONG).show();

					setResult(RESULT_OK);

					// With settings present, the last sync attempt is reset to -1, the splash is
					// turned off, and the button for the server's type is enabled. Any type other
					// than PPL enables the enterprise button. Settings are written to disk either
					// way.
					if (appSettings != null) {

						// Sinc / prime pull
						appSettings.setLastSyncAttempt(-1);

						appSettings.setShowInitialSplash(false);

						if (serverInfo.getType().equals("PPL"))  {
							appSettings.setButtonEnablePPL(true);
						} else {
							appSettings.setButtonEnableEnterprise(true);
						}
					}

					// Update settings in disk
					instance.persist(ApplicationData.PersistenceType.SETTINGS);

					// Navigates home first and then closes this screen.
					onClickHomeButton();

					finish();

				} else {
					// Any other code, e.g. 404, gets the same generic error as 1 and 500.
					Log.d( Constants.LOG_TAG, "AbstractAuthentication.onActivate().new AsyncTask() {...}:onPostExecute  Generic error result is: "+result );
					new UserMessage(
							UserMessage.MessageCode.REQUEST_ACTIVATION_ERROR,
							AbstractAuthentication.this) {
						public void onClickOK() {
							setResult(RESULT_CANCELED);
							finish();
						};
					};
				}
			}
		};

		activationTask.execute(1); // dummy parameter
	}

	public AsyncTask<Integer, Integer, Integer> activationTask;
    
	/**
	 * Shows the flipper child at the screen's index and gives focus to the flipper.
	 */
	public void changeScreen( Screen screen ) {
		flipper.setDisplayedChild(screen.getValue());
		flipper.requestFocus();
	}
	
	/**
	 * Returns true only when the launch URI carries an activation-tag or authentication-code
	 * parameter, getType yields a known type, settings exist, and the button for that type is
	 * enabled. For example, dir=ENTERPRISE with a code parameter gives true when the enterprise
	 * button is enabled, and false when only PPL is enabled. It also sets mType as a side effect.
	 */
	public boolean isElegibleForLinkAuthentication() {

		Log.d(Constants.LOG_TAG, "AbstractAuthentication:isElegibleForLinkAuthentication " );
		boolean alreadyShowed = false;
		ApplicationSettings appSettings = ApplicationData.getInstance().getApplicationSettings();


		Intent intent = this.getIntent();

		// attempt to get the activation code from the intent


		Log.d(Constants.LOG_TAG, "AbstractAuthentication:isElegibleForLinkAuthentication " + "- Automatic authentication");
		Uri uri = intent.getData();
		//Check what is the activation tag in the uri
		String param = uri.getQueryParameter(Constants.ACTIVATION_TAG);
		if (param == null) {
			param = uri.getQueryParameter(Constants.AUTHENTICATION_CODE);
		}
		
		// The flag starts true only when neither parameter is present, and the checks below can
		// only set it to true, never clear it.
		alreadyShowed = (param == null);
		
		mType  = getType();
		if (mType == null) {
			Log.e(Constants.LOG_TAG, "AbstractAuthentication:isElegibleForLinkAuthentication "+  "mType is null");
			alreadyShowed= true;
		}else if (appSettings != null) {
			// The empty branch means the type's button is enabled, so eligibility is left as it
			// is.
			if (		((mType.equalsIgnoreCase("ENTERPRISE"))
							&& appSettings.isButtonEnableEnterprise() ) 
						|| 
						((mType.equalsIgnoreCase("PPL"))
							&& appSettings.isButtonEnablePPL() )) {
					
			} else {

				Log.e(Constants.LOG_TAG, "AbstractAuthentication:isElegibleForLinkAuthentication "+  "appSettings.isButtonEnablePPL(): " + appSettings.isButtonEnablePPL());
				Log.e(Constants.LOG_TAG, "AbstractAuthentication:isElegibleForLinkAuthentication "+  "appSettings.isButtonEnableEnterprise(): " + appSettings.isButtonEnableEnterprise());
				alreadyShowed = true;
			}
		} else {
			alreadyShowed = true;
		}
		return !alreadyShowed;

	}
	
	/**
	 * Runs on onActivate's background thread, and OperationProcessor processes each operation in
	 * line before its result is read. No result gives 1. Otherwise the activation's HTTP code is
	 * returned, except that an enterprise user rejected by the sync step gives 999.
	 */
	public int  requestActivation (String code) {
		
		Log.d( Constants.LOG_TAG, "AbstractAuthentication:requestActivation " );
		
		OperationUserTagActivate operationUserTagActivate = new OperationUserTagActivate(serverInfo);

		operationUserTagActivate.setActivationCode (code , null);

		OperationProcessor.getInstance().process(operationUserTagActivate);
		OperationResult<Envelope> result = operationUserTagActivate.getOperationResult();
		
		if ( result == null ) {
			return 1;
		}
			
		// For ENTERPRISE, compared case-sensitively, a sync operation follows. Only a 403 whose
		// envelope status code is "1" counts as unauthorized; it resets the last sync attempt and
		// returns 999. Any other sync outcome falls through to the activation code.
		if (serverInfo.getType().equals( "ENTERPRISE" )) {
			// For enterprise, check through the sync service whether the user is authorized
	        SyncOperation sop = new SyncOperation( serverInfo , null );
	        OperationResult syncresult = OperationProcessor.getInstance().process(sop);
	        
	        if (syncresult.getHttpCode() == 403) {
				SyncEnvelope ev = (SyncEnvelope) syncresult.getEnvelope();			
				if (ev.getHeader().getStatus().getCode().equals("1") ) {
					
					Log.w( Constants.LOG_TAG, "User not authorized." );
					ApplicationData.getInstance().getApplicationSettings().setLastSyncAttempt(-1); // <-- to reset the sync
					return 999;
				}
			}
			
		}
	
		return result.getHttpCode();
	}
	
	/**
	 * Replaces any showing progress dialog, then asks AuthenticationBase for a user tag in the
	 * background. The task returns 1 on ERROR and 2 otherwise, the same values as EXECUTE_ERROR
	 * and EXECUTE_SUCCESS. Cancelling the dialog cancels the task and closes the activity if the
	 * blank page is showing.
	 */
	public void checkUserTagAndValidation() {
		Log.d( Constants.LOG_TAG, "AbstractAuthentication:checkUserTagAndValidation " );
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.cancel();
			progressDialog.dismiss();
			
		}
		this.progressDialog = ProgressDialog.show(this, "", getText(R.string.initializing), true);
		this.progressDialog.setCancelable( true );
		this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				unlockScreen();
				if (checkUserTagAndValidationTask != null) {
					checkUserTagAndValidationTask.cancel(true);
					
					if (flipper.getDisplayedChild()==AbstractAuthentication.Screen.BLANK.getValue()) {
						finish();
					}
				}
			}
		});
		
		checkUserTagAndValidationTask = new AsyncTask<Integer,Integer,Integer>() {

			@Override
			protected Integer doInBackground(Integer... arg0) {
				
				if ( AbstractAuthentication.this.mAuthenticationBase.userTagRequest(serverInfo) ==   AuthenticationBase.userTagRequestAnswer.ERROR) {
					return 1;
				}
				
				return 2;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
			
				unlockScreen();
				
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
		
				// On error the enterprise SSL state is cleared, and the message depends on type;
				// PPL uses the terms-of-use variant when from_termsofuse is set. OK disables that
				// type's button, then PPL finishes, while an enterprise server goes back to the
				// add-enterprise page.
				if (result == 1) {
					ApplicationData.getInstance().getApplicationSettings().cleanEnterpriseSSLState(); // <-- reset the ssl state on error

					UserMessage.MessageCode mMessageCode;
					if (serverInfo.getType().equalsIgnoreCase("PPL"))
						mMessageCode = from_termsofuse ? UserMessage.MessageCode.REQUEST_USERTAG_FAIL_FROMTERMSOFUSE : UserMessage.MessageCode.REQUEST_USERTAG_FAIL;
					else
						mMessageCode = UserMessage.MessageCode.REQUEST_USERTAG_FAIL_ENTERPRISE;

					new UserMessage(
							mMessageCode,
							AbstractAuthentication.this) {
						public void onClickOK() {
							setResult(RESULT_CANCELED);

							ApplicationSettings appSettings = ApplicationData
									.getInstance().getApplicationSettings();
							if (serverInfo.getType().equalsIgnoreCase("PPL")) {
								appSettings.setButtonEnablePPL(false);
								finish();
							} else {
								appSettings.setButtonEnableEnterprise(false);
								changeScreen(Screen.ADDENTERPRISE);
							}
						};

					};
					return;
				}
			
		
				// Settings are persisted, then the page is chosen from the shared serverInfo's
				// activation status: 1 shows the already-activated dialog and finishes with OK, 0
				// opens ACTIVATE, and -1 is handled below. Any other status leaves the page
				// unchanged.
				ApplicationData.getInstance().persist(ApplicationData.PersistenceType.SETTINGS);
		
				if (serverInfo.getActivationStatus() == 1) {
					ApplicationData.getInstance().persist(ApplicationData.PersistenceType.SETTINGS);

					new UserMessage( UserMessage.MessageCode.USERTAG_ALREADY_ACTIVATED, AbstractAuthentication.this) {
						public void onClickOK() {
							setResult(RESULT_OK);
							finish();
						};
					};
				} else if (serverInfo.getActivationStatus() == 0) {
					changeScreen( Screen.ACTIVATE );
				} else if (serverInfo.getActivationStatus() == -1) {

					if (serverInfo.getType().equalsIgnoreCase("PPL")) {
						changeScreen( Screen.REQUEST_ACTIVATION );
					} else {											
						// An enterprise server at -1 moves from the add-enterprise page (2) to
						// request activation (0), and from any other page, e.g. blank (3), to the
						// add-enterprise page.
						if (flipper.getDisplayedChild() == Screen.ADDENTERPRISE.getValue()) {
							changeScreen( Screen.REQUEST_ACTIVATION );
						} else {
							changeScreen( Screen.ADDENTERPRISE );
						}
					}
					
				}
			}
			
		};
	
		checkUserTagAndValidationTask.execute(1);
		
	}

	/**
	 * The server field gets serverInfo's base URL, or stays empty. The email field gets the stored
	 * email, else the first Google account name from AccountManager, else empty. The change-server
	 * link shows only for a non-PPL serverInfo.
	 */
	public void fillFields() {
		
		EditText settings_edservername = (EditText) findViewById(R.id.settings_edservername);
		
		if (serverInfo != null && serverInfo.getBaseURL() != null
				&& serverInfo.getBaseURL().length() > 0) {
			settings_edservername.setText(serverInfo.getBaseURL());
		} else {
			settings_edservername.setText("");
		}

		// Email Address
		if (serverInfo != null && serverInfo.getUserEmail() != null
				&& serverInfo.getUserEmail().length() > 0) {
			ed_email.setText(serverInfo.getUserEmail());
		} else {
			// No user, try to fill with one that is active
			Account[] accounts = AccountManager.get(this).getAccountsByType(
					"com.google");

			if ((accounts != null) && (accounts.length > 0)) { // Any account?
																// Select first
				ed_email.setText(accounts[0].name);
			} else {
				ed_email.setText("");
			}
		}

		if ((serverInfo != null)
				&& !serverInfo.getType().equalsIgnoreCase("PPL")) {
			authentication_change_server.setVisibility(View.VISIBLE);
		} else {
			authentication_change_server.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing when notifications are disabled in settings. It builds an auto-cancel
	 * notification that opens the Settings activity in a new task, posted under the fixed id 1234
	 * that cancelNotification removes. Posting again with that id replaces the shown notification.
	 */
	public void sendNotification() {

		ApplicationSettings appSettings = ApplicationData.getInstance()
				.getApplicationSettings();
		if (!appSettings.getEnableNotifications()) {
			return;
		}

		Log.d(Constants.LOG_TAG, "AbstractAuthentication:isElegibleForLinkAuthentication " + "- New notification");

		long when = System.currentTimeMillis();

		String tickerText = getString(R.string.pending_authentication);

		Intent intent = getIntent();
		intent.setAction("notification" + when);
		// The Intent to launch when the user clicks the expanded notification
		Intent notificationIntent = new Intent(getApplicationContext(),	Settings.class);

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);

		CharSequence contentTitle = (String) getString(R.string.pending_authentication);
		CharSequence contentText = (String) getString(R.string.you_have_pending_authentication);

		int notificationId = 1234;

		Notification.Builder builder = new Notification.Builder(getApplicationContext());
		builder.setAutoCancel(true);
		builder.setTicker(tickerText);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setSmallIcon(R.drawable.notification_icon);
		builder.setContentIntent(contentIntent);

		Notification notification = builder.build();
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Pass the Notification object to the system.
		mNotificationManager.notify(notificationId, notification);

	}

	public void cancelNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotificationManager != null) {
			mNotificationManager.cancel(1234);
		}
	}
	
	/**
	 * EXECUTE_ERROR and EXECUTE_SUCCESS hold the values 1 and 2, which match those returned by the
	 * user-tag task, and TRUE also equals 1.
	 */
	public static final int TRUE = 1;
	public static final int EXECUTE_ERROR = 1;
	public static final int EXECUTE_SUCCESS = 2;
	public static final String FROM_TERMSOFUSE = "from_termsofuse";

	/**
	 * Static, so it is shared by every instance of this activity and by the anonymous tasks and
	 * listeners. requestActivation, addEnterpriseGo and the task callbacks dereference it without
	 * checks, so it must be set before the form is used.
	 */
	public static ServerInfo serverInfo;

	public void addEnterpriseGo( boolean checkHttps ) {

		Log.d( Constants.LOG_TAG, "AbstractAuthentication:addEnterpriseGo useHttp = "+checkHttps );
		String baseUrl =  serverInfo.getBaseURL();
		if ( checkHttps ) {
			try {
				URL url = new URL( baseUrl );
				baseUrl = new URL("http", url.getHost(),  url.getPort(), url.getFile()).toString();
			} catch (MalformedURLException e) {
				Log.e( Constants.LOG_TAG, "AbstractAuthentication:addEnterpriseGo "+e.getMessage() );
			}
		}
		String urlStr = Util.normalizeEnterpriseServer( baseUrl );
		if (Util.isValidURL(urlStr)) {
			// The old URL is read before setBaseURL so a change, compared ignoring case, can drop
			// the user tag obtained for the previous server.
			String oldUrl = (serverInfo != null) ? serverInfo.getBaseURL()
					: null;

			if ((oldUrl != null) && !oldUrl.equalsIgnoreCase(urlStr)) {
				// URL changed, must reset userTag
				serverInfo.setUserTag(null);
			}
			
			serverInfo.setBaseURL(urlStr);

			ApplicationData instance = ApplicationData.getInstance();
			ApplicationSettings appSettings = instance.getApplicationSettings();
			
			appSettings.setButtonEnableEnterprise(true);
			
			instance.updateServerInfo(serverInfo);
			
			instance.persist( ApplicationData.PersistenceType.SETTINGS );
			
			checkUserTagAndValidation();
			
		} else {
			new UserMessage	(	UserMessage.MessageCode.URL_INVALID, AbstractAuthentication.this) {	 public void onClickOK() {	};		};			
		}
	
	}

	public void requestActivationGo() {
		
		String email = ed_email.getText().toString().trim();	
		
		if (Util.isValidEmail(email) && HttpUtil.isValidURL("http://"+email)) {			
			if ( Util.isPrinterEmail( email ) ) {
				new UserMessage( UserMessage.MessageCode.EMAIL_PRINTER_INVALID,	AbstractAuthentication.this);
			} else {

				lockScreen();
				serverInfo.setUserEmail( email );
							
				this.progressDialog = ProgressDialog.show( this , "" , getText(R.string.checking_your_account) , true);
				
				this.progressDialog.setCancelable(false);
				this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						unlockScreen();
						if (requestActivationGoTask != null) {
							requestActivationGoTask.cancel(true);
						}
					}
				});

				
				
				requestActivationGoTask = new AsyncTask<Integer, Integer, AuthenticationBase.activationCodeRequestAnswer>() {
					
					@Override
					protected AuthenticationBase.activationCodeRequestAnswer doInBackground(Integer... arg0) {
						return mAuthenticationBase.activationCodeRequest(serverInfo);
					}
					
					@Override
					protected void onPostExecute(AuthenticationBase.activationCodeRequestAnswer result) {
						unlockScreen();
						progressDialog.dismiss();
						
						if ( result == AuthenticationBase.activationCodeRequestAnswer.ERROR ) {								
							new UserMessage(	UserMessage.MessageCode.REQUEST_ACTIVATION_ERROR, AbstractAuthentication.this) {	 public void onClickOK() { setResult(RESULT_CANCELED); finish();	};		};
							return;
						} 
						
						if (serverInfo.getType().equalsIgnoreCase("PPL")) {
							ApplicationSettings appSettings = ApplicationData.getInstance().getApplicationSettings();
							appSettings.setButtonEnablePPL(true);
						}
						
						changeScreen( Screen.ACTIVATE );

					}
				};
				
				requestActivationGoTask.execute(1);		
							
			}
		} else {
			new UserMessage(UserMessage.MessageCode.EMAIL_INVALID,	AbstractAuthentication.this);
		}

	
	}

	/**
	 * A blank or whitespace-only code shows the empty-code message, so onActivate only runs with
	 * something typed.
	 */
	public void activateGo() {
		if (ed_code.getText().toString().trim().length() == 0) {
			new UserMessage(UserMessage.MessageCode.CODE_EMPTY,	AbstractAuthentication.this);
		} else {
			onActivate();
		}
	}

	// SSL Verification
	@Override
	public void onPostSslVerification(SslType sslType ) {
		

		// A hostname mismatch or an invalid certificate opens SSLPrompt with request code 7, which
		// onActivityResult handles. Any other type is recorded as allowed always, with the current
		// date and the SSL type, before the server is added; only the http type makes
		// addEnterpriseGo switch the scheme.
		if (sslType == SslType.https_hostname_does_not_match
				|| sslType == SslType.https_certificate_invalid) {

			Intent done = new Intent(AbstractAuthentication.this , SSLPrompt.class);
			done.putExtra("key_SSL_STATE_ACTION",	SavedSslState.server_hostname_mismatch);
			startActivityForResult(done, 7);

		} else {
			ApplicationData.getInstance().getApplicationSettings().setEnterpriseSSLState( new ServerSslState( new Date() , SavedSslState.user_allowed_always) );
			ApplicationData.getInstance().getApplicationSettings().setEnterpriseSslType( sslType );
			
			addEnterpriseGo( sslType == SslType.http );
		}
	}

	/**
	 * Only RESULT_OK for request 7 clears the enterprise SSL type and closes the screen; any other
	 * result leaves it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(Constants.LOG_TAG, "AbstractAuthentication::onActivityResult request code="+requestCode+" resultCode="+resultCode );

		if ((resultCode == RESULT_OK) && (requestCode == 7)) {
			
			ApplicationData.getInstance().getApplicationSettings().setEnterpriseSslType(null);
			finish();
		}	
	}
	


}
