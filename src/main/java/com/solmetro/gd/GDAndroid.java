/*
 * The single process-wide entry to the GD native library. activityInit starts GD for each activity
 * and registers the ones that implement GDStateListener. If the container is already unlocked it
 * posts onAuthorized to them; otherwise it hands control to the native authorization screens. The
 * native library later calls the private on... methods, which pass each state change to the
 * registered listeners. Policy, configuration and service providers come from native calls that
 * return JSON, which is turned into Java collections.
 */
package com.solmetro.gd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.garrobex.security.mtd.bridge2.IccServices;
import com.solmetro.gd.error.GDInitializationError;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.ndkproxy.ApplicationPolicy;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.enterprise.GDAuthManager;
import com.solmetro.gd.utils.GDInit;
import com.solmetro.gd.utils.JsonConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The application's entry to GD: starts it for each activity, and gives the application's policy,
 * configuration and the providers of a service. The activities that implement GDStateListener get
 * the container's state changes.
 */
public final class GDAndroid {

    /**
     * Created lazily under the class lock in getInstance and never replaced.
     */
    private static GDAndroid instance;

    /**
     * Holds weak references, so a registered activity can still be collected; the list is guarded
     * by its own lock, which liveListeners also takes. The same activity can be listed more than
     * once after repeated activityInit calls.
     */
    private final List<WeakReference<GDStateListener>> stateListeners = new ArrayList<>();

    public static synchronized GDAndroid getInstance() {
        if (instance == null) {
            instance = new GDAndroid();
        }
        return instance;
    }

    private GDAndroid() {
    }

    /**
     * Starts GD for the activity. An activity that implements GDStateListener is told
     * onAuthorized (from the main thread's queue, once the activity has made its views) when the
     * container is unlocked, and later state changes as they come. When it is not unlocked, GD's
     * own screens (activation, password, unlock) come first.
     *
     * @throws GDInitializationError when GD cannot be started
     */
    public void activityInit(final Activity activity) {
        GDInit.initialize(activity, GDInit.Mode.UI);
        final boolean authorized = GDAuthManager.isAuthenticated();
        if (activity instanceof GDStateListener) {
            final GDStateListener listener = (GDStateListener) activity;
            synchronized (stateListeners) {
                stateListeners.add(new WeakReference<>(listener));
            }
            if (authorized) {
                // Posting instead of calling means the listener runs on the main thread after the
                // current callback has finished, even when activityInit was called from another
                // thread.
                new Handler(Looper.getMainLooper()).post(listener::onAuthorized);
            }
        }
        if (!authorized) {
            // The container is not unlocked, so the native side takes over, and the listener hears
            // onAuthorized only when the native library calls back.
            authorize();
        }
    }

    public Map<String, Object> getApplicationPolicy() {
        return ApplicationPolicy.getInstance().getPolicy();
    }

    /**
     * @return the application's configuration (such as "userId"); empty when there is none
     */
    public Map<String, Object> getApplicationConfig() {
        final String config = getApplicationConfigString();
        try {
            // No configuration gives an empty map, and invalid JSON is logged and also gives an
            // empty map, so callers never get null.
            return config != null ? JsonConverter.toMap(new JSONObject(config)) : new HashMap<String, Object>();
        } catch (JSONException e) {
            GDLog.log(13, "GDAndroid.getApplicationConfig: " + e + "\n");
            return new HashMap<>();
        }
    }

    /**
     * @param serviceId the service's identifier
     * @param version   the service's version, or null for any
     * @param type      the kind of provider
     * @return the providers of the service
     * @throws GDNotAuthorizedError before GD has authorized the application
     */
    public List<GDServiceProvider> getServiceProvidersFor(final String serviceId, final String version,
                                                          final GDServiceType type) throws GDNotAuthorizedError {
        if (!GDAuthManager.isAuthenticated()) {
            throw new GDNotAuthorizedError("Application not authorized");
        }
        final List<GDServiceProvider> providers = new ArrayList<>();
        // Only the enum's ordinal crosses to native code, so reordering GDServiceType changes
        // which type is asked for.
        final String found = getServiceProvidersString(serviceId, version, type.ordinal());
        try {
            // A null answer reads as an empty array. An entry without "identifier" or "address"
            // throws, which ends the loop but keeps the providers read so far.
            final JSONArray list = new JSONArray(found != null ? found : "[]");
            for (int i = 0; i < list.length(); i++) {
                final JSONObject provider = list.getJSONObject(i);
                providers.add(new GDServiceProvider(provider.getString("identifier"), provider.getString("address")));
            }
        } catch (JSONException e) {
            GDLog.log(13, "GDAndroid.getServiceProvidersFor: " + e + "\n");
        }
        return providers;
    }

    /**
     * Drops cleared references and destroyed activities, skips duplicates, and returns a copy, so
     * listeners are called outside the lock and may register or go away meanwhile.
     */
    private List<GDStateListener> liveListeners() {
        final List<GDStateListener> live = new ArrayList<>();
        synchronized (stateListeners) {
            for (Iterator<WeakReference<GDStateListener>> i = stateListeners.iterator(); i.hasNext(); ) {
                final GDStateListener listener = i.next().get();
                if (listener == null || (listener instanceof Activity && ((Activity) listener).isDestroyed())) {
                    i.remove();
                } else if (!live.contains(listener)) {
                    live.add(listener);
                }
            }
        }
        return live;
    }

    // Called by the native library when the container's state changes.

    private void onAuthorized() {
        // Inter-container commands held while the container was locked go on now.
        IccServices.start().reset();
        // Iterates a snapshot, so a listener that registers during the loop waits for the next
        // change.
        for (GDStateListener listener : liveListeners()) {
            listener.onAuthorized();
        }
    }

    private void onLocked() {
        for (GDStateListener listener : liveListeners()) {
            listener.onLocked();
        }
    }

    private void onWiped() {
        for (GDStateListener listener : liveListeners()) {
            listener.onWiped();
        }
    }

    private void onUpdatePolicy() {
        // The policy is read once, and every listener gets the same map.
        final Map<String, Object> policy = getApplicationPolicy();
        for (GDStateListener listener : liveListeners()) {
            listener.onUpdatePolicy(policy);
        }
    }

    /**
     * The native library shows the screens that the user needs to be authorized: activation and
     * password on the first start, unlock later; the listeners get onAuthorized at their end.
     */
    private static native void authorize();

    private static native String getApplicationConfigString();

    private static native String getServiceProvidersString(String serviceId, String version, int type);
}
