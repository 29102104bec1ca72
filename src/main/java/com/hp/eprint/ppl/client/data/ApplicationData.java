package com.hp.eprint.ppl.client.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.hp.eprint.ppl.client.activities.directory.PrintSettingsReceiver;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.core.networking.AbstractNetworkManager;
import com.hp.eprint.ppl.client.core.persistence.PersistenceManager;
import com.hp.eprint.ppl.client.data.application.ApplicationInfo;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.eprint.ppl.client.data.application.PrintableDataContext;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.data.directory.DirectoryList;
import com.hp.eprint.ppl.client.data.email.EmailAccount;
import com.hp.eprint.ppl.client.data.email.EmailAccountList;
import com.hp.eprint.ppl.client.data.job.Job;
import com.hp.eprint.ppl.client.data.job.JobList;
import com.hp.eprint.ppl.client.data.service.Service;
import com.hp.eprint.ppl.client.data.service.ServiceList;
import com.hp.eprint.ppl.client.data.settings.model.PrintOptions;
import com.hp.eprint.ppl.client.operations.OperationProcessor;
import com.hp.eprint.ppl.client.operations.OperationResult;
import com.hp.eprint.ppl.client.operations.envelope.ItemList;
import com.hp.eprint.ppl.client.operations.sync.SyncEnvelope;
import com.hp.eprint.ppl.client.operations.sync.SyncEnvelopeBody;
import com.hp.eprint.ppl.client.operations.sync.SyncOperation;
import com.hp.eprint.ppl.client.services.GeoLocationService;
import com.hp.eprint.ppl.client.services.GetPrintSettingsService;
import com.hp.eprint.ppl.client.util.Cache;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.HttpUtil;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.Util;
import com.hp.keystorewrapper.SeedManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Shared data between the Activities.<br/>
 * <br/>
 * This class should be a Singleton in order to allow activities to get the
 * initialized instance.
 */
public abstract class ApplicationData extends Application {
    /**
     * Set once by the protected constructor and never cleared, so a second construction in the
     * same process throws; the sync runnable and the persister reach shared state through it.
     */
    private static ApplicationData mInstance;

    protected ApplicationSettings applicationSettings;
    protected DirectoryList directoryList;
    protected ServiceList serviceList;
    protected JobList jobList;
    protected EmailAccountList emailAccountlist;
    protected ServiceList serviceSearchResultCache;
    protected DirectoryList directorySearchResultCache;
    /**
     * Contexts are added by the two create methods and cleared before removal; the list itself is
     * not synchronized, so callers share it from one thread.
     */
    private final List<PrintableDataContext> printableDataContextList = new ArrayList<PrintableDataContext>();
    private ApplicationInfo mApplicationInfo;
    /**
     * Monitor guarding synced; code that must wait for a running sync waits on this object and is
     * woken by notifyAll when the sync runnable finishes.
     */
    public final Object lockObject = new Object();

    protected ItemList itemList;

    private final AbstractNetworkManager mNetworkManager;
    private final SocketFactory mSocketFactory;
    private final SSLSocketFactory mSSLSocketFactory;
    /**
     * Equals mSSLSocketFactory when the constructor received no insecure factory, so asking for an
     * insecure connection then yields the regular SSL factory.
     */
    private final SSLSocketFactory mInsecureSSLSocketFactory;

    /**
     * Registered in onCreate for the print-settings broadcast and unregistered in onTerminate.
     */
    private PrintSettingsReceiver onPrintSettingsReceived = new PrintSettingsReceiver();

    /**
     * False from performSync until the sync runnable completes, whether or not any server
     * answered.
     */
    protected boolean synced;
    private boolean initialized;

    /**
     * Throws so that subclasses cannot bypass the argument checks and singleton registration of
     * the protected constructor.
     */
    private ApplicationData() {
        throw new IllegalStateException();
    }

    /**
     * Arguments are checked before anything is stored, so a failing check leaves mInstance unset
     * and a later construction can still succeed; only insecureSocketFactory may be null.
     */
    protected ApplicationData(final String logTag, final String appTag, final String userAgentTag,
                              final AbstractNetworkManager networkManager, final SocketFactory socketFactory,
                              final SSLSocketFactory sslSocketFactory, final SSLSocketFactory insecureSocketFactory) {
        super();

        if (mInstance != null) {
            throw new IllegalStateException("Instance already created");
        }
        if (networkManager == null) {
            throw new IllegalArgumentException("networkManager cannot be null");
        }
        if (socketFactory == null) {
            throw new IllegalArgumentException("socketFactory cannot be null");
        }
        if (sslSocketFactory == null) {
            throw new IllegalArgumentException("sslSocketFactory cannot be null");
        }

        // Assigned before the factory fields and the tags, so getInstance already returns this
        // object while the rest of the constructor runs.
        mInstance = this;

        mNetworkManager = networkManager;
        mSocketFactory = socketFactory;
        mSSLSocketFactory = sslSocketFactory;
        mInsecureSSLSocketFactory = insecureSocketFactory != null ? insecureSocketFactory : sslSocketFactory;

        Constants.initAppTags(logTag, appTag, userAgentTag);
    }

    public abstract void retrieveClasses();

    /**
     * @param cacheName
     *            the name of the cache to be created
     * @return the created cache
     */
    public abstract Cache createCache(String cacheName);

    /**
     *
     * @return the temp directory, created if missing.
     */
    public File getTempDir() {
        // The folder sits under external storage; the result of mkdirs is ignored, so the returned
        // File may not exist when storage is unavailable.
        File dir = new File(Environment.getExternalStorageDirectory(),
                "/hpeprintservice/temp");
        dir.mkdirs();

        return dir;
    }

    public void setDirectoryList(DirectoryList directoryList) {
        this.directoryList = directoryList;
    }



    /**
     * Compares the package name case-insensitively against two fixed values; any other package
     * yields null, which getScheme passes on as a null scheme.
     */
    public Constants.ApplicationMarketName getCurrentApplicationMarketName() {
        String packageName = this.getPackageName();
        if (packageName != null) {
            if (packageName.equalsIgnoreCase("com.hp.eprint.ppl.client")) {
                return Constants.ApplicationMarketName.CANONICAL;
            } else if (packageName
                    .equalsIgnoreCase("com.hp.hpeprintservicezz.good")) {
                return Constants.ApplicationMarketName.GOOD;
            }
        }
        return null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isSynced() {
        Log.d(Constants.LOG_TAG, "ApplicationData::isSynced " + synced);
        return synced;
    }

    /**
     * @return the single instance
     */
    public static ApplicationData getInstance() {
        return mInstance;
    }

    public String getScheme() {
        if (this.getCurrentApplicationMarketName() == Constants.ApplicationMarketName.CANONICAL) {
            return "eprint";
        } else if (this.getCurrentApplicationMarketName() == Constants.ApplicationMarketName.GOOD) {
            return "eprintgood";
        }
        return null;
    }

    /**
     * Returns null both when no settings are loaded (logged) and when the settings hold no entry
     * of the requested type, so callers cannot tell the two apart.
     */
    public ServerInfo getServerInfoByType(String ServerType) {
        ServerInfo serverInfo = null;

        if (applicationSettings != null) {
            serverInfo = applicationSettings
                    .getServerInfoByType(ServerType);
        } else {
            Log.e(Constants.LOG_TAG,
                    "ApplicationData.getServerInfoByType applicationSettings is null");
        }

        return serverInfo;
    }

    /**
     * Notifications are cancelled for every non-null type, even an unrecognised one; ENTERPRISE
     * resets its entry and disables the enterprise button even when no entry exists, while PPL and
     * PARTNER both reset the single PPL entry. Always returns true, and the sync runnable calls it
     * with the server's type after a 401 or 403.
     */
    public boolean resetAccount(String type) {
        Log.d(Constants.LOG_TAG, "ApplicationData::resetAccount " + type);
        ApplicationData appData = ApplicationData.getInstance();
        if (type != null) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll(); // cancel Notification from
            // account
            if (type.equalsIgnoreCase("ENTERPRISE")) {
                if (appData.getServerInfoByType("ENTERPRISE") != null) {
                    appData.getServerInfoByType("ENTERPRISE").resetAccount();
                }
                appData.getApplicationSettings().setButtonEnableEnterprise(
                        false);
            } else if (type.equalsIgnoreCase("PPL")
                    || type.equalsIgnoreCase("PARTNER")) {
                ServerInfo pplServerInfo = appData.getServerInfoByType("PPL");
                if ((pplServerInfo != null)) {
                    pplServerInfo.resetAccount();
                }
            } else {
                Log.e(Constants.LOG_TAG, "ApplicationData::resetAccount not found: " + type);
            }
        } else {
            Log.e(Constants.LOG_TAG, "ApplicationData::resetAccount Type is null");
        }
        return true;
    }

    public String getUserAgent() {
        return getApplicationSettings().getUserAgent();
    }

    /**
     * Returns the current Locale if supported by the backend otherwise returns
     * the default locale for the backend.
     */
    public String getLocale() {
        // With supported entries such as en_US, en_GB and pt_BR and a device set to en and GB, t
        // stops at 0 on the language match, the inner scan finds index 1 and en_GB is returned; a
        // device set to fr and FR matches no language and gets en_US.
        String country = null;
        String language = null;
        try {
            country = Locale.getDefault().getCountry();
            language = Locale.getDefault().getLanguage();
        } catch (Exception ex) {
            Log.e(Constants.LOG_TAG, "ApplicationData::getLocale error : " + ex.getMessage());
        }

        // An empty language matches no two-letter prefix, so a locale lookup failure ends in the
        // first supported entry.
        if (country == null)
            country = "";
        if (language == null)
            language = "";

        int found_index = -1;

        for (int t = 0; t < Constants.supportedLocales.length; t++) {
            // Each supported locale entry needs at least three characters, with the two-letter
            // language at 0-1 and the country from index 3 onward. At the first language match t,
            // entries from t onward are scanned for a same-language country match. If none is found, entry t is
            // used. If no language matches, entry 0 is the fallback.
            String tp = Constants.supportedLocales[t].substring(3);
            if (Constants.supportedLocales[t].substring(0, 2)
                    .equalsIgnoreCase(language)) {

                for (int f = t; f < Constants.supportedLocales.length; f++) {
                    if (Constants.supportedLocales[f].substring(0, 2)
                            .equalsIgnoreCase(language)
                            && Constants.supportedLocales[f].substring(3)
                            .equalsIgnoreCase(country)) {
                        found_index = f;
                        break;
                    }
                }
                if (found_index == -1) {
                    found_index = t;
                }
                break;
            }
        }

        return found_index == -1 ? Constants.supportedLocales[0]
                : Constants.supportedLocales[found_index];
    }

    /**
     * Callers must ask only for a type present in the settings, because the result of
     * getServerInfoByType is dereferenced without a null check.
     */
    public String getUsetTag(String type) {
        return getServerInfoByType(type).getUserTag();
    }

    public AbstractNetworkManager getNetworkManager() {
        return mNetworkManager;
    }

    /**
     * Plain connections always get mSocketFactory; SSL connections get the insecure factory only
     * when the second flag is true, and that factory may be the regular one.
     */
    public final SocketFactory getSocketFactory(final boolean ssl, final boolean insecureConnectionAllowed) {
        return ssl ? (insecureConnectionAllowed ? mInsecureSSLSocketFactory : mSSLSocketFactory) : mSocketFactory;

    }

    public final SSLSocketFactory getSSLSocketFactory(final boolean insecureConnectionAllowed) {
        return insecureConnectionAllowed ? mInsecureSSLSocketFactory : mSSLSocketFactory;
    }

    /**
     * Registers the receiver first, then empties the temp folder; getTempDir creates the folder,
     * so exists() normally holds and the shell command runs on every start.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        this.registerReceiver(this.onPrintSettingsReceived, new IntentFilter("com.hp.eprint.ppl.client.ACTION_PRINT_SETTINGS_RECEIVED"));

        File tempDir = getTempDir();
        if (tempDir.exists()) {
            // delete all files in temp folder
            String command = "rm -r " + tempDir.getPath();
            Runtime r = Runtime.getRuntime();
            try {
                // exec starts the process without waiting for it, so deletion may still be running
                // after onCreate returns and only failures to start are caught.
                r.exec(command);
            } catch (Exception err) {
                Log.e(Constants.LOG_TAG,
                        "ApplicationData::onCreate - Error deleting temporary files."
                                + err.getMessage());
            }
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (this.onPrintSettingsReceived != null) {
            // Mirrors the registration in onCreate so the receiver does not outlive the
            // application object.
            this.unregisterReceiver(this.onPrintSettingsReceived);
        }
    }

    /**
     * Method to indicate to Sync method that the attempt time is out of date
     */
    public void forceSync() {
        // Setting the attempt time to -1 makes the next checkSync skip both timing tests and sync
        // at once.
        Log.d(Constants.LOG_TAG, "Applicatiata:forceSync ");

        ApplicationSettings appSettings = this.getApplicationSettings();
        if (appSettings != null) {
            appSettings.setLastSyncAttempt(-1);
            return;
        }
        Log.e(Constants.LOG_TAG, "ApplicationData:forceSync error");
    }

    /**
     * Method to check if a sync should be triggered
     */
    public void checkSync() {
        // A sync starts only when more than 20 seconds passed since the last attempt and more than
        // 10 minutes since the last success; with an attempt 30 s ago and a success 5 min ago,
        // 30000 > 20000 holds but 300000 > 600000 fails, so nothing runs, while a success 11 min
        // ago would start one.
        Log.d(Constants.LOG_TAG, "ApplicationData:checkSync ");

        ApplicationSettings appSettings = this.getApplicationSettings();

        if (appSettings != null) {
            long lastSync = appSettings.getLastSync();
            long now = (new Date()).getTime();
            long lastSyncAttempt = appSettings.getLastSyncAttempt();
            if (lastSyncAttempt > -1) {
                if (!(((now - lastSyncAttempt) > 20000L) && ((now - lastSync) > 600000L))) {
                    Log.d(Constants.LOG_TAG, "ApplicationData::checkSync() - Sync not necessary - " + lastSyncAttempt + " " + lastSync + " " + now);
                    return;
                }
            }
            // Stamping the attempt before the thread starts blocks a second checkSync within 20
            // seconds from launching a parallel sync.
            appSettings.setLastSyncAttempt(now);
            performSync();
        } else {
            Log.e(Constants.LOG_TAG, "ApplicationData:checkSync appSettings is null");
        }

    }

    /**
     * Method that trigger a sync
     */
    private void performSync() {

        Log.d(Constants.LOG_TAG, "ApplicationData:performSync start");

        // synced is cleared under the monitor before the thread starts, so a waiter that checks it
        // after this call waits for the new run rather than seeing the previous result.
        synchronized (lockObject) {
            this.synced = false;
        }
        // Each call creates a new thread running the same shared runnable; nothing stops two runs
        // overlapping except the attempt timestamp in checkSync.
        Thread thread = new Thread(syncThread, "ePrintSync");
        thread.start();
    }

    /**
     * Walks every server entry in the settings, contacting only those with activation status 1 and
     * a non-empty base URL; results from all servers are gathered in dl, sl and jl and reach the
     * shared lists only after the loop.
     */
    Runnable syncThread = new Runnable() {

        public void run() {

            boolean updateLastSyncTimeStamp = false;
            DirectoryList dl = new DirectoryList();
            ServiceList sl = new ServiceList();
            JobList jl = new JobList();
            for (int t = 0; t < applicationSettings.size(); t++) {

                ServerInfo serverInfo = applicationSettings.get(t);
                if ((serverInfo != null)
                        && (serverInfo.getActivationStatus() == 1)
                        && serverInfo.getBaseURL() != null
                        && !(serverInfo.getBaseURL().length() == 0)) {

                    // For a PPL server only services whose directory type is PARTNER or PPL are
                    // sent; for any other server type the list stays empty and null directories
                    // are only logged.
                    ArrayList<Service> syncServices = new ArrayList<Service>();
                    if (serviceList != null) {
                        for (Service service : serviceList.getServices()) {
                            if (service != null) {
                                if (serverInfo.getType().equalsIgnoreCase("PPL")) {
                                    if ((service.getDirectory() != null)
                                            && (service.getDirectory().getType() != null)
                                            && (service.getDirectory().getType()
                                            .equalsIgnoreCase("PARTNER")
                                            || service.getDirectory().getType()
                                            .equalsIgnoreCase("PPL"))) {
                                        syncServices.add(service);
                                    }
                                } else if (service.getDirectory() == null) {
                                    Log.e(Constants.LOG_TAG,
                                            "ApplicationData::syncThread directory is NULL");
                                }
                            } else {
                                Log.e(Constants.LOG_TAG,
                                        "ApplicationData.syncThread.new Runnable() {...}::run service is null");
                            }
                        }

                    }

                    SyncOperation syncOperation = new SyncOperation(
                            serverInfo, syncServices);

                    // Coordinates are attached only when a fresh location is available; otherwise
                    // the request goes out without them.
                    Location newLocation = GeoLocationService
                            .getFreshLocation();

                    if (newLocation != null) {
                        syncOperation
                                .setLatitude(String.valueOf(newLocation
                                        .getLatitude()));
                        syncOperation.setLongitude(String.valueOf(newLocation
                                .getLongitude()));
                    }

                    // process runs synchronously on this sync thread; a null result is treated as
                    // a network failure further down.
                    OperationResult operationResult = OperationProcessor
                            .getInstance().process(syncOperation);
                    Log.d(Constants.LOG_TAG,
                            "ApplicationData :: syncing result authorized "
                                    + (operationResult != null ? operationResult
                                    .isAuthorized() : "no operation result available"));

                    if (operationResult != null) {
                        if (operationResult.getHttpCode() == 200) {
                            SyncEnvelope syncEnvelope = (SyncEnvelope) operationResult
                                    .getEnvelope();
                            if (syncEnvelope != null) {

                                SyncEnvelopeBody syncBody = syncEnvelope
                                        .getBody();
                                if (syncBody != null) {

                                    ArrayList<Job> auxJobs = new ArrayList<Job>();
                                    ArrayList<Directory> directoriesFromSync = syncBody
                                            .getDirectoryList().getDirectories();

                                    for (Directory directorySync : directoriesFromSync) {

                                        // Each returned enterprise directory triggers a separate
                                        // print-settings service request.
                                        if (directorySync.getType().equals(
                                                "ENTERPRISE")) {
                                            getPrintSettings(directorySync);
                                        }

                                        // Disclaimers are carried over only from an existing
                                        // directory that is equal and has the same version, so a
                                        // version change drops the stored disclaimers.
                                        for (Directory directory : directoryList
                                                .getDirectories()) {
                                            if (directorySync
                                                    .equals(directory)
                                                    && (directorySync
                                                    .getVersion()
                                                    .equals(directory
                                                            .getVersion()))) {
                                                directorySync
                                                        .setDisclaimers(directory
                                                                .getDisclaimers());
                                            }
                                        }
                                    }

                                    ArrayList<Service> newServices = syncBody
                                            .getServiceList().getServices();

                                    // Favorite flag and last-used time are copied from the
                                    // matching existing service so that user state survives the
                                    // replacement made below.
                                    for (Service newService : newServices) {
                                        for (Service temp : serviceList
                                                .getServices()) {
                                            if (newService.equals(temp)) {
                                                newService.setFavorite(temp
                                                        .isFavorite());
                                                newService.setLastTimeUsed(temp
                                                        .getLastTimeUsed());
                                            }
                                        }
                                    }

                                    // For an enterprise server every stored ENTERPRISE directory
                                    // is marked for removal and its print options copied onto the
                                    // returned enterprise directory; with several stored ones the
                                    // last one's options win. For a PPL server every stored
                                    // PARTNER directory is marked instead.
                                    ArrayList<Directory> directoriesToRemove = new ArrayList<Directory>();
                                    if (serverInfo.getType().equalsIgnoreCase(
                                            "ENTERPRISE")) {
                                        for (Directory directory : directoryList
                                                .getDirectories()) {
                                            if (directory.getType().equals(
                                                    "ENTERPRISE")) {
                                                if (syncBody.getDirectoryList()
                                                        .getEnterpriseDirectory() != null) {
                                                    syncBody.getDirectoryList()
                                                            .getEnterpriseDirectory()
                                                            .setPrintOptions(
                                                                    directory.getPrintOptions());
                                                }

                                                directoriesToRemove
                                                        .add(directory);
                                            }
                                        }
                                    } else if (serverInfo.getType()
                                            .equalsIgnoreCase("PPL")) {
                                        for (Directory directory : directoryList
                                                .getDirectories()) {
                                            if (directory.getType().equals(
                                                    "PARTNER")) {
                                                directoriesToRemove
                                                        .add(directory);
                                            }
                                        }
                                    }

                                    // Jobs pointing at a directory about to be removed are
                                    // collected first, because once the directory is gone they can
                                    // no longer be matched to it.
                                    for (Directory directory : directoriesToRemove) {
                                        for (Job job : jobList.getJobs()) {
                                            if ((job.getDirectory() != null)
                                                    && job.getDirectory()
                                                    .equals(directory)) {
                                                auxJobs.add(job);
                                            }
                                        }
                                        directoryList.remove(directory);
                                    }

                                    // Stored copies equal to the returned services are removed so
                                    // the later addAll of sl does not duplicate them.
                                    for (Service serviceToRemove : newServices) {
                                        serviceList.remove(serviceToRemove);
                                    }

                                    for (Job job : auxJobs) {
                                        jobList.remove(job);
                                    }

                                    // Staged only; the shared lists stay unchanged until every
                                    // server has been handled.
                                    dl.addAll(syncBody.getDirectoryList());
                                    jl.addAll(syncBody.getJobList());
                                    sl.addAll(syncBody.getServiceList());
                                    updateLastSyncTimeStamp = true;
                                }

                            }
                        } else if (operationResult.getHttpCode() == 401
                                || operationResult.getHttpCode() == 403) {
                            // A particular info type in the error envelope is only logged; the
                            // account is reset for every 401 or 403 either way.
                            if (HttpUtil.containsData(operationResult)) {
                                SyncEnvelope envelope = (SyncEnvelope) operationResult
                                        .getEnvelope();

                                if (envelope.getHeader().getGeneral()
                                        .getInfo().getType()
                                        .equals("15")) {
                                    Log.e(Constants.LOG_TAG,
                                            "ApplicationData:: renew is still needed!");
                                }
                            }
                            // Resetting cancels notifications and clears the account of the
                            // server's type, so the next loop of sync skips it as inactive.
                            if (syncOperation.getServerInfo() != null) {
                                resetAccount(syncOperation.getServerInfo()
                                        .getType());
                            } else {
                                Log.e(Constants.LOG_TAG,
                                        "ApplicationData::enclosing_method is NULL ");
                            }
                        } else {
                            Log.e(Constants.LOG_TAG,
                                    "ApplicationData::enclosing_method NOT treated  "
                                            + operationResult
                                            .getHttpCode());
                        }
                    } else {
                        Log.e(Constants.LOG_TAG,
                                "ApplicationData.syncThread.new Runnable() {...}::run Network error");
                        // Clearing the attempt time lets the next checkSync retry immediately
                        // instead of waiting out the 20-second gap.
                        getInstance().getApplicationSettings()
                                .setLastSyncAttempt(-1);
                    }

                } else {
                    Log.d(Constants.LOG_TAG, "ApplicationData:"
                            + "Sync - Directory " + serverInfo.getType()
                            + " don't have valid credentials." + "Not running sync");
                }
            }

            // Merging happens only when at least one server answered with 200; each persist call
            // starts its own writer thread, so these writes overlap and serialize only on the
            // settings lock.
            if (updateLastSyncTimeStamp) {

                directoryList.addAll(dl);
                persist(PersistenceType.DIRECTORIES);
                jobList.addAll(jl);

                if (jobList.getJobs() != null
                        && !jobList.getJobs().isEmpty()) {
                    // Reverse order of the jobs' natural ordering, applied only to a non-empty
                    // list.
                    Collections.sort(jobList.getJobs(),
                            Collections.reverseOrder());
                }

                persist(PersistenceType.JOBS);
                serviceList.addAll(sl);
                persist(PersistenceType.SERVICES);
                // Only successful syncs advance lastSync, which drives the 10-minute test in
                // checkSync.
                applicationSettings.setLastSync(new Date().getTime());
                persist(PersistenceType.SETTINGS);
            }

            // Set even when every server failed or was skipped, so waiters on lockObject are
            // always woken.
            synchronized (lockObject) {
                synced = true;
                lockObject.notifyAll();
            }
        }

    };

    /**
     * Logs a missing settings object but still returns null, leaving the check to the caller.
     */
    public ApplicationSettings getApplicationSettings() {
        {
            if (applicationSettings == null) {
                Log.e(Constants.LOG_TAG,
                        "ApplicationData:getApplicationSettings appSettings is null");
            }
            return applicationSettings;
        }
    }

    /**
     * Returns whether a HP Account has already authenticated or not
     *
     * @return true if user has authenticated otherwise false
     *
     */
    public boolean isAuthenticatedAny() {
        // True when the enterprise entry is active, the settings report a logged-in account flag,
        // or the PPL entry is active; any one suffices.
        boolean value = false;

        value = this.isAuthenticatedEnterprise();
        if ((getApplicationSettings() != null)
                && getApplicationSettings().isHPACLogged()) {
            value = true;
        }

        value |= this.isAuthenticatedPPL();

        Log.d(Constants.LOG_TAG, "ApplicationData::isAuthenticatedAny::returns " + value);

        return value;
    }

    /**
     * Activation status 1 is the same test the sync runnable uses to decide which servers to
     * contact.
     */
    public boolean isAuthenticatedPPL() {
        ServerInfo pplServerInfo = this
                .getServerInfoByType("PPL");

        return ((pplServerInfo != null) && (pplServerInfo
                .getActivationStatus() == 1));
    }

    public boolean isAuthenticatedEnterprise() {
        ServerInfo enterpriseServerInfo = this
                .getServerInfoByType("ENTERPRISE");
        return ((enterpriseServerInfo != null) && enterpriseServerInfo
                .getActivationStatus() == 1);
    }

    public DirectoryList getDirectoryList() {
        return directoryList;
    }

    public ServiceList getServiceList() {
        return serviceList;
    }

    public JobList getJobList() {
        return jobList;
    }

    public EmailAccountList getEmailAccountList() {
        return emailAccountlist;
    }

    /**
     * Builds default settings with a single PPL entry whose base URL comes from a resource, an
     * empty user tag, terms not yet accepted and email confirmation on. The result is not stored;
     * callers must hand it to setApplicationSettings.
     */
    public ApplicationSettings createBaseAppSettings(String applicationVersion) {
        final String LOG_TAG = "createBaseAppSettings";
        Log.e(Constants.LOG_TAG, "ApplicationData:" + LOG_TAG + " " + applicationVersion);
        ApplicationSettings appSettings = new ApplicationSettings();
        appSettings.setApplicationVersion(applicationVersion);
        String userAgent = createUserAgent(applicationVersion);
        appSettings.setUserAgent(userAgent);
        appSettings.setTermsOfUserAccepted(false);
        appSettings.setEnableEmailConfirmation(true);
        ServerInfo ppl = new ServerInfo();
        ppl.setType("PPL");
        ppl.setBaseURL(this.getResources().getString(R.string.base_ppl_url));
        ppl.setUserTag("");
        ppl.setType("PPL");
        appSettings.add(ppl);

        return appSettings;
    }

    /**
     * The identifier is "35" followed by thirteen digits, each a Build field's length modulo 10,
     * so a 12-character field adds 2 and the identifier is always 15 characters. The result has
     * the form id/android;os;WxH/identifier/version, and a null version becomes 1.0.0.
     */
    public String createUserAgent(String applicationVersion) {
        // the digits are appended one after the other, not summed
        String applicationUID = "35";
        // String plus int concatenation turns each remainder into its decimal digit.
        applicationUID += Build.BOARD.length() % 10;
        applicationUID += Build.BRAND.length() % 10;
        applicationUID += Build.CPU_ABI.length() % 10;
        applicationUID += Build.DEVICE.length() % 10;
        applicationUID += Build.DISPLAY.length() % 10;
        applicationUID += Build.HOST.length() % 10;
        applicationUID += Build.ID.length() % 10;
        applicationUID += Build.MANUFACTURER.length() % 10;
        applicationUID += Build.MODEL.length() % 10;
        applicationUID += Build.PRODUCT.length() % 10;
        applicationUID += Build.TAGS.length() % 10;
        applicationUID += Build.TYPE.length() % 10;
        applicationUID += Build.USER.length() % 10;

        Log.d(Constants.LOG_TAG, "ApplicationData::applicationUID variable: " + applicationUID);

        String ret;
        String screenDimensions;

        WindowManager mWinManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display displayMetrics = mWinManager.getDefaultDisplay();
        // Width and height come from the default display at the moment of the call.
        screenDimensions = displayMetrics.getWidth() + "x" + displayMetrics.getHeight();

        String osVersion = getOSVersion();
        String applicationVersionLocal = "";


        if (applicationVersion == null)
            applicationVersionLocal = "1.0.0";
        else
            applicationVersionLocal = applicationVersion;

        ret = Constants.APPLICATION_ID + "/android;"
                + osVersion + ";" + screenDimensions + "/" + applicationUID
                + "/" + applicationVersionLocal;

        Log.d(Constants.LOG_TAG, "ApplicationData::createUserAgent ret: " + ret);

        return ret;
    }

    public String getOSVersion() {
        String ret = "";
        ret = Build.VERSION.RELEASE;
        // Every character that is not a word character, digit, whitespace, dot or hyphen becomes
        // an underscore, so 5.0 (beta) becomes 5.0 _beta_ and the semicolon and slash separators
        // of the user agent cannot appear inside the version.
        ret = ret.replaceAll("[^\\w\\d\\s\\.-]", "_");
        return ret;
    }

    /**
     * Acts only when an email list is loaded and the key store is ready; otherwise nothing
     * changes. The first account of the platform's com.google type becomes the list's Android
     * account when none is set or its email differs, and having no such account clears it; both
     * changes are persisted.
     */
    public void fillEmailAccountList() {
        Log.d(Constants.LOG_TAG, "ApplicationData::fillEmailAccountList ");

        boolean changed = false;

        ApplicationData aData = ApplicationData.getInstance();
        EmailAccountList eList = aData
                .getEmailAccountList();
        AccountManager manager = AccountManager
                .get(getApplicationContext());
        Account[] accounts = manager
                .getAccountsByType("com.google");

        if (eList != null) {
            // Check KeyStore availability
            if (SeedManager.getInstance().isKeyStoreReady()) {
                if ((accounts != null) && (accounts.length > 0)) {
                    String androidEmail = accounts[0].name;
                    EmailAccount androidAcc = eList.getAndroidAccount();
                    if ((androidAcc == null)
                            || !androidAcc.getEmail().equals(androidEmail))
                        changed = true;
                    if (changed) {
                        EmailAccount ea = new EmailAccount();
                        ea.setAccountName(Util.getAccountName(androidEmail));
                        ea.setAndroidAccount(true);
                        ea.setEmail(androidEmail);
                        ea.setPassword("");
                        // 993 is the standard port for IMAP over SSL; the protocol and security
                        // values are stored as given.
                        ea.setPort(993);
                        ea.setProtocol(1);
                        ea.setSecurity(1);
                        ea.setServer("imap.gmail.com");
                        eList.setAndroidAccount(ea);
                        aData.persist(PersistenceType.EMAIL_CONFLIST);
                    }

                } else {
                    eList.setAndroidAccount(null);
                    aData.persist(PersistenceType.EMAIL_CONFLIST);
                }
            }
        }

    }

    /**
     * Replaces whatever entry replaceServerInfo matches, or appends the entry when nothing
     * matched; requires loaded settings.
     */
    public void updateServerInfo(ServerInfo serverInfo) {
        if (!applicationSettings.replaceServerInfo(serverInfo)) {
            applicationSettings.add(serverInfo);
        }
    }

    public ServiceList getServiceSearchResultCache() {
        return serviceSearchResultCache;
    }

    public void setServiceSearchResultCache(ServiceList serviceSearchResultCache) {
        this.serviceSearchResultCache = serviceSearchResultCache;
    }

    public DirectoryList getDirectorySearchResultCache() {
        return directorySearchResultCache;
    }

    public void setDirectorySearchResultCache(
            DirectoryList directorySearchResultCache) {
        this.directorySearchResultCache = directorySearchResultCache;
    }

    /**
     * Every context returned earlier is cleared and dropped before the new one is added, so
     * callers holding an old context see it emptied.
     */
    public PrintableDataContext createPrintableDataContext() {
        deleteAllPrintableDataContext();

        PrintableDataContext pdf = new PrintableDataContext();
        printableDataContextList.add(pdf);
        return pdf;
    }

    /**
     * Keeps earlier contexts alive, so several can coexist until deleteAllPrintableDataContext or
     * the clearing variant runs.
     */
    public PrintableDataContext createPrintableDataContextWithoutClearing() {
        PrintableDataContext pdf = new PrintableDataContext();
        printableDataContextList.add(pdf);
        return pdf;
    }

    /**
     * Linear search by id; returns null and logs when nothing matches.
     */
    public PrintableDataContext getPrintableDataContext(String id) {
        for (PrintableDataContext pdf : printableDataContextList) {
            if (pdf.getId().equals(id)) {
                return pdf;
            }
        }
        Log.e(Constants.LOG_TAG, "ApplicationData::getPrintableDataContext NULL");
        return null;
    }

    /**
     * Removes and clears only the first context with this id; an unknown id is a no-op.
     */
    public void deletePrintableDataContext(String id) {
        PrintableDataContext pdf = null;
        for (int i = 0; i < printableDataContextList.size(); i++) {
            pdf = printableDataContextList.get(i);
            if (pdf.getId().equals(id)) {
                printableDataContextList.remove(pdf);
                pdf.clear();
                break;
            }
        }
    }

    public void deleteAllPrintableDataContext() {
        for (PrintableDataContext pdf : printableDataContextList)
            if (pdf != null)
                pdf.clear();
        printableDataContextList.clear();
        // Only a hint to the runtime after the contexts have released their data.
        System.gc();
    }

    /**
     * @return the itemList
     */
    public ItemList getItemList() {
        // Created lazily on first access, so this getter never returns null.
        if (itemList == null) {
            itemList = new ItemList();
        }
        return itemList;
    }

    /**
     * Writes the data chosen by type while holding the settings object's lock, which serializes
     * writers across the threads started by persist. ALL writes six lists; run being synchronized
     * locks only this persister object, and each persist call creates a new one.
     */
    private class AsynchPersister implements Runnable {

        private PersistenceType type;

        public AsynchPersister(PersistenceType type) {
            this.type = type;
            Log.d(Constants.LOG_TAG, "ApplicationData::AsynchPersister - Persisting "
                    + type.toString());
        }

        public synchronized void run() {
            try {
                PersistenceManager persistence = new PersistenceManager(
                        getApplicationContext());
                // The persistence manager is built before the lock is taken, so only the writes
                // themselves run under the lock.
                ApplicationData.getInstance().getApplicationSettings()
                        .getLock().lockInterruptibly();
                switch (type) {
                    case EMAIL_CONFLIST:
                        persistence.persistData(
                                com.hp.eprint.ppl.client.data.email.EmailAccountList.class,
                                getEmailAccountList());
                        break;
                    case SERVICES:
                        persistence.persistData(
                                com.hp.eprint.ppl.client.data.service.ServiceList.class,
                                getServiceList());
                        break;
                    case SETTINGS:
                        persistence
                                .persistData(
                                        com.hp.eprint.ppl.client.data.application.ApplicationSettings.class,
                                        getApplicationSettings());
                        break;
                    case DIRECTORIES:
                        persistence.persistData(
                                com.hp.eprint.ppl.client.data.directory.DirectoryList.class,
                                getDirectoryList());
                        break;
                    case ITENS:
                        persistence
                                .persistData(
                                        com.hp.eprint.ppl.client.operations.envelope.ItemList.class,
                                        getItemList());
                        break;
                    case ALL:
                        persistence.persistData(
                                com.hp.eprint.ppl.client.data.directory.DirectoryList.class,
                                getDirectoryList());
                        persistence.persistData(
                                com.hp.eprint.ppl.client.data.service.ServiceList.class,
                                getServiceList());
                        persistence.persistData(
                                com.hp.eprint.ppl.client.data.job.JobList.class,
                                getJobList());
                        persistence.persistData(
                                com.hp.eprint.ppl.client.data.application.ApplicationSettings.class,
                                getApplicationSettings());
                        persistence.persistData(
                                com.hp.eprint.ppl.client.data.email.EmailAccountList.class,
                                getEmailAccountList());
                        persistence
                                .persistData(
                                        com.hp.eprint.ppl.client.operations.envelope.ItemList.class,
                                        getItemList());
                        break;
                    case JOBS:
                        persistence.persistData(
                                com.hp.eprint.ppl.client.data.job.JobList.class,
                                getJobList());
                        break;
                }
            } catch (Exception ex) {
                Log.e(Constants.LOG_TAG, "ApplicationData::" + "AsynchPersister " + ex.getMessage());
            } finally {

                // Released in finally so that a failed write does not leave later writers blocked
                // on the lock.
                ApplicationData.getInstance().getApplicationSettings()
                        .getLock().unlock();

            }

        }

    }

    /**
     * Selects which data a persister writes; ALL covers directories, services, jobs, settings,
     * email accounts and items.
     */
    public enum PersistenceType {
        ALL, DIRECTORIES, SERVICES, JOBS, SETTINGS, EMAIL_CONFLIST, ITENS
    }

    /**
     * Returns as soon as the writer thread starts, so callers cannot tell when or whether the data
     * reached storage; synchronized only covers creating the thread.
     */
    public synchronized void persist(final PersistenceType type) {
        AsynchPersister persist = new AsynchPersister(type);
        final Thread thread = new Thread(persist, "ePrintPersister");
        thread.start();
    }

    /**
     * Returns the distance unit, setting it when still undefined.
     *
     * @return the distance unit
     */

    public int getDistanceUnit() {
        // Zero means no unit chosen yet; a default-locale country of US or EN stores and returns
        // 2, any other country such as GB stores and returns 1. The choice goes into the settings
        // object but is not persisted here.
        int distanceUnit = getApplicationSettings().getDistanceUnit();
        if (distanceUnit == 0) {
            String[] countries = {"US", "EN"};
            String country = Locale.getDefault().getCountry();

            boolean matched = false;

            for (String c : countries) {
                if (c.equalsIgnoreCase(country)) {
                    getApplicationSettings().setDistanceUnit(2);
                    matched = true;
                    distanceUnit = 2;
                    break;
                }
            }

            if (!matched) {
                getApplicationSettings().setDistanceUnit(1);
                distanceUnit = 1;
            }
        }

        return distanceUnit;
    }

    /**
     * Reads the stored email list or starts an empty one; for a stored list, removeUnsafe returns
     * how many entries it dropped.
     */
    public void loadEmailAccounts() {
        Log.d(Constants.LOG_TAG, "ApplicationData::loadEmailAccounts ");
        int numAccountsDeletedFromSD = 0;
        PersistenceManager persistenceManager = new PersistenceManager(
                this.getApplicationContext());
        this.emailAccountlist = (EmailAccountList) persistenceManager
                .retrieveData(EmailAccountList.class);

        if (this.emailAccountlist == null) {
            this.emailAccountlist = this.createBaseEmailAccountList();
        } else {
            // Remove unsafe accounts
            numAccountsDeletedFromSD = emailAccountlist.removeUnsafe();
        }

        // When entries were dropped, the trimmed list is written back and the count plus a display
        // flag go to the default shared preferences, where the UI can pick them up to show a
        // message.
        if (numAccountsDeletedFromSD > 0) {
            persist(PersistenceType.EMAIL_CONFLIST);
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("PREF_NUM_ACCOUNTS_DELETED", numAccountsDeletedFromSD);
            editor.putBoolean("PREF_DISPLAY_MESSAGE", true);
            editor.commit();
        }
    }

    /**
     * The directory is looked up by the key held in the print options; when no directory matches,
     * the options are discarded.
     */
    public void setPrintOptionsForDirectory(PrintOptions printOpts) {
        if (this.directoryList.get(printOpts.getDirectory()) != null) {
            this.directoryList.get(printOpts.getDirectory()).setPrintOptions(printOpts);
        }
    }

    private EmailAccountList createBaseEmailAccountList() {
        return new EmailAccountList();
    }

    /**
     * Starts the print-settings service with the directory id and its job-settings bitmask as
     * extras; the call returns right away and the service does its work separately.
     */
    public void getPrintSettings(Directory directory) {
        Intent intent = new Intent(getApplicationContext(), GetPrintSettingsService.class);
        intent.putExtra(".EXTRAS_DIRECTORY_ID", directory.getId());
        intent.putExtra(".EXTRAS_DIRECTORY_JOBBITMASK", directory.getJobSettingsBitmask());
        Log.d(Constants.LOG_TAG, ApplicationData.class.getSimpleName() + "::call get print settings service");
        startService(intent);
    }

    public void setApplicationSettings(ApplicationSettings applicationSettings) {
        Log.d(Constants.LOG_TAG, "ApplicationData.setApplicationSettings ");
        this.applicationSettings = applicationSettings;
    }

    /**
     * Created lazily on first access, so this getter never returns null.
     */
    public ApplicationInfo getmApplicationInfo() {
        if (mApplicationInfo == null) {
            mApplicationInfo = new ApplicationInfo();
        }
        return mApplicationInfo;
    }

}
