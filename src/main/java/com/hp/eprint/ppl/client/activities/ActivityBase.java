/*
 * Base activity that the app's screens extend. It wraps the subclass layout inside a shared master
 * layout with a custom title bar, registers the activity with the GD runtime, and handles the
 * runtime's state callbacks. Each resume checks the authentication state before the screen is used
 * and switches NFC foreground dispatch on, and each pause switches it off. Subclasses send server
 * calls through processOperation, can block on the shared lockObject of GoodApplicationData until
 * sync or init completes, and can pin orientation with a partial wake lock through lockScreen and
 * unlockScreen. Display metrics are read once and kept in static fields shared by every instance.
 */
package com.hp.eprint.ppl.client.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.error.GDInitializationError;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceException;
import com.hp.com.hpeprintservice.good.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.GoodPolicy;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.data.email.EmailAccountList;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationProcessor;
import com.hp.eprint.ppl.client.operations.OperationResult;
import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;
import com.hp.eprint.ppl.client.services.GoodServiceProvider;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.UserMessage;
import com.hp.keystorewrapper.SeedManager;
import com.hp.ttstarlib.nfc.NfcHandler;

import java.util.Map;

/**
 * Implements GDStateListener so the GD runtime can call onAuthorized, onUpdatePolicy and the other
 * state callbacks on whichever activity is current.
 */
public class ActivityBase extends FragmentActivity implements GDStateListener
{
	private final String TAG = "ActivityBase()::";

	/**
	 * Layout resource inflated into the master content area; the constructor guarantees it is
	 * positive.
	 */
	private final int mContentViewId;
	/**
	 * When true, onResume shows the pending-authentication message if both the PPL and Enterprise
	 * buttons are disabled.
	 */
	private final boolean mCheckForPendingAuth;
	/**
	 * Most recent NFC dialog, kept so that a new tag scan can dismiss it before another is shown.
	 */
	protected AlertDialog mBaseActivityNfcAlertDialog;
	private LinearLayout mLlHome;
	private LinearLayout mLlSettings;

	/**
	 * Partial wake lock created in onCreate but not acquired there; lockScreen acquires it, and
	 * unlockScreen or onDestroy releases it.
	 */
	private PowerManager.WakeLock wakeLock;

	//"ActivityBase" must be abstract, this is to enforce all children have the content view id.
	protected ActivityBase(int p_contentViewId, boolean checkForPendingAuth)
	{
		// Valid resource ids are positive, so zero or a negative value means no layout was given;
		// the private constructor passes -1 and therefore always throws here.
		if (p_contentViewId <= 0)
		{
			throw new IllegalArgumentException("ActivityBase needs a content view.");
		}
		mContentViewId = p_contentViewId;
		mCheckForPendingAuth = checkForPendingAuth;
	}
	
	/**
	 * Delegates with -1, which the checked constructor rejects, so no instance can exist without a
	 * layout id.
	 */
	private ActivityBase()
	{
		this(-1, false);
	}

	/**
	 * Static cache shared across activities; zero means not measured yet, and the getters below
	 * return zero until the first onCreate fills it.
	 */
	private static int mDisplayDensityDpi;
    private static int mDisplayWidth;
    private static int mDisplayHeight;
     
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // A failed activityInit is only logged, so the activity still builds its UI without
        // brokered mode.
        try
        {
			// Perform activity-specific initialization for brokered mode operation
			GDAndroid.getInstance().activityInit(this);
		}
        catch (GDInitializationError error)
        {
			// Log an error.  The initialization failed and the app won't have brokered mode available
			// The application can continue to function as normal.
			Log.e(Constants.LOG_TAG, TAG + "ActivityBase:onCreate activityInit ERROR " + error.getMessage());
		}

		PowerManager mgr = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		this.wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.hp.eprint.ppl.client.activities.ActivityBase");
		// requestWindowFeature has to run before setContentView, or the platform throws;
		// setFeatureInt for the custom title has to come after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.masterlayout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.topbar);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		//Caching globals.
		//By default it's zero and we will not cache density, screenSize.
		if (mDisplayDensityDpi == 0 || mDisplayWidth == 0 || mDisplayHeight == 0)
		{
			// If any of the three values is zero, all three are read again, so a partial cache is
			// never kept.
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			mDisplayDensityDpi = metrics.densityDpi;
			mDisplayWidth = metrics.widthPixels;
            mDisplayHeight = metrics.heightPixels;
		}

		ViewGroup myContent = (ViewGroup) findViewById(R.id.MasterLayoutContent);
		// Inflated without a parent and appended into MasterLayoutContent, so the subclass layout
		// appears below the shared title bar.
		View vf = inflater.inflate(mContentViewId, null);
		myContent.addView(vf);

		mLlHome = (LinearLayout) findViewById(R.id.TitleBarButtonHome);
		mLlHome.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				onClickHomeButton();				
			}
		});  
		
		mLlSettings = (LinearLayout) findViewById(R.id.TitleBarButtonSettings);
		// Opens Settings without FLAG_ACTIVITY_CLEAR_TOP, unlike showSettings, so activities above
		// an existing Settings instance are not cleared.
		mLlSettings.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				//return to the basic settings screen
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Settings.class);
				startActivity(intent);
			}
		});
		// Home is the default title-bar button; a subclass can call showTopBarButton after
		// super.onCreate to change it.
		showTopBarButton(Constants.TopBarButton.HOME);
	}

    @Override
    protected void onResume()
    {
        super.onResume();

		GoodApplicationData goodData = GoodApplicationData.getInstance();

		// The checks run only when authenticated and in this order: terms not accepted opens
		// ShowPrivacyTerms; otherwise, if pending-auth checking is on and both buttons are
		// disabled, a message whose OK opens Settings; otherwise a sync check. When not
		// authenticated, only NFC dispatch is enabled.
		if (goodData.isGoodAuthenticated())
		{
			goodData.getApplicationSettings();
			SeedManager.getInstance();

			if (!goodData.getApplicationSettings().isTermsOfUserAccepted())
			{
				Log.d(Constants.LOG_TAG, TAG + "onResume showing terms of use");
				//Show Terms of Use
				createTermsOfUseIntent();
			}
			else if (mCheckForPendingAuth
					&& !goodData.getApplicationSettings().isButtonEnablePPL()
					&& !goodData.getApplicationSettings().isButtonEnableEnterprise())
			{
				Log.d(Constants.LOG_TAG, TAG + "onResume showing authentication message");
				//Show pending authentication message
				new UserMessage(UserMessage.MessageCode.PENDING_AUTHENTICATION, this) {
					@Override
					public void onClickOK()
					{
						showSettings();
					}
				};

			}
			else
			{
				GoodApplicationData.getInstance().checkSync();
			}
		}

		// Foreground dispatch lasts only while the activity is resumed, matching the disable in
		// onPause, so scanned tags arrive through onNewIntent.
		NfcHandler.enableForegroundDispatch(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		NfcHandler.disableForgroundDispatch(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// NFC intents flow onNewIntent to handleNfcEvent to showHowToTTA; subclasses can override
		// handleNfcEvent to take over.
		handleNfcEvent(intent);
	}

	protected void handleNfcEvent(Intent intent)
	{
		Log.d(Constants.LOG_TAG, TAG + "NEW INTENT");
		showHowToTTA(intent);
	}

	protected void showHowToTTA(Intent intent)
	{
		// Only intents carrying an NFC tag extra produce a dialog; any other intent is ignored.
		if (NfcHandler.getNfcExtraTag(intent) != null)
		{
			// Cancel mBaseActivityNfcAlertDialog if already shown.
			if (mBaseActivityNfcAlertDialog != null && mBaseActivityNfcAlertDialog.isShowing())
			{
				mBaseActivityNfcAlertDialog.dismiss();
			}

			// Reads settings from ApplicationData rather than GoodApplicationData; with HPAC
			// disabled the dialog leads to the HPAC screen, otherwise to Dashboard.
			ApplicationSettings appSettings = ApplicationData.getInstance().getApplicationSettings();

			if (!appSettings.isHPACEnabled())
			{
				showMessageDialog(R.string.hpac, R.string.must_enable_hpac, R.string.enable, HPAC.class);
			}
			else
			{
				showMessageDialog(R.string.hpac_tts, R.string.go_to_homescreen, R.string.homescreen, Dashboard.class);
			}
		}
	}

	protected void showMessageDialog(int titleResId, int msgResId, int okBtnResId, final Class<?> activityToOpen)
	{
		// The positive button opens activityToOpen with CLEAR_TOP, the negative button only
		// dismisses, and the new dialog replaces the stored reference.
		AlertDialog.Builder nfcAlertDialogBuilder = new AlertDialog.Builder(this);

		View centeredDialogView = getCenteredMessageDialogView(titleResId, msgResId, null);
		nfcAlertDialogBuilder.setView(centeredDialogView)
				.setPositiveButton(okBtnResId, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent intent = new Intent(getApplicationContext(), activityToOpen);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ActivityBase.this.startActivity(intent);
					}
				})
				.setNegativeButton(R.string.cancel, null);
		mBaseActivityNfcAlertDialog = nfcAlertDialogBuilder.create();
		mBaseActivityNfcAlertDialog.show();
	}

	/**
	 * Title is required, while message and image are boxed Integers so callers can pass null to
	 * leave those views unset.
	 */
	protected View getCenteredMessageDialogView(int titleResId, Integer msgResId, Integer imageResId)
	{
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.centered_message_dialog, null);

		if(msgResId !=null){
			TextView textView = (TextView) view.findViewById(R.id.centered_dialog_message);
			textView.setText(msgResId);
		}

		TextView titleView = (TextView) view.findViewById(R.id.centered_dialog_title);
		titleView.setText(titleResId);

		if (imageResId != null)
		{
			ImageView imageView = (ImageView) view.findViewById(R.id.centered_dialog_image);
			imageView.setImageResource(imageResId);
		}

		return view;
	}
	
    private void createTermsOfUseIntent()
    {
        Log.d(Constants.LOG_TAG, TAG + "ActivityBase:createTermsOfUseIntent ");
 		Intent myIntent = new Intent(ActivityBase.this, ShowPrivacyTerms.class);
 		// Request code 104 identifies the terms screen to whichever onActivityResult receives its
 		// result.
 		startActivityForResult(myIntent, 104);
    }

	private void showSettings()
	{
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), Settings.class);
		// CLEAR_TOP brings an existing Settings instance forward and finishes the activities above
		// it in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

    /**
     * Blocks the calling thread, so calling it on the main thread freezes the UI until lockObject
     * is notified.
     */
    protected void waitForSync()
    {
        Log.d(Constants.LOG_TAG, TAG + "ActivityBase:waitForSync ");
        GoodApplicationData appData = GoodApplicationData.getInstance();
        synchronized ( appData.lockObject ) 
		{
			if (!appData.isSynced())
			{
				try
				{
					synchronized (appData.lockObject) {
						if (!appData.isSynced())
						{
							// wait releases the lockObject monitor so the notifying thread can
							// enter; the method returns after one wake-up or a logged exception
							// without checking isSynced again.
							appData.lockObject.wait();
						}
					}
				}
				catch (Exception e)
				{
					Log.e(Constants.LOG_TAG, TAG + "Error while waiting for sync. " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Waits for the application to be initialized
 	 */
	protected void waitForInit()
	{
		Log.d(Constants.LOG_TAG, TAG + "ActivityBase:waitForInit ");
		GoodApplicationData appData = GoodApplicationData.getInstance();
		synchronized ( appData.lockObject )
		{
			// Same waiting pattern as waitForSync, keyed on isInitialized instead of isSynced.
			if (!appData.isInitialized())
			{
				try
				{
					synchronized (appData.lockObject) {
						if (!appData.isInitialized())
						{
							appData.lockObject.wait();
						}
					}
				}
				catch (Exception e)
				{
					Log.e(Constants.LOG_TAG, TAG + "Error while waiting for init. " + e.getMessage());
				}
			}
		}
	}
	
    public <T extends EnvelopeBase> OperationResult<T> processOperation(OperationBase<T> operation)
    {
    	/**
    	 * By default, calls the alternative method with 'resetOnUnathorized' set to true
    	 */
      	return processOperation(operation, true);
    }
    
    private <T extends EnvelopeBase> OperationResult<T> processOperation(OperationBase<T> operation, boolean resetOnUnathorized)
    {
		// OperationProcessor runs the operation; an unauthorized result with the flag set resets
		// the account for the operation's directory type, and the result is returned either way.
		// Only the private overload can pass false.
		OperationResult<T> result = OperationProcessor.getInstance().process(operation);
		if (!result.isAuthorized() && resetOnUnathorized)
		{
			GoodApplicationData.getInstance().resetAccount(operation.getDirectory().getType());
		}
		return result;

    }

	public void showTopBarButton(Constants.TopBarButton button)
	{
		// HOME and SETTINGS each show one button and hide the other, and NONE hides both; the
		// views exist only after onCreate, so calling this earlier would fail on null fields.
		if (button == Constants.TopBarButton.HOME)
		{
			mLlHome.setVisibility(View.VISIBLE);
			mLlSettings.setVisibility(View.GONE);
		}
		else if (button == Constants.TopBarButton.SETTINGS)
		{
			mLlHome.setVisibility(View.GONE);
			mLlSettings.setVisibility(View.VISIBLE);
		}
		else if (button == Constants.TopBarButton.NONE)
		{
			mLlHome.setVisibility(View.GONE);
			mLlSettings.setVisibility(View.GONE);
		}
		else
		{
			Log.e(Constants.LOG_TAG, "ActivityBase:onActivityResult NOT IMPLEMENTED");
		}
	}

	public void lockScreen()
	{

	    //Logic to get screen orientation screen size.
	    Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

	    // getRotation is relative to the device's natural orientation, and the width/height test
	    // tells natural-portrait devices from natural-landscape ones.
	    int screenOrientation = display.getRotation();
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    display.getMetrics(displayMetrics);
	    int width = displayMetrics.widthPixels;
	    int height = displayMetrics.heightPixels;

	    if (((screenOrientation == Surface.ROTATION_0 || screenOrientation == Surface.ROTATION_180) && height >= width) ||
	        ((screenOrientation == Surface.ROTATION_90 || screenOrientation == Surface.ROTATION_270) && width >= height)) {
	    	// Natural-portrait case: for example, ROTATION_90 on a 1920x1080 screen has width >=
	    	// height and maps to LANDSCAPE.
	    	switch (display.getRotation()) {
		        case Surface.ROTATION_0:
		            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		            break;
		        case Surface.ROTATION_90:
		            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		            break;
		        case Surface.ROTATION_180:
		            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		            break;
		        case Surface.ROTATION_270:
		            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		            break;
		        default:
		            break;		
	    	}
	    } else {
	        // Natural-landscape case: for example, a 1280x800 screen at ROTATION_0 fails both
	        // tests above and maps to LANDSCAPE, while ROTATION_90 maps to REVERSE_PORTRAIT.
	        switch (display.getRotation()) {
	        case Surface.ROTATION_0:
	            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            break;
	        case Surface.ROTATION_90:
	            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	            break;
	        case Surface.ROTATION_180:
	            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	            break;
	        case Surface.ROTATION_270:
	            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            break;
	        default:
	            break;
	        }
    	}
		// Acquires only when not held, so repeated lockScreen calls do not stack acquisitions and
		// one release in unlockScreen is enough.
		if(this.wakeLock !=null && !this.wakeLock.isHeld())
		{
			this.wakeLock.acquire();
		}
	}
	
	public void unlockScreen()
	{
		// UNSPECIFIED lets the system pick the orientation again after lockScreen fixed it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//Allow rotation again
		if(this.wakeLock !=null && this.wakeLock.isHeld())
			this.wakeLock.release();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Releasing here keeps the partial wake lock from staying held after the activity is gone.
		if(this.wakeLock !=null && this.wakeLock.isHeld())
			this.wakeLock.release();
	}

	public static int getDisplayDensity()
	{
		// Returns zero before any activity has run onCreate, logging an error in that case.
		if(mDisplayDensityDpi == 0)
		{
			Log.e(Constants.LOG_TAG,"ActivityBase::getDisplayDensity error null");
		}
		return mDisplayDensityDpi;
	}
	
	public static int getDisplayWidthPx()
	{
		if(mDisplayWidth == 0)
		{
			Log.e(Constants.LOG_TAG,"ActivityBase::getDisplayWidth error null");
		}
		return mDisplayWidth;
	}

	public void onClickHomeButton()
	{
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), Dashboard.class);
        // CLEAR_TOP brings an existing Dashboard forward and finishes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);	
	}
	
	@Override
	public void onAuthorized() 
	{
		Log.d(Constants.LOG_TAG, TAG + "ActivityBase::onAuthorized");
		// Only the first authorization after an unauthenticated state sets the flag and registers
		// GoodServiceProvider as the service listener; later calls only log.
		if (!GoodApplicationData.getInstance().isGoodAuthenticated())
		{
			//The app was authenticating
			GoodApplicationData.getInstance().setGoodAuthenticated(true);
			try {
				GDService.setServiceListener(GoodServiceProvider.getInstance());
			} catch (GDServiceException e) {
				Log.e(Constants.LOG_TAG, TAG + "GoodServiceProvider error on GDService.setServiceListener: " + e.getMessage());
			}
		}
	}

	/**
	 * The remaining state callbacks do nothing here; subclasses may override them.
	 */
	@Override
	public void onLocked() {} 

	@Override
	public void onUpdateConfig(Map<String, Object> config) {}

	@Override
	public void onWiped() {}

	@Override
	public void onUpdateEntitlements() {}

	@Override
	public void onUpdateServices() {}

	/**
	 * Clean up the Keystore
	 */
	protected void cleanUpKeyStore()
	{
		ApplicationData appData = ApplicationData.getInstance();
		ApplicationSettings appSettings = appData.getApplicationSettings();

		// Clears the keystore validator and HPAC state when settings exist, then empties the email
		// account list and persists only that list; an empty list logs the same error as a null
		// one.
		if (appSettings != null)
		{
			appSettings.setKeyStoreValidator(null);
			appSettings.setHPACEnabled(false);
			appSettings.cleanHPACData();
		}
		else
		{
			Log.e(Constants.LOG_TAG, TAG+"ActivityBase:cleanUpKeyStore ApplicationData.getInstance().getApplicationSettings() is NULL");
		}

		EmailAccountList accountList = appData.getEmailAccountList();
		if (accountList != null && accountList.size() > 0)
		{
			accountList.removeAll();
			appData.persist(ApplicationData.PersistenceType.EMAIL_CONFLIST);
		}
		else
		{
			Log.e(Constants.LOG_TAG,TAG+"ActivityBase:cleanUpKeyStore appData.getEmailAccountList() is NULL");
		}
	}

	@Override
	public void onUpdatePolicy(Map<String, Object> policyMap) {
		Log.d(Constants.LOG_TAG, "ActivityBase::onUpdatePolicy");
		// Policy updates are handled only when authenticated; with no cached policy, the current
		// one is fetched from GDAndroid, stored and broadcast before the incoming map is compared.
		if (GoodApplicationData.getInstance().isGoodAuthenticated()) {
			//Compare policies
			GoodPolicy goodPolicy = GoodApplicationData.getInstance().getGoodPolicy();

			if (goodPolicy.getMap() == null) {
				Map<String, Object> currentPolicy = GDAndroid.getInstance().getApplicationPolicy();
				if (currentPolicy == null) {
					Log.d(Constants.LOG_TAG, ActivityBase.class.getClass().getSimpleName() + "::onUpdatePolicy policyMap is null");
				}
				GoodApplicationData.getInstance().setGoodPolicy(currentPolicy);
				//notify listeners that the policy was updated
				Intent intent = new Intent(Constants.GOOD_ONUPDATEPOLICY);
				intent.putExtra(Constants.STATUS, Constants.SUCCESS);
				LocalBroadcastManager.getInstance(ActivityBase.this).sendBroadcast(intent);
			}
			// A policy that differs from the stored one shows a toast, pins the screen through
			// lockScreen, stores the new map, starts mute authentication and broadcasts the
			// change.
			if (!(goodPolicy.getMap().equals(policyMap))) {
				Toast.makeText(GoodApplicationData.getInstance(), R.string.policies_changed, Toast.LENGTH_LONG).show();
				//Lock the screen
				lockScreen();
				GoodApplicationData.getInstance().setGoodPolicy(policyMap);
				GoodApplicationData.getInstance().startMuteAuthentication();

				ServerInfo serverInfoPPL = GoodApplicationData.getInstance().getServerInfoByType("PPL");

				//Check if PPL is enabled
				if ((serverInfoPPL != null)
						&& (serverInfoPPL.getActivationStatus() == 1)
						&& (!isPPLEnabled())){

					//Clear the Notification Table
					NotificationManager notificationManager =
							(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancelAll();

					//Remove the PPL account
					serverInfoPPL.resetAccount();
				}

				//notify listeners that the policy was updated
				Intent intent = new Intent(Constants.GOOD_ONUPDATEPOLICY);
				intent.putExtra(Constants.STATUS, Constants.SUCCESS);
				LocalBroadcastManager.getInstance(ActivityBase.this).sendBroadcast(intent);
			}
		}
	}
	protected boolean isPPLEnabled(){

		// Reads the PPL flag from the "additional" policy section; if it is absent, the result is
		// false and the PPL account is reset as a side effect of this check.
		Object success = GoodApplicationData.getInstance().getGoodPolicy().get("additional", "PPL");
		Boolean rStatus = false;
		if (success != null) {
 			rStatus = (Boolean) success;
		} else {
			// if there is no policy, reset the PPL account
			ServerInfo serverInfoPPL = GoodApplicationData.getInstance().getServerInfoByType("PPL");

			if (serverInfoPPL != null) {
				serverInfoPPL.resetAccount();
			} else {
				Log.e(Constants.LOG_TAG, "ActivityBase:isPPLEnabled serverInfoPPL is null");
			}
		}

		Log.d(Constants.LOG_TAG, "ActivityBase:isPPLEnabled from GOOD: " + rStatus);

		return rStatus;
	}

}
