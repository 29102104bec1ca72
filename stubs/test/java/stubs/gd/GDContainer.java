/*
 * Keeps one static container state for the GD shadows: the activation flag, the password, the lock
 * flag, the policy, the configuration, the service providers and a random 32-byte auth key. Every
 * public entry first calls fresh. When Robolectric's application differs from the recorded owner,
 * fresh rebuilds all of that state, rereads policy.json and config.json from the test resources
 * and clears GDAndroid's stateListeners, so each test starts not activated, with no password and
 * locked. State changes happen under the class lock. The listener events (onAuthorized, onLocked,
 * onWiped, onUpdatePolicy) are raised afterwards, outside that lock, by reflection on GDAndroid.
 * They are raised only when DelegatingContextHolder's context is the owner application.
 */
package stubs.gd;

import android.app.Application;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.utils.DelegatingContextHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Scanner;

/**
 * Stand-in for the container state that the GD native library keeps: activated or not, the
 * container password, locked or unlocked, the application's policy and configuration
 * (stubs/test/resources/stubs/gd/policy.json and config.json), the providers of services, and
 * its auth key, which it gives the applications it authorizes.
 * The shadows in this folder answer GD's natives from it; like the native library, it tells
 * GDAndroid's listeners when the state changes. Each application (each test) starts with a new
 * container: not activated, no password, locked.
 */
public final class GDContainer {

    private static boolean activated;
    private static String password;
    private static boolean unlocked;
    private static String policy;
    private static JSONObject config;
    private static JSONArray providers;
    private static byte[] authKey;
    private static Application owner;

    /**
     * Starts a new container when the application is not the one it was made for, and then
     * GDAndroid forgets the listeners of that other application.
     */
    private static synchronized void fresh() {
        final Application application = RuntimeEnvironment.getApplication();
        if (application == owner) {
            return;
        }
        owner = application;
        ReflectionHelpers.<List<?>>getField(GDAndroid.getInstance(), "stateListeners").clear();
        activated = false;
        password = null;
        unlocked = false;
        policy = read("policy.json");
        try {
            config = new JSONObject(read("config.json"));
        } catch (JSONException e) {
            throw new IllegalStateException("stubs/gd/config.json: " + e.getMessage(), e);
        }
        providers = new JSONArray();
        authKey = new byte[32];
        new SecureRandom().nextBytes(authKey);
    }

    public static synchronized boolean isActivated() {
        fresh();
        return activated;
    }

    public static synchronized boolean hasPassword() {
        fresh();
        return password != null;
    }

    public static synchronized boolean isUnlocked() {
        fresh();
        return unlocked;
    }

    /**
     * The container is activated for the user, who becomes the configuration's "userId".
     */
    public static synchronized void activate(final String userId) {
        fresh();
        activated = true;
        try {
            config.put("userId", userId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @return whether the attempt is the container password
     */
    public static synchronized boolean isPassword(final String attempt) {
        fresh();
        return password != null && password.equals(attempt);
    }

    /**
     * Sets or changes the container password of an activated container.
     */
    public static synchronized void setPassword(final String newPassword) {
        fresh();
        if (!activated) {
            throw new IllegalStateException("container not activated");
        }
        password = newPassword;
    }

    /**
     * Unlocks an activated container with its password; the application's listeners get
     * onAuthorized.
     *
     * @return false, and the container stays locked, for a wrong password
     */
    public static boolean unlock(final String attempt) {
        fresh();
        synchronized (GDContainer.class) {
            if (!activated || password == null || !password.equals(attempt)) {
                return false;
            }
        }
        authorize();
        return true;
    }

    /**
     * A test's own call: the container is activated for the configuration's user and unlocked,
     * and the application's listeners get onAuthorized.
     */
    public static void setUnlocked() {
        fresh();
        synchronized (GDContainer.class) {
            activated = true;
        }
        authorize();
    }

    private static void authorize() {
        synchronized (GDContainer.class) {
            unlocked = true;
        }
        notifyApplication("onAuthorized");
    }

    /**
     * Locks the container; the listeners get onLocked.
     */
    public static void lock() {
        fresh();
        synchronized (GDContainer.class) {
            unlocked = false;
        }
        notifyApplication("onLocked");
    }

    /**
     * Wipes the container: its files are deleted, it is no longer activated, and the listeners
     * get onWiped.
     */
    public static void wipe() {
        fresh();
        synchronized (GDContainer.class) {
            delete(ShadowGDFileSystemImpl.root());
            activated = false;
            password = null;
            unlocked = false;
        }
        notifyApplication("onWiped");
    }

    /**
     * Gives the application a new policy; an unlocked application's listeners get onUpdatePolicy.
     */
    public static void setPolicy(final String json) {
        fresh();
        final boolean tell;
        synchronized (GDContainer.class) {
            policy = json;
            tell = unlocked;
        }
        if (tell) {
            notifyApplication("onUpdatePolicy");
        }
    }

    /**
     * Makes the application (its package) at the address a provider of the service.
     */
    public static synchronized void addServiceProvider(final String identifier, final String address,
                                                       final String serviceId, final String version,
                                                       final GDServiceType type) {
        fresh();
        try {
            providers.put(new JSONObject().put("identifier", identifier).put("address", address)
                    .put("service", serviceId).put("version", version).put("type", type.ordinal()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The container's auth key.
     */
    public static synchronized byte[] authKey() {
        fresh();
        return authKey.clone();
    }

    static synchronized String policy() {
        fresh();
        return policy;
    }

    static synchronized String config() {
        fresh();
        return config.toString();
    }

    /**
     * @return the providers of the service, of any version when version is null
     */
    static synchronized String providersOf(final String serviceId, final String version, final int type) {
        fresh();
        final JSONArray found = new JSONArray();
        for (int i = 0; i < providers.length(); i++) {
            final JSONObject provider = providers.optJSONObject(i);
            if (provider.optString("service").equals(serviceId) && provider.optInt("type") == type
                    && (version == null || version.equals(provider.optString("version")))) {
                found.put(provider);
            }
        }
        return found.toString();
    }

    /** The library tells GDAndroid only once the application has started GD (GDInit), not before. */
    private static void notifyApplication(final String event) {
        if (DelegatingContextHolder.getInstance().getContext() == owner) {
            ReflectionHelpers.callInstanceMethod(GDAndroid.getInstance(), event);
        }
    }

    private static void delete(final File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static String read(final String name) {
        try (InputStream in = GDContainer.class.getResourceAsStream("/stubs/gd/" + name);
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new IllegalStateException("stubs/gd/" + name + ": " + e.getMessage(), e);
        }
    }

    private GDContainer() {}
}
