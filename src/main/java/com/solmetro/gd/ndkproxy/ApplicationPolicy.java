/*
 * Exposes the application policy held in native code through one shared instance:
 * getAppPolicyString returns bytes, getPolicyString decodes them as UTF-8, and getPolicy parses
 * that text into a new map. The static block runs GDInit before any member is used.
 */
package com.solmetro.gd.ndkproxy;

import com.solmetro.gd.utils.GDInit;
import com.solmetro.gd.utils.JsonConverter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApplicationPolicy {
    static {
        GDInit.ensureInitialized();
    }

    private static ApplicationPolicy instance = null;

    /**
     * @return a map with the application policy.
     */
    public final synchronized Map<String, Object> getPolicy() {
        String jsonString = getPolicyString();

        Map<String, Object> ret;
        try {
            // Malformed or missing JSON gives an empty map instead of an exception.
            JSONObject jsonObject = new JSONObject(jsonString);
            // Each call copies the converted map into a new HashMap.
            ret = new HashMap<>(JsonConverter.toMap(jsonObject));

        } catch (JSONException | NullPointerException e) {
            ret = new HashMap<>();
        }

        return ret;
    }

    /**
     * @return a json string with the application policy.
     */
    public synchronized final String getPolicyString() {
        String ret;
        try {
            // Any failure while fetching or decoding yields null rather than an exception.
            ret = new String( getAppPolicyString(), "UTF-8");
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    private ApplicationPolicy() {
    }

    public static synchronized ApplicationPolicy getInstance() {
        // Lazy creation; the synchronized method keeps concurrent first callers from making two
        // instances.
        if (instance == null) {
            instance = new ApplicationPolicy();
        }

        return instance;
    }

    private native byte[] getAppPolicyString();
}
