package com.hp.eprint.ppl.client.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.hp.eprint.ppl.client.activities.directory.PrintSettingsReceiver;
import com.hp.eprint.ppl.client.activities.email.EmailDashboard;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.eprint.ppl.client.services.GeoLocationService;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.UserMessage;
import com.hp.keystorewrapper.SeedManager;
import com.hp.ttstarlib.nfc.NfcHandler;

import java.util.ArrayList;

/**
 * Base dashboard. It builds the Files and Docs row, lays out the plugin rows that subclasses
 * supply through fillPlugins(), and drives the splash screen, the HPAC intro and the
 * authentication redirect.
 */
public abstract class AbstractDashboard extends AbstractNfcActivityBase{

    protected LinearLayout mDashboard_printouts;

    protected Dialog mSplashDialog;

    protected HPACIntro      mHPACIntroDialog;
    /**
     * Page the HPAC intro reopens on after it is removed in onPause or on a configuration change.
     */
    protected int            mHPACIntroDialogStartPageNum = 0;

    private PrintSettingsReceiver onPrintSettingsReceived;

    private final Handler mSplashHandler = new Handler();

    /**
     * Pending splash task, or null once it has run. It is held back while the activity is stopped
     * and posted again by onRestart.
     */
    private Runnable mSplashTask;

    /**
     * Constructor
     */
    public AbstractDashboard() {
        super(R.layout.dashboard, false);
    }

    /**
     * Getter for the app settings
     *
     * @return the application settings, or null if they are not available
     */
    public ApplicationSettings getMAppSettings() {
        // Returns null when ApplicationData has no instance or has no settings. Several callers
        // dereference the result directly, so they depend on settings being loaded.
        ApplicationData mAppData = ApplicationData.getInstance();
        ApplicationSettings mAppSettings = null;

        if (mAppData != null) {
            mAppSettings = mAppData.getApplicationSettings();

            if (mAppSettings == null) {
                Log.e(Constants.LOG_TAG, "AbstractDashboard:getMAppSettings is NULL");
            }
        }
        return mAppSettings;
    }

    /**
     * View.setBackground only exists from API 16 (JELLY_BEAN), so older devices take the
     * setBackgroundDrawable path.
     */
    private void setMyBackGroundDrawable(Button button, Drawable background) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            button.setBackgroundDrawable(background);
        }
        else
        {
            button.setBackground(background);
        }
    }

    /**
     * Returns true when the stored validator does not match the seed manager's. With nothing
     * stored yet, the current validator is saved and persisted, but the method still reports a
     * change. With a stale validator, the keystore is cleaned up. Returns false whenever the
     * keystore is not ready.
     */
    protected boolean didKeyStoreSeedChange() {
        boolean didSeedChange = false;

        final ApplicationData mAppData = ApplicationData.getInstance();
        final SeedManager seedMgr = SeedManager.getInstance();
        final byte[] storedValidator = getMAppSettings().getKeyStoreValidator();

        if (seedMgr.isKeyStoreReady() == true) {
            // The seed is fetched before the validator test. Its return value is not used here.
            seedMgr.getSeed();

            if (seedMgr.testValidator(storedValidator) == false) {
                didSeedChange = true;
                if (storedValidator == null) {
                    getMAppSettings().setKeyStoreValidator(seedMgr.getValidator());
                    mAppData.persist(ApplicationData.PersistenceType.SETTINGS);
                }
                else {
                    cleanUpKeyStore();
                }
            }
        }
        return didSeedChange;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code of the credential storage prompt
        if (requestCode == 9) {
            Log.d(Constants.LOG_TAG, getLocalClassName()+"HPAC::onActivityResult for CredentialStorage Prompt");
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Stop the location updates
        stopService(new Intent(this.getApplicationContext(), GeoLocationService.class));

        // If the hpac introduction dialog is being displayed then remove it.
        if(mHPACIntroDialog!=null && mHPACIntroDialog.isVisible()){
            // Remember the current page so the intro can be rebuilt where the user left it.
            mHPACIntroDialogStartPageNum = mHPACIntroDialog.getCurrentPage();
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(mHPACIntroDialog);
            // Allowing state loss keeps the commit from throwing if state was already saved.
            ft.commitAllowingStateLoss();
        }
    }

    /*
     * Refill the plugins and re-create the hpac introduction dialog on the same page.
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.d(Constants.LOG_TAG, "AbstractDashboard::onConfigurationChanged");

        // The rows are rebuilt because the number of items per row depends on the current screen
        // width.
        fillPlugins();

        // If the hpac introduction dialog is being displayed then remove it. Then show it again on the same page.
        if(mHPACIntroDialog!=null && mHPACIntroDialog.isVisible()){
            mHPACIntroDialogStartPageNum = mHPACIntroDialog.getCurrentPage();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(mHPACIntroDialog);
            ft.commitAllowingStateLoss();
            // A fresh intro starts on the saved page. It reuses the "hpac_intro" tag used in
            // showSplash.
            mHPACIntroDialog = new HPACIntro(mHPACIntroDialogStartPageNum);
            ft = getSupportFragmentManager().beginTransaction();
            ft.add(mHPACIntroDialog, "hpac_intro");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Displays the list of plugins
     * @param pluginList
     */
    protected void displayPlugins(ArrayList<View> pluginList) {
        LinearLayout mdashboard_others_list = (LinearLayout) findViewById(R.id.dashboard_others_list);
        mdashboard_others_list.removeAllViews();

        // figure out how many items to show on each row
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Items per row is the width in dp divided by 100, capped at the list size. For example,
        // 1080 px at density 3.0 is 360 dp, giving 3 per row. The list must be non-empty and the
        // screen at least 100 dp wide, or the divisor below is 0.
        int maxItemsInARow=(int)(metrics.widthPixels/metrics.density)/100;
        maxItemsInARow = (maxItemsInARow > pluginList.size()) ? pluginList.size() : maxItemsInARow;

        // figure out how many rows we need
        int rows = pluginList.size() % maxItemsInARow > 0 ? (pluginList.size()/maxItemsInARow)+1 : (pluginList.size()/maxItemsInARow);
        for(int i=0;i<rows;i++) {
            View row = getLayoutInflater().inflate(R.layout.dashboard_item_container, null);
            LinearLayout container = (LinearLayout) row.findViewById(R.id.dashboard_email_item_container);
            for(int j=0;j<maxItemsInARow;j++) {
                // The last row stops when the items run out. With 7 items at 3 per row, the third
                // row holds only index 6.
                if((i*maxItemsInARow)+j+1 > pluginList.size())
                {
                    break;
                }
                container.addView(pluginList.get((i*maxItemsInARow)+j));
            }
            mdashboard_others_list.addView(container);
        }

    }

    /**
     * Clicking stores the plugin's source in the settings before starting the plugin's activity,
     * which relies on settings being available.
     */
    protected View addPlugin(final Plugin plugin) {
        View view = getLayoutInflater().inflate(R.layout.dashboard_item, null);
        if(view != null) {
            Button image = (Button) view.findViewById(R.id.dashboard_item_image);
            TextView text = (TextView) view.findViewById(R.id.dashboard_item_text);

            setMyBackGroundDrawable(image, getResources().getDrawable(plugin.getDrawable()));

            text.setText(plugin.getTitle());
            view.setTag(plugin.getTag());

            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getMAppSettings().setPrintSource(plugin.getSource());
                    Intent next = new Intent();
                    next.setClass(getApplicationContext(), plugin.getActivity());
                    startActivity(next);
                }
            });
        }
        return view;
    }

    /**
     * Displays a splash screen.
     */
    protected void showSplash()
    {
        Log.d(Constants.LOG_TAG, "AbstractDashboard:showSplash ");
        final int DISPLAY_TIME = 1500;  // Time that will be used to display the splash screen.
        View splashView = getLayoutInflater().inflate(R.layout.splash, null);
        // The delay drops to 0 when no splash is shown, so the dashboard is filled right away.
        int aDisplayTime = DISPLAY_TIME;
        // Splash screen was not available for animation and not displayed
        fixBackgroundRepeat(splashView);

        // Check if the splash screen can be displayed (not already displayed as the base app has been already loaded.
        if((getMAppSettings() == null) || (getMAppSettings().isShowInitialSplash())) {
            mSplashDialog = new Dialog(this, R.style.SplashScreenStyle);
            mSplashDialog.getWindow().getAttributes().windowAnimations = R.style.SplashScreenAnimation;
            mSplashDialog.setContentView(splashView);
            mSplashDialog.setCancelable(false);
            mSplashDialog.show();
        } else {
            aDisplayTime = 0;
            Log.d(Constants.LOG_TAG, "AbstractDashboard:showSplash not showing splash");
        }

        // The handler posts to this thread's looper. After the delay it removes the splash, fills
        // the dashboard and may open the intro.
        mSplashTask = new Runnable() {
            public void run() {
                // Shown on a stopped Dashboard (the SDK's screens above it), it waits for onRestart.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }
                mSplashTask = null;
                Log.d(Constants.LOG_TAG, "AbstractDashboard::showSplash::handler");
                removeSplashScreen();

                // Let's show the intro animations if we have not done it before.
                final ApplicationData mAppData = ApplicationData.getInstance();
                // The intro opens only for a user who has accepted the terms, has seen
                // authentication, is signed in to some account, and still has the intro and splash
                // flags set.
                if(mAppData!=null &&
                        getMAppSettings() != null &&
                        getMAppSettings().getShowHPACIntro() &&
                        getMAppSettings().isTermsOfUserAccepted() &&
                        getMAppSettings().getHasAuthenticationScreenBeenShown() &&
                        getMAppSettings().isShowInitialSplash() &&
                        mAppData.isAuthenticatedAny())
                {
                    mHPACIntroDialog = new HPACIntro();

                    mHPACIntroDialog.show(getSupportFragmentManager(), "hpac_intro");
                }
            }
        };
        mSplashHandler.postDelayed(mSplashTask, aDisplayTime);
    }
   /**
     * Makes the bitmap background of the view repeat in both directions.
     * @param onlyView - View for which the transition is needed
     */
    private static void fixBackgroundRepeat(View onlyView) {
        Drawable bg = onlyView.getBackground();
        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                // Mutating first keeps the tile mode change from affecting other drawables loaded
                // from the same resource.
                bmp.mutate(); // make sure that we aren't sharing state anymore
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

    /**
     * This runs even when no splash dialog was shown, because it is the step that fills the
     * dashboard.
     */
    protected void removeSplashScreen()
    {
        Log.d(Constants.LOG_TAG, "AbstractDashboard::removeSplashScreen");
        if (mSplashDialog != null) {
            mSplashDialog.dismiss();
        }

        fillFilesAndDocs();

        fillPlugins();

        displayEmailMessage();

        /* Now lets show the authentication dashboard if the user has
         * not logged in and they have accepted the terms of use.
         */
        if (!ApplicationData.getInstance().isAuthenticatedAny() &&
                ApplicationData.getInstance().getApplicationSettings().isTermsOfUserAccepted())
        {
            showAuthenticationDashboard();
        }
    }

    protected void showAuthenticationDashboard() {
        Log.d(Constants.LOG_TAG, "AbstractDashboard:showAuthenticationDashboard ");
        Intent nextIntent = new Intent();
        nextIntent.setClass(getApplicationContext(), AuthenticationDashboard.class);
        // Make sure that the dashboard is the only thing in the stack.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextIntent);
    }

    /**
     * Not calling super means no view or fragment state is saved for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Intentionally empty so that no instance state is saved.
    }

    protected abstract void fillPlugins();

    protected void fillFilesAndDocs() {

        //Files and Docs
        LinearLayout mdashboard_docsandfiles_list = (LinearLayout) findViewById(R.id.dashboard_docsandfiles_list);

        // 0 - Email
        Plugin PLUGIN_EMAIL = new Plugin(getString(R.string.email), "Email", "EMAILAPP", EmailDashboard.class, R.drawable.dashboard_newemail_selector);
        View emailDash = addPlugin(PLUGIN_EMAIL);
        emailDash.setTag(PLUGIN_EMAIL.getTag());
        mdashboard_docsandfiles_list.addView(emailDash);

        // 1 - Image gallery
        Plugin PLUGIN_IMAGES_EMAIL = new Plugin(getString(R.string.dashboard_icon_picture), "images", "PICTURESAPP", ImageGallery.class, R.drawable.dashboard_picture_selector);
        View images = addPlugin(PLUGIN_IMAGES_EMAIL);
        images.setTag(PLUGIN_IMAGES_EMAIL.getTag());
        mdashboard_docsandfiles_list.addView(images);

        // 2 - File browser
        Plugin PLUGIN_FILE_BROWSER = new Plugin(getString(R.string.main_button_files), "files", "FILEBROWSER", FileBrowser.class, R.drawable.dashboard_filebrowser_selector);
        View filebrowser = addPlugin(PLUGIN_FILE_BROWSER);
        filebrowser.setTag(PLUGIN_FILE_BROWSER.getTag());
        mdashboard_docsandfiles_list.addView(filebrowser);
    }

    protected void doFirstTimeSignIn(final Intent intent) {
        // The enabled dialog shows once. The extra is reset and the intent is stored again, so
        // later getIntent() calls see false.
        if(intent.getBooleanExtra("SIGN_IN_FIRST_ENABLED", false)) {
            
            // Only mention the touch-phone setup when NFC is available on this device.
            Integer nfcMsgId = null;
            if(NfcHandler.checkNfcStatus(getApplicationContext()) != NfcHandler.NfcStatus.nfc_not_available) {
                nfcMsgId = R.string.hpac_touch_phone_setup;
            }

            showMessageDialog(R.string.hpac_enabled, nfcMsgId, R.drawable.icon_combo_hpac_nfc);
            
            intent.putExtra("SIGN_IN_FIRST_ENABLED", false);
            setIntent(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSplashTask != null) {
            mSplashHandler.removeCallbacks(mSplashTask);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(Constants.LOG_TAG, "AbstractDashboard:onRestart ");
        if (mSplashTask != null) {
            mSplashHandler.removeCallbacks(mSplashTask);
            mSplashHandler.post(mSplashTask);
        }
        /*
         * Show the authentication dashboard if the user has not logged in and has accepted the terms of use.
         */
        if (!ApplicationData.getInstance().isAuthenticatedAny() &&
                ApplicationData.getInstance().getApplicationSettings().isTermsOfUserAccepted())
        {
            showAuthenticationDashboard();
        }
    }

    /**
     * Check to see if I need to display a message about the number of email address deleted
     */
    protected void displayEmailMessage(){
        //Check whether we need to display a message if one or more accounts have been deleted
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ApplicationData.getInstance());

        // Both preferences are reset below whether or not the message was shown, so each deletion
        // notice appears at most once.
        boolean displayMessage = sharedPref.getBoolean("PREF_DISPLAY_MESSAGE", false);

        if(displayMessage){
            int accountsDeleted = sharedPref.getInt("PREF_NUM_ACCOUNTS_DELETED", 0);
            String message = getString(R.string.email_deleted,accountsDeleted);

            new UserMessage(message, this, UserMessage.MessageCodePriorityLevel.WARNING);
        }

        //reset the shared preferences
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("PREF_NUM_ACCOUNTS_DELETED", 0);
        editor.putBoolean("PREF_DISPLAY_MESSAGE", false);
        // commit() writes synchronously, so the reset is stored before the method returns.
        editor.commit();
    }
    ///////////////////////////// Class Override Functions //////////////////////////
    /**
     * Called when the activity is first created.
     *
     * @param icicle If the activity is being re-initialized after previously being shut down then this
     *               Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).
     *               Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        // setup the print settings receiver and intent filters for it
        registerReceiver(onPrintSettingsReceived, new IntentFilter("com.hp.eprint.ppl.client.ACTION_PRINT_SETTINGS_RECEIVED"));
    }

    ///////////////////////////// OnClick Handler Functions //////////////////////////
    @Override
	public void onBackPressed() {
		this.finish();
	}

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mSplashDialog = null;
        // Unregister only when a receiver exists.
        if( onPrintSettingsReceived!=null ){
            unregisterReceiver(onPrintSettingsReceived);
        }
    }
}
