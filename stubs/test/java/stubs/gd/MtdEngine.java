package stubs.gd;

import android.content.Context;
import android.os.Bundle;

import com.garrobex.security.mtd.AdvancedFingerprintView;
import com.garrobex.security.mtd.ScanTypes;
import com.garrobex.security.mtd.config.ThreatDefenseConfig;
import com.garrobex.security.mtd.matcher.LayoutController;
import com.garrobex.security.mtd.matcher.Resolver;
import com.solmetro.gd.ndkproxy.util.NotifConfig;
import com.solmetro.gd.ndkproxy.util.NotifHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the threat-defence engine of the GD native library. It keeps the threat-defence
 * policy (a test's own, given with setPolicy as the fields of NotifConfig in JSON; none at first:
 * threat defence off), the scan status of each scan type, the records of the scanned packages,
 * the sensors' data, the events reported, the attestation answers and the notification texts. The
 * device is compliant while no scanned package is on the policy's black lists of apps or
 * certificates. Like the native library it calls into the SDK: the agent's start, resume and
 * pause, a new scan mode, the integrity probes and the attestation challenge; and it answers EID
 * token requests with a token signed by the engine. Each application (each test) starts with a
 * new engine.
 */
public final class MtdEngine {

    private static Object owner;
    private static String policyJson;
    private static NotifConfig policy;
    private static Map<ScanTypes.ScanType, ScanTypes.ScanMode> scanModes;
    private static Map<String, JSONObject> records;
    private static List<String> uninstalled;
    private static Map<String, List<Object>> data;
    private static List<JSONObject> events;
    private static Map<String, String[]> texts;
    private static Map<String, Object> attestors;
    private static List<String> reports;
    private static List<Bundle> answers;
    private static Boolean pluginAttestation;
    private static NotifHandler handler;
    private static Resolver resolver;
    private static byte[] signingKey;

    private static synchronized void fresh() {
        if (owner == RuntimeEnvironment.getApplication()) {
            return;
        }
        owner = RuntimeEnvironment.getApplication();
        policyJson = "{}";
        policy = null;
        scanModes = new HashMap<>();
        records = new LinkedHashMap<>();
        uninstalled = new ArrayList<>();
        data = new HashMap<>();
        events = new ArrayList<>();
        texts = new HashMap<>();
        attestors = new HashMap<>();
        reports = new ArrayList<>();
        answers = new ArrayList<>();
        pluginAttestation = null;
        handler = null;
        resolver = null;
        signingKey = new byte[32];
        new Random().nextBytes(signingKey);
    }

    /**
     * The engine's new policy; the SDK reads it when it asks for the policy anew.
     */
    public static synchronized void setPolicy(final String json) {
        fresh();
        policyJson = json;
    }

    static synchronized ThreatDefenseConfig policy(final boolean refresh) {
        fresh();
        if (policy == null || refresh) {
            try {
                policy = new NotifConfig();
                fill(policy, new JSONObject(policyJson));
            } catch (JSONException | IllegalAccessException e) {
                throw new IllegalArgumentException(policyJson, e);
            }
        }
        return policy;
    }

    private static void fill(final Object target, final JSONObject json) throws JSONException, IllegalAccessException {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            final Field field = field(target.getClass(), key);
            final Object value = json.get(key);
            if (value instanceof JSONObject) {
                fill(field.get(target), (JSONObject) value);
            } else if (value instanceof JSONArray) {
                final ArrayList<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(((JSONArray) value).get(i));
                }
                field.set(target, list);
            } else {
                field.set(target, value);
            }
        }
    }

    private static Field field(final Class<?> type, final String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                final Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // in a superclass
            }
        }
        throw new IllegalArgumentException("no policy field " + name);
    }

    static synchronized ScanTypes.ScanMode scanMode(final ScanTypes.ScanType type) {
        fresh();
        final ScanTypes.ScanMode mode = scanModes.get(type);
        return mode == null ? ScanTypes.ScanMode.UNKNOWN : mode;
    }

    /**
     * The engine's scan status for the type; the agent learns it when the SDK starts.
     */
    public static synchronized void setScanStatus(final ScanTypes.ScanType type, final ScanTypes.ScanMode mode) {
        fresh();
        scanModes.put(type, mode);
    }

    static synchronized void scan(final String record) {
        fresh();
        try {
            final JSONObject json = new JSONObject(record);
            records.put(json.getString("p"), json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(record, e);
        }
    }

    static synchronized void scanAll(final String[] all) {
        fresh();
        records.clear();
        for (String record : all) {
            scan(record);
        }
    }

    static synchronized void uninstall(final String packageName) {
        fresh();
        records.remove(packageName);
        uninstalled.add(packageName);
    }

    /**
     * @return the scan records of the packages the engine knows, by package name
     */
    public static synchronized Map<String, JSONObject> records() {
        fresh();
        return new LinkedHashMap<>(records);
    }

    public static synchronized List<String> uninstalled() {
        fresh();
        return new ArrayList<>(uninstalled);
    }

    static synchronized boolean isCompliant() {
        final ThreatDefenseConfig config = policy(false);
        for (JSONObject record : records.values()) {
            if (config.getAppsBlackList().contains(record.optString("p"))) {
                return false;
            }
            final JSONArray certificates = record.optJSONArray("c");
            for (int i = 0; certificates != null && i < certificates.length(); i++) {
                if (config.getCertBlackList().contains(certificates.optString(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    static synchronized void inject(final String key, final Object value) {
        fresh();
        if (!data.containsKey(key)) {
            data.put(key, new ArrayList<>());
        }
        data.get(key).add(value);
    }

    /**
     * @return the values the sensors gave under the key, the oldest first
     */
    public static synchronized List<Object> data(final String key) {
        fresh();
        return data.containsKey(key) ? new ArrayList<>(data.get(key)) : new ArrayList<>();
    }

    static synchronized void report(final JSONObject event) {
        fresh();
        events.add(event);
    }

    public static synchronized List<JSONObject> events() {
        fresh();
        return new ArrayList<>(events);
    }

    /**
     * The title and message the engine keeps for the notification's key.
     */
    public static synchronized void setNotificationText(final String key, final String title, final String message) {
        fresh();
        texts.put(key, new String[] {title, message});
    }

    static synchronized String notificationText(final String key, final int part) {
        fresh();
        return texts.containsKey(key) ? texts.get(key)[part] : "";
    }

    // The SDK's calls into the agent.

    static synchronized void register(final NotifHandler agentHandler) {
        fresh();
        handler = agentHandler;
    }

    private static void callAgent(final String method, final ClassParameter<?>... parameters) {
        AdvancedFingerprintView.getInstance();
        final NotifHandler target;
        synchronized (MtdEngine.class) {
            fresh();
            target = handler;
        }
        ReflectionHelpers.callInstanceMethod(NotifHandler.class, target, method, parameters);
    }

    /** The SDK has started in the application. */
    public static void start(final Context context) {
        callAgent("checkConfig", ClassParameter.from(Context.class, context));
    }

    public static void resume(final Context context) {
        callAgent("resume", ClassParameter.from(Context.class, context));
    }

    public static void pause(final Context context) {
        callAgent("sleep", ClassParameter.from(Context.class, context));
    }

    /** The engine's scan status for the type changes, and the agent is told. */
    public static void changeScanStatus(final Context context, final ScanTypes.ScanType type, final ScanTypes.ScanMode mode) {
        setScanStatus(type, mode);
        callAgent("updateStatusByValues", ClassParameter.from(Context.class, context),
                ClassParameter.from(int.class, type.getCode()),
                ClassParameter.from(int.class, ReflectionHelpers.<Integer>getField(mode, "code")));
    }

    // The integrity probes.

    static synchronized void register(final Resolver probes) {
        fresh();
        resolver = probes;
    }

    /**
     * Asks the probes, as the engine does, whether an installed app's process name matches one of
     * the names or its APK path one of the paths (regular expressions).
     *
     * @return whether the probes found one; an answer that is neither yes nor no throws
     */
    public static boolean probeApps(final String[] names, final String[] paths) throws Exception {
        return probe(1, (r, token) -> r.resolveWithPatterns(bytes(names), bytes(paths), token));
    }

    /**
     * Asks the probes whether one of the overrides (group to setting to regular expression) is in
     * force on the device.
     */
    public static boolean probeOverrides(final Map<String, Map<String, String>> overrides) throws Exception {
        return probe(3, (r, token) -> r.resolveFromMap(overrides, token));
    }

    private interface Question {
        String ask(Resolver resolver, long token);
    }

    // The answer is the token less one of the four words the engine configured: in each mode, the
    // word of the first slot says "found", that of the fourth "not found".
    private static final int[][] WORDS = {{3, 1}, {2, 0}, {0, 2}, {1, 3}};

    private static boolean probe(final int mode, final Question question) throws Exception {
        LayoutController.getInstance();
        final Resolver target;
        synchronized (MtdEngine.class) {
            fresh();
            target = resolver;
        }
        final Random random = new Random();
        final int[] words = {random.nextInt(1 << 20), random.nextInt(1 << 20), random.nextInt(1 << 20), random.nextInt(1 << 20)};
        final long token = (1L << 40) + random.nextInt(1 << 20);
        target.configure(words[0], words[1], words[2], words[3]);
        final String answer = question.ask(target, token);
        if (answer.equals(Long.toString(token - words[WORDS[mode - 1][0]]))) {
            return true;
        } else if (answer.equals(Long.toString(token - words[WORDS[mode - 1][1]]))) {
            return false;
        }
        throw new IllegalStateException("probe answer " + answer);
    }

    private static byte[][] bytes(final String[] texts) {
        final byte[][] all = new byte[texts.length][];
        for (int i = 0; i < texts.length; i++) {
            all[i] = texts[i].getBytes();
        }
        return all;
    }

    // Attestation.

    static synchronized void setPluginAttestation(final boolean enabled) {
        fresh();
        pluginAttestation = enabled;
    }

    /**
     * @return whether the SDK told the engine that the attestation plug-in can be used; null
     *     before it told
     */
    public static synchronized Boolean pluginAttestation() {
        fresh();
        return pluginAttestation;
    }

    static synchronized void registerAttestor(final String key, final Object attestor) {
        fresh();
        attestors.put(key, attestor);
    }

    static synchronized void attestationReport(final String key, final String report) {
        fresh();
        reports.add(key + ":" + report);
    }

    static synchronized void attestationAnswer(final Bundle answer) {
        fresh();
        answers.add(answer);
    }

    /**
     * Gives the attestor registered under the key the engine's challenge.
     */
    public static void challenge(final String key, final String challenge) {
        final Object attestor;
        synchronized (MtdEngine.class) {
            fresh();
            attestor = attestors.get(key);
        }
        ReflectionHelpers.callInstanceMethod(attestor.getClass().getSuperclass(), attestor, "UtilA",
                ClassParameter.from(String.class, challenge), ClassParameter.from(int.class, 0));
    }

    public static synchronized List<Bundle> attestationAnswers() {
        fresh();
        return new ArrayList<>(answers);
    }

    // EID tokens.

    /**
     * @return the token (or null), the ordinal of its BBDJWTStatus and the error code
     */
    static synchronized Object[] eidToken(final String tenant, final String issuer, final String payload) {
        fresh();
        if (!GDContainer.isActivated()) {
            return new Object[] {null, 5, 0};
        } else if (!policy(false).isEnabled()) {
            return new Object[] {null, 2, 0};
        }
        try {
            final JSONObject claims = payload == null || payload.isEmpty() ? new JSONObject() : new JSONObject(payload);
            final long now = System.currentTimeMillis() / 1000;
            claims.put("iss", issuer).put("tid", tenant).put("sub", new JSONObject(GDContainer.config()).optString("userId"))
                    .put("iat", now).put("exp", now + 3600);
            final String signed = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes()) + "."
                    + base64Url(claims.toString().getBytes());
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return new Object[] {signed + "." + base64Url(mac.doFinal(signed.getBytes())), 0, 0};
        } catch (JSONException e) {
            return new Object[] {null, 1, 1};
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(final byte[] bytes) {
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private MtdEngine() {}
}
