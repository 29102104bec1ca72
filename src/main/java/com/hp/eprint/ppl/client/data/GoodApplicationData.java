package com.hp.eprint.ppl.client.data;

import android.content.Intent;
import android.os.Bundle;

import com.solmetro.gd.GDAndroid;
import com.hp.com.hpeprintservice.good.R;
import com.hp.eprint.ppl.client.core.networking.AbstractNetworkManager;
import com.hp.eprint.ppl.client.core.networking.GDePrintSSLSocketFactory;
import com.hp.eprint.ppl.client.core.networking.GDePrintSocketFactory;
import com.hp.eprint.ppl.client.core.networking.NetworkManager;
import com.hp.eprint.ppl.client.core.persistence.PersistenceManager;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.data.directory.DirectoryList;
import com.hp.eprint.ppl.client.data.job.JobList;
import com.hp.eprint.ppl.client.data.service.ServiceList;
import com.hp.eprint.ppl.client.operations.envelope.ItemList;
import com.hp.eprint.ppl.client.services.AuthenticationMute;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.GoodCache;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.Util;

import java.util.Map;

/**
 * The Class GoodApplicationData.
 * 
 * Subclass to implement specific data abstractions for GD.
 */
public class GoodApplicationData extends ApplicationData {
    /** Application ID assigned by Good Dynamics. */
    private static final String APPLICATION_ID = "YOUR_GOOD_APPLICATION_ID";

    /** Log tag for this entire application. */
    private static final String LOG_TAG = "ePrintGood";

    /** Log tag for GD email abstraction. */
    private static final String EMAIL_LOG_TAG = "ePrintGoodMail";

    // Is the Good Auth successful. Set to false until auth success is detected.
    private boolean goodAuthenticated = false;

    /** The good policy. */
    private GoodPolicy goodPolicy;

    // Is the the saved instance state for the activity that has been saved
    public Bundle mSavedInstanceStateForLateAuthentication;

    /**
     * Instantiates a new good application data.
     */
    public GoodApplicationData() {
        // The network manager and socket factories handed to the superclass are separate from the
        // NetworkManager that getNetworkManager returns.
        super(LOG_TAG,
              EMAIL_LOG_TAG,
              APPLICATION_ID,
              new NetworkManager(),
              new GDePrintSocketFactory(),
              new GDePrintSSLSocketFactory(),
              null);

    }

    /**
     * Gets a new network manager.
     * 
     * @return the network manager
     */
    @Override
    public AbstractNetworkManager
            getNetworkManager() {
        // Every call returns a new NetworkManager, so callers get no state kept from an earlier
        // call.
        return new NetworkManager();
    }

    /**
     * @see com.hp.eprint.ppl.client.data.ApplicationData#getInstance()
     */
    public static GoodApplicationData getInstance() {
        // Throws ClassCastException if the application instance is not a GoodApplicationData.
        return (GoodApplicationData) ApplicationData.getInstance();
    }

    /*
     * Set whether or not we are successfully Good Authenticated.
     */
    public void setGoodAuthenticated(boolean goodAuthenticated) {
        this.goodAuthenticated = goodAuthenticated;
    }

    /*
     * Determine if we have successfully Good Authenticated.
     */
    public boolean isGoodAuthenticated() {
        return goodAuthenticated;
    }

    /**
     * Sets the sync.
     * 
     * @param sync the new sync
     */
    public void setSync(boolean sync) {
        this.synced = sync;
    }

    /**
     * Sets the jobList.
     * 
     * @param jobList the JobList
     */
    public void setJobList(JobList jobList) {
        this.jobList = jobList;
    }

    /**
     * Sets the serviceList
     * 
     * @param serviceList the ServiceList
     */
    public void setServiceList(ServiceList serviceList) {
        this.serviceList = serviceList;
    }

    /**
     * Sets the Summary/Scan ItemList
     * 
     * @param itemList the ItemList
     */
    public void setItemList(ItemList itemList) {
        this.itemList = itemList;
    }

    /**
     * @param cacheName the name of the cache object
     * @return instance of object wrapping implementation specific cache
     *         utilities
     */
    @Override
    public GoodCache createCache(String cacheName) {
        return new GoodCache(cacheName);
    }

    /**
     * Marks the application data as initialized and wakes up any waiters.
     * 
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        // The superclass setup runs first. Initialized is set and waiters are woken inside the
        // lock, so a thread waiting on lockObject sees the flag as true when it wakes.
        super.onCreate();
        synchronized (lockObject) {
            setInitialized(true);
            lockObject.notifyAll();
        }
    }

    /**
     * Returns the goodPolicy property. The settings that the Good Dynamics
     * server sends us.
     * 
     * @return the goodPolicy
     */
    public synchronized GoodPolicy getGoodPolicy() {
        // Created lazily under the instance lock, so concurrent callers share one GoodPolicy and
        // never get null.
        if (goodPolicy == null) {
            goodPolicy = new GoodPolicy();
        }
        return goodPolicy;
    }

    /**
     * Sets the good policy
     * 
     * @param policies the good policy map
     */
    public synchronized void setGoodPolicy(Map<String, Object> policies) {

        // Check for a null pointer
        if (goodPolicy == null) {
            // A null map is logged but still stored, so every later lookup through the policy
            // returns null until a real map is set.
            goodPolicy = new GoodPolicy();
        }

        // Set the policy
        if (policies == null) {
            Log.e(Constants.LOG_TAG, "GoodApplicationData:setGoodPolicy policyMap is null");
        }
        goodPolicy.setPolicy(policies);

    }

    /**
     * Gets the token from the policies
     * 
     * @return returns the token
     */
    public String getTokenFromPolicies() {
        // Returns null when the policy, its map, the "additional" section or the token is missing.
        // A non-Map section or a non-String token throws ClassCastException.
        String token = null;

        // Check for a null pointer
        if ((goodPolicy != null) && (goodPolicy.getMap() != null) &&
            (goodPolicy.get("additional") != null)) {

            if (((Map) goodPolicy.getMap().get("additional")).get("token") != null) {
                token = (String) ((Map) goodPolicy.getMap().get("additional")).get("token");
            }
        }

        return token;
    }

    /**
     * Gets the enterprise server URL from the policies
     * 
     * @return returns the enterprise server URL
     */
    public String getServerUrlFromPolicies() {
        // Returns null when the policy, its map, the "basic" section or the "enterprise" entry is
        // missing. A non-Map section or a non-String value throws ClassCastException.
        String url = null;

        // Check for a null pointer
        if ((goodPolicy != null) && (goodPolicy.getMap() != null) &&
            (goodPolicy.getMap().get("basic") != null)) {
            url = (String) ((Map) goodPolicy.getMap().get("basic")).get("enterprise");
        }
        return url;
    }

    /**
     * Starts the mute authentication service for the enterprise server if it
     * is not activated yet.
     */
    public void startMuteAuthentication() {
        Log.d(Constants.LOG_TAG, "GoodApplicationData:startMuteAuthentication ");

        // Currently we assume the base service is the enterprise, with the policy's values
        ServerInfo serverInfoCanidate = setServerInfoFromGoodPolicies(getServerInfoByType("ENTERPRISE"));

        // If the enterprise server is not activated...
        if ((serverInfoCanidate != null) &&
            (serverInfoCanidate.getActivationStatus() == -1)) {
            // The candidate is stored in the settings before the service starts, replacing an
            // existing entry or adding a new one, so the service can look it up by type.
            if (!applicationSettings.replaceServerInfo(serverInfoCanidate)) {
                applicationSettings.add(serverInfoCanidate);
            }

            // Start an authentication service
            Intent intent = new Intent(this, AuthenticationMute.class);
            // The extra names the server type, not the server itself; the service has to find the
            // entry stored above.
            intent.putExtra("ePrint_DetailsFromServerInfo", "ENTERPRISE");
            startService(intent);

        } else {
            Log.d(Constants.LOG_TAG,
                  "GoodApplicationData:startMuteAuthentication " +
                          "already activated ");
        }
    }

    /**
     * Fills the server info with the enterprise URL, user ID and token from
     * the Good policies. If the serverInfo object is null, the function will
     * create one.
     * 
     * @param serverInfo the server info to add the values sent
     * @return the filled server info
     */
    public ServerInfo setServerInfoFromGoodPolicies(ServerInfo serverInfo) {
        Log.d(Constants.LOG_TAG, "GoodApplicationData:setServerInfoFromGoodPolicies ");

        // If there is no serverInfo, then get one.
        if (serverInfo == null) {
            // A new entry starts with status -1, the not-activated value that
            // startMuteAuthentication checks before starting authentication.
            serverInfo = new ServerInfo();
            serverInfo.setType("ENTERPRISE");
            serverInfo.setActivationStatus(-1);
        }

        // Get the server URL, user ID and token.
        GDAndroid instance = GDAndroid.getInstance();
        // getGoodPolicy never returns null, so the lookups below return null for missing values
        // instead of throwing.
        GoodPolicy goodPolicy = getGoodPolicy();
        final String remoteServerBaseUrl = (String) goodPolicy.get("basic", "enterprise");
        final String remoteServerUserName =
                      (String) instance.getApplicationConfig().get("userId");
        final String remoteGeneratedToken = (String) goodPolicy.get("additional", "token");

        // As long as we have a valid baseURL, then add the server info details.
        if ((remoteServerBaseUrl != null) && (remoteServerBaseUrl.length() > 0)) {
            // The caller's object is changed in place. Nothing is set when the URL is null or
            // empty. User ID and token are copied even when they are null.
            serverInfo.setBaseURL(Util.normalizeEnterpriseServer(remoteServerBaseUrl));
            serverInfo.setUserEmail(remoteServerUserName);
            serverInfo.setToken(remoteGeneratedToken);
        }

        return serverInfo;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.hp.eprint.ppl.client.data.ApplicationData#retrieveClasses()
     */
    @Override
    public void retrieveClasses() {
        Log.d(Constants.LOG_TAG, "GoodApplicationData:retrieveClasses ");

        // Workflow early in the application load. This pulls cached data.

        PersistenceManager persistenceManager = new PersistenceManager(this.getApplicationContext());

        // Retrieve the directory list if it exists
        getInstance().setDirectoryList(
                              persistenceManager.retrieveData(DirectoryList.class));

        // After each of the checks below, the list is never null: missing cached data is replaced
        // with a default.
        if (getInstance().getDirectoryList() == null) {
            Log.d(Constants.LOG_TAG, "Dashboard::onAuthorized() DirectoryList is null, creating a new one...");
            // A fresh list holds only the primary ePrint directory.
            getInstance().setDirectoryList(createBaseDirList());
        }

        // Retrieve the service list if it exists
        getInstance().setServiceList(
                              persistenceManager.retrieveData(ServiceList.class));

        if (getInstance().getServiceList() == null) {
            Log.d(Constants.LOG_TAG, "Dashboard::onAuthorized() ServiceList is null, creating a new one...");
            getInstance().setServiceList(new ServiceList());
        }

        // Retrieve the job list if it exists
        getInstance().setJobList(persistenceManager.retrieveData(JobList.class));
        if (getInstance().getJobList() == null) {
            Log.d(Constants.LOG_TAG, "Dashboard::onAuthorized() JobList is null, creating a new one...");
            getInstance().setJobList(new JobList());
        }

        // Retrieve the item list if it exists
        getInstance().setItemList(persistenceManager.retrieveData(ItemList.class));
        if (getInstance().getItemList() == null) {
            Log.d(Constants.LOG_TAG, "Dashboard::onAuthorized() ItemList is null, creating a new one...");
            getInstance().setItemList(new ItemList());
        }

        getInstance().loadEmailAccounts();
    }

    /**
     * If the DirectoryList is null, i.e. cache is cleared, recreate it
     * 
     * @return a base directory list with just ePrint
     */
    private DirectoryList createBaseDirList() {
        DirectoryList directoryList = new DirectoryList();
        directoryList.add(createPPLPrimaryDir());
        return directoryList;
    }

    /**
     * Factory method to create the ePrint directory.
     * 
     * @return the ePrint directory
     */
    private Directory createPPLPrimaryDir() {
        Directory pplDirectory = new Directory();
        pplDirectory.setId("0");
        pplDirectory.setType("PPL");
        // The name comes from application resources, so this needs the application context to be
        // set up.
        pplDirectory.setName(this.getString(R.string.ppl));
        pplDirectory.setVersion("1.4.413");
        return pplDirectory;
    }

}
