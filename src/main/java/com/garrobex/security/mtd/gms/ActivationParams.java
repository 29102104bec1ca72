/*
 * Turns a key-to-value map of activation data into an object with one public field per known key.
 * The caller passes the map to parse, which hands it to the private constructor. The constructor
 * walks each entry once, matches the key against the constants below, and stores the value through
 * SafeCast, so a value of the wrong type becomes null and no exception is raised. Keys that match
 * no constant are ignored. A field whose key is absent keeps its initial value.
 */
package com.garrobex.security.mtd.gms;

import java.util.Map;
import java.util.Map.Entry;

public final class ActivationParams {
    // PROPERTY KEYS:
    private static final String SERVER_PUBLIC = "serverPublic";
    private static final String SERVER_PUBLIC_HASH = "serverPublicHash";
    private static final String CLIENT_CERT = "clientCert";
    private static final String AUTHORIZE = "authorize";
    private static final String CONNECT = "connect";
    private static final String ENT_USER_NUM = "enterpriseUserNumber";
    private static final String MIG_FROM = "migratedFrom";
    private static final String REQUEST_ID = "requestId";
    private static final String INTER_GDAPP_ID = "interd_gdappid";
    private static final String INTER_GDAPP_VERSION = "interd_gdappversion";
    private static final String INTER_SENDING_NODE = "interd_sending_node";
    private static final String SEQUENCE_NUMBER_HASH_KEY = "sequenceNumberHashKey";
    private static final String SEQUENCE_NUMBER_KEY = "sequenceNumberKey";
    private static final String CLIENT_LIBRARY_HASH_KEY = "clientLibraryHashKey";
    private static final String CLIENT_LIBRARY_KEY = "clientLibraryKey";
    // VARIABLES
    public byte[] serverPublic = null;
    public String serverPublicHash = null;
    public byte[] clientCert = null;
    public Boolean authorize = null;
    public Boolean connect = null;
    public Integer enterpriseUserNumber = null;
    public Integer migratedFrom = null;
    public String requestId = null;
    public String interdGdAppId = null;
    public String interdGdAppVersion = null;
    public String interdSendingNode = null;
    public String sequenceNumberHashKey = null;
    /**
     * Stays -1 when the key is absent or its value is not an integer.
     */
    public int sequenceNumberKey = -1;
    public String clientLibraryKey = null;
    public String clientLibraryHashKey = null;

    /**
     * A null map throws NullPointerException at entrySet. The fields are public and stay mutable
     * after parsing. Entry order does not matter, because each key sets a different field.
     */
    private ActivationParams(Map<String, Object> map) {
        for (Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (SERVER_PUBLIC.equals(key)) {
                // Only a real byte[] is kept; for example, a String holding encoded bytes gives
                // null.
                this.serverPublic = SafeCast.asByteArray(value);
            } else if (SERVER_PUBLIC_HASH.equals(key)) {
                this.serverPublicHash = SafeCast.asString(value);
            } else if (CLIENT_CERT.equals(key)) {
                this.clientCert = SafeCast.asByteArray(value);
            } else if (AUTHORIZE.equals(key)) {
                // Only a Boolean value counts. The string "true" gives null, not Boolean.TRUE.
                this.authorize = SafeCast.asBoolean(value);
            } else if (CONNECT.equals(key)) {
                this.connect = SafeCast.asBoolean(value);
            } else if (ENT_USER_NUM.equals(key)) {
                // SafeCast does not convert, so a Long such as 5L gives null here even though it
                // fits in an int.
                this.enterpriseUserNumber = SafeCast.asInteger(value);
            } else if (MIG_FROM.equals(key)) {
                this.migratedFrom = SafeCast.asInteger(value);
            } else if (REQUEST_ID.equals(key)) {
                this.requestId = SafeCast.asString(value);
            } else if (INTER_GDAPP_ID.equals(key)) {
                this.interdGdAppId = SafeCast.asString(value);
            } else if (INTER_GDAPP_VERSION.equals(key)) {
                this.interdGdAppVersion = SafeCast.asString(value);
            } else if (INTER_SENDING_NODE.equals(key)) {
                this.interdSendingNode = SafeCast.asString(value);
            } else if (SEQUENCE_NUMBER_KEY.equals(key)) {
                Integer sequenceNumber = SafeCast.asInteger(value);
                // Without this guard, unboxing a null from a wrong-typed value would throw
                // NullPointerException. With it, the -1 default survives.
                if (sequenceNumber != null) {
                    this.sequenceNumberKey = sequenceNumber;
                }
            } else if (SEQUENCE_NUMBER_HASH_KEY.equals(key)) {
                this.sequenceNumberHashKey = SafeCast.asString(value);
            } else if (CLIENT_LIBRARY_KEY.equals(key)) {
                this.clientLibraryKey = SafeCast.asString(value);
            } else if (CLIENT_LIBRARY_HASH_KEY.equals(key)) {
                this.clientLibraryHashKey = SafeCast.asString(value);
            }
        }
    }

    public static ActivationParams parse(Map<String, Object> map) {

        return new ActivationParams(map);
    }
}
