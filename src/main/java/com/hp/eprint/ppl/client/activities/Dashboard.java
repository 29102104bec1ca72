/*
 * Runs the dashboard screen for the GD-secured build. onCreate links the printouts tile to job
 * history and registers a local receiver for policy updates. The first onAuthorized callback loads
 * or creates the ApplicationSettings, updates the stored app and OS versions, persists them, shows
 * the splash, loads classes on a background task and then starts the job, email and cache
 * services. onAuthorized also sets the GD-authenticated flag, and onResume does its sign-in work
 * only once that flag is set. Feature tiles are shown or hidden by the policy's
 * "pluginsAndroid"/"visible" list once the splash is removed and again after each configuration
 * change.
 */
package com.hp.eprint.ppl.client.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceException;
import com.hp.com.hpeprintservice.good.R;
import com.hp.eprint.ppl.client.activities.job.JobHistory;
import com.hp.eprint.ppl.client.core.persistence.PersistenceManager;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.eprint.ppl.client.services.CacheService;
import com.hp.eprint.ppl.client.services.EmailService;
import com.hp.eprint.ppl.client.services.GeoLocationService;
import com.hp.eprint.ppl.client.services.GoodServiceProvider;
import com.hp.eprint.ppl.client.services.JobProcessorService;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.ImageGetter;
import com.hp.eprint.ppl.client.util.ImageLoader;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.keystorewrapper.SeedManager;
import com.hp.ttstarlib.nfc.NfcResult;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

/**
 * Dashboard activity
 */
public class Dashboard extends AbstractDashboard implements GDStateListener {
    /**
     * Limits the onAuthorized set-up to one run per activity instance; it is cleared only at the
     * end of that block.
     */
    private boolean firstRun = true;
    /**
     * Registered in onCreate and unregistered in onDestroy through the same LocalBroadcastManager,
     * so the two calls must stay paired.
     */
    BroadcastReceiver mPolicyUpdateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mDashboard_printouts = (LinearLayout) findViewById(R.id.dashboard_myprintouts);

        mDashboard_printouts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Take to Job History
                final Intent intent = new Intent();
                intent.setClass(getApplicationContext(), JobHistory.class);
                // If JobHistory is already in the task, the activities above it are finished and
                // it is brought forward rather than stacked a second time.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        mPolicyUpdateReceiver = new PolicyUpdatedReceiver(this);
        // Only Constants.GOOD_ONUPDATEPOLICY is received, and onAuthorized sends that broadcast
        // itself when the GD policy differs from the stored one.
        IntentFilter filter = new IntentFilter(Constants.GOOD_ONUPDATEPOLICY);
        LocalBroadcastManager.getInstance(this).registerReceiver(mPolicyUpdateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before super.onDestroy, so no broadcast is delivered to a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPolicyUpdateReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // location updates while the Dashboard is in front (AbstractDashboard.onPause stops them)
        startService(new Intent(getApplicationContext(), GeoLocationService.class));

        ImageGetter.stopProcessing();

        // Until onAuthorized sets this flag, nothing below runs, including doFirstTimeSignIn, so a
        // resume before authorization only starts location updates and stops image processing.
        if (GoodApplicationData.getInstance().isGoodAuthenticated()) {

            ApplicationData.getInstance().fillEmailAccountList();

            if (null == ApplicationData.getInstance()) {
                Log.e(Constants.LOG_TAG, "Dashboard:onResume ApplicationData is null");
            }
            if (null != ApplicationData.getInstance()
                    && ApplicationData.getInstance().isAuthenticatedAny()) {
                final ApplicationSettings appSettings = ApplicationData.getInstance()
                        .getApplicationSettings();

                // The intro dialog is removed only when all three settings flags hold and it is
                // visible. Its current page is kept in mHPACIntroDialogStartPageNum before
                // removal.
                if (null != appSettings && appSettings.getShowHPACIntro()
                        && appSettings.isTermsOfUserAccepted()
                        && appSettings.getHasAuthenticationScreenBeenShown()) {

                    if (null != mHPACIntroDialog && mHPACIntroDialog.isVisible()) {
                        mHPACIntroDialogStartPageNum = mHPACIntroDialog.getCurrentPage();

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.remove(mHPACIntroDialog);
                        // Committing with state loss avoids an IllegalStateException if the
                        // activity's state was already saved, but the removal may then be lost
                        // when that state is restored.
                        ft.commitAllowingStateLoss();
                    }
                }
            }

            // Uses whichever intent getIntent returns, which onNewIntent replaces through
            // setIntent.
            doFirstTimeSignIn(this.getIntent());
        }
    }

    /**
     * Get the application settings for the good app
     *
     * @return ApplicationSettings
     */
    private ApplicationSettings getApplicationSettings() {
        return GoodApplicationData.getInstance().getApplicationSettings();
    }

    /**
     * Set the application settings for the good app
     *
     * @param appSettings - The settings instance.
     */
    private void setApplicationSettings(ApplicationSettings appSettings) {
        GoodApplicationData.getInstance().setApplicationSettings(appSettings);
    }

    /*
     * Return the OS version value required for USER_AGENT
     */
    private String getOSVersion() {
        // Update Android version value to match required format
        String ver = Build.VERSION.RELEASE;
        // Replaces every character that is not a word character, whitespace, dot or hyphen with an
        // underscore. For example, "7.1 (beta)" becomes "7.1 _beta_", and "8.1.0" is unchanged.
        ver = ver.replaceAll("[^\\w\\d\\s\\.-]", "_");
        return ver;
    }

    @Override
    @SuppressWarnings("RedundantCast")
    public void onNewIntent(Intent intent) {
        // Only the presence of the "policyUpdated" extra is tested; its value is ignored. Mute
        // authentication starts before the base class handles the intent.
        if ((Boolean) intent.hasExtra("policyUpdated") == true) {
            Log.d(Constants.LOG_TAG, "Dashboard::onNewIntent policyUpdated");
            GoodApplicationData.getInstance().startMuteAuthentication();
        }

        super.onNewIntent(intent);

        // Later getIntent calls, such as the one in onResume, see this intent instead of the one
        // that first launched the activity.
        setIntent(intent);
    }

    @Override
    protected void onNfcTagParseSuccess(NfcResult nfcResult) {
        // With the keystore ready, the raw NFC message bytes go to SignIn under
        // "NFC_MESSAGE_BYTES". Otherwise the keystore is cleaned up and CredentialStorageGood is
        // opened for a result with request code 9.
        if (SeedManager.getInstance().isKeyStoreReady() == true) {
            Intent intent = new Intent(getApplicationContext(), SignIn.class);
            intent.putExtra("NFC_MESSAGE_BYTES", nfcResult.getMsgBytes());
            startActivity(intent);

        } else {
            cleanUpKeyStore();
            startActivityForResult(new Intent(getApplicationContext(), CredentialStorageGood.class),
                    9);
        }
    }

    /**
     * Shortcut to set visibility to visible (in terms of Space occupation).
     *
     * @param v the view who gets influenced.
     */
    private void show(View v) {
        // A null view is tolerated because findViewWithTag returns null when no view carries the
        // tag.
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shortcut to set visibility to gone (in terms of Space occupation).
     *
     * @param v the view who gets influenced.
     */
    private void hide(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    protected void fillFilesAndDocs() {
        super.fillFilesAndDocs();
    }

    /**
     * Updates visibility of a feature.
     *
     * @param visibleValue the policy's visible entry for the feature
     * @param containerTag the tag of the feature's view on the dashboard
     */
    private void updateFeatureVisibility(String visibleValue, String containerTag) {
        // The policy entry is read from section "pluginsAndroid", key "visible". It is used only
        // when it is a Vector; anything else counts as absent, and the view is then left as it
        // was.
        Object obj = GoodApplicationData.getInstance().getGoodPolicy()
                .get("pluginsAndroid", "visible");
        Vector<String> visible = null;
        if (obj instanceof Vector<?>) {
            // Unchecked cast: the elements are assumed to be Strings, and contains() below
            // compares them with equals.
            visible = (Vector<String>) obj;
        }

        if (visible == null) {
            Log.e(Constants.LOG_TAG, "Dashboard::updateFeatureVisibility visible is null");
            return;
        }

        View d = findViewById(R.id.dashboard);
        if (d == null) {
            Log.e(Constants.LOG_TAG, "Dashboard::updateFeatureVisibility getRootView is null");
            return;
        }

        // containerTag must match a view's tag somewhere under R.id.dashboard, such as "images",
        // "files" or "web".
        View v = d.findViewWithTag(containerTag);

        // Example: with visible = ["File", "Web"], the "files" and "web" views are shown and
        // "images" is hidden.
        if (visible.contains(visibleValue)) {
            Log.v(Constants.LOG_TAG, "Dashboard::updateFeatureVisibility got visible: "
                    + visibleValue);
            show(v);
        }
        else {
            hide(v);
        }
    }

    /**
     * Toggles the visibility of email, picture, web and files icons
     * Checks the currently loaded policy visible element
     */
    protected void updateUiByPolicies() {
        Log.d(Constants.LOG_TAG, "Dashboard::updateUiByPolicies START");

        // Email is handled separately because its view is found by the tag "Email" inside the
        // docs-and-files list, not under R.id.dashboard.
        updateEmailVisibility();

        // Each call pairs the policy's entry text with the tag of the dashboard view it controls.
        updateFeatureVisibility("Choose Picture", "images");
        updateFeatureVisibility("File", "files");
        updateFeatureVisibility("Web", "web");

        Log.d(Constants.LOG_TAG, "Dashboard::updateUiByPolicies END");
    }

    private void updateEmailVisibility() {
        Log.d(Constants.LOG_TAG, Dashboard.class.getClass().getSimpleName() + ":updateEmailVisibility ");
        Object obj = GoodApplicationData.getInstance().getGoodPolicy()
                .get("pluginsAndroid", "visible");
        Vector<String> visible = null;
        if (obj instanceof Vector<?>) {
            visible = (Vector<String>) obj;
        }

        if (visible == null) {
            Log.e(Constants.LOG_TAG, "Dashboard::updateFeatureVisibility visible is null");
            return;
        }

        // The search starts from the window's decor root, and the "Email" tag is looked up only
        // inside the docs-and-files list.
        View d = getWindow().getDecorView().getRootView();
        if (d == null) {
            Log.e(Constants.LOG_TAG, "Dashboard::updateFeatureVisibility getRootView is null");
            return;
        }

        View container = d.findViewById(R.id.dashboard_docsandfiles_list);
        View email = container.findViewWithTag("Email");

        if (visible.contains("Email")) {
            Log.v(Constants.LOG_TAG, "Dashboard::updateFeatureVisibility got visible: "
                    + "Email");
            show(email);
        }
        else {
            hide(email);
        }

    }

    @Override
    protected void fillPlugins() {
        // Each block builds one Plugin from a label, a lowercase string, an uppercase identifier,
        // the activity class it opens and a selector drawable, then collects the view from
        // addPlugin. displayPlugins receives them in this order: web first, then HPAC.
        ArrayList<View> views = new ArrayList<View>();
        {
            // Add Web Plugin
            Plugin web = new Plugin(
                    getString(R.string.dashboard_icon_web),
                    "web",
                    "BROWSER",
                    Web.class,
                    R.drawable.dashboard_web_selector);

            views.add(addPlugin(web));
        }

        {
            // Add HPAC Plugin
            Plugin web = new Plugin(
                    "HPAC",
                    "hpac",
                    "HPAC",
                    HPAC.class,
                    R.drawable.dashboard_hpac_selector);

            views.add(addPlugin(web));
        }

        displayPlugins(views);
    }

    @Override
    protected void removeSplashScreen() {
        super.removeSplashScreen();
        // Policy visibility is applied as soon as the splash goes, so hidden features never appear
        // once the dashboard is visible.
        updateUiByPolicies();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applied again after a configuration change so that the policy-based hiding still holds.
        updateUiByPolicies();
    }

    @Override
    public void onAuthorized() {
        Log.d(Constants.LOG_TAG, "Dashboard::GDStateListener onAuthorized");

        if (firstRun == true) {

            String versionName;
            try {
                // The version name comes from the installed package, with "1.0.0" as the fallback
                // if the package lookup fails.
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "1.0.0";
                Log.e(Constants.LOG_TAG, "Package name not found", e);
            }

            // Settings stored on a previous run are loaded first, and base settings are created
            // from the version name only if none exist.
            setApplicationSettings(new PersistenceManager(getApplicationContext())
                    .retrieveData(ApplicationSettings.class));

            if (getApplicationSettings() == null) {
                Log.d(Constants.LOG_TAG,
                        "Dashboard::GDStateListener onAuthorized Creating BaseAppSettings...");
                setApplicationSettings(ApplicationData.getInstance().createBaseAppSettings(
                        versionName));
            }

            // the application version does not match that stored in settings,
            // then replace it
            if (!getApplicationSettings().getApplicationVersion().equals(versionName)) {
                getApplicationSettings().replaceApplicationVersion(versionName);
            }

            if (!getApplicationSettings().getUserAgentOSVersion().equals(getOSVersion())) {
                getApplicationSettings().replaceUserAgentOSVersion(getOSVersion());
            }

            GoodApplicationData.getInstance().persist(ApplicationData.PersistenceType.SETTINGS);

            ImageLoader.init(getApplicationContext());
            showSplash();

            // retrieveClasses runs off the main thread. onPostExecute runs back on the main
            // thread, so the services start only after the classes are loaded.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    GoodApplicationData.getInstance().retrieveClasses();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    Context ctx = getApplicationContext();
                    Intent service = new Intent(ctx, JobProcessorService.class);
                    startService(service);

                    service = new Intent(ctx, EmailService.class);
                    startService(service);

                    startService(new Intent(ctx, CacheService.class));

                    // If the terms are accepted, the data is marked initialized. Otherwise the
                    // sync flag is set and every thread waiting on lockObject is woken. notifyAll
                    // must be called while holding that monitor, or it throws
                    // IllegalMonitorStateException.
                    if (getApplicationSettings().isTermsOfUserAccepted()) {
                        GoodApplicationData.getInstance().setInitialized(true);

                    } else {
                        synchronized (GoodApplicationData.getInstance().lockObject) {
                            GoodApplicationData.getInstance().setSync(true);
                            GoodApplicationData.getInstance().lockObject.notifyAll();
                        }
                    }
                }
            }.execute();

            super.showTopBarButton(Constants.TopBarButton.SETTINGS);

            // The flag is set only once per process state. This is what later lets onResume run
            // its sign-in work. A failure to register the service listener is only logged.
            if (GoodApplicationData.getInstance().isGoodAuthenticated() == false) {
                GoodApplicationData.getInstance().setGoodAuthenticated(true);

                try {
                    GDService.setServiceListener(GoodServiceProvider.getInstance());
                }
                catch (GDServiceException e) {
                    Log.d(Constants.LOG_TAG, "GoodServiceProvider error on GDService.setServiceListener: " + e.getMessage());
                }
            }


            // When the live GD policy differs from the stored one, it is stored, and a
            // GOOD_ONUPDATEPOLICY broadcast with STATUS SUCCESS reaches the receiver registered in
            // onCreate.
            if (this.goodHasNewPolicy() == true) {
                GoodApplicationData.getInstance().setGoodPolicy(GDAndroid.getInstance().getApplicationPolicy());

                Intent intent = new Intent(Constants.GOOD_ONUPDATEPOLICY);
                intent.putExtra(Constants.STATUS, Constants.SUCCESS);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }

            // Later onAuthorized callbacks on this instance do nothing beyond logging.
            firstRun = false;
        }
    }

    private boolean goodHasNewPolicy() {
        // Compares the GD application policy map with the stored policy's map using equals, so any
        // added, removed or changed entry counts as a new policy.
        if (GDAndroid.getInstance().getApplicationPolicy().equals(GoodApplicationData.getInstance().getGoodPolicy().getMap())) {
            return false;
        }
        return true;
    }

    @Override
    public void onLocked() {
        Log.d(Constants.LOG_TAG, "Dashboard::onLocked");
    }

    @Override
    public void onUpdatePolicy(Map<String, Object> newPolicy) {
        Log.d(Constants.LOG_TAG, "Dashboard:onUpdatePolicy ");
        super.onUpdatePolicy(newPolicy);
    }

    @Override
    public void onUpdateServices() {
        Log.d(Constants.LOG_TAG, "Dashboard:onUpdateServices ");
    }

    @Override
    public void onUpdateConfig(Map<String, Object> params) {
    }

    @Override
    public void onWiped() {
        Log.d(Constants.LOG_TAG, "Dashboard:onWiped ");
    }
}
