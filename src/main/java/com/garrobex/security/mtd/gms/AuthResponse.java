/*
 * Turns a key-to-value map of authentication response data into an object with public fields. The
 * caller passes the map to parse, which hands it to the private constructor. The constructor loops
 * over the entries once and assigns each recognised key through SafeCast, so a value of the wrong
 * type becomes null and unknown keys are dropped. Primitive fields keep their defaults when a
 * value is missing or has the wrong type. Object fields are overwritten with null whenever their
 * key is present.
 */
package com.garrobex.security.mtd.gms;

import java.util.Map;
import java.util.Map.Entry;

public final class AuthResponse {
    // PROPERTY KEYS
    private static final String CODE = "code";
    private static final String AUTH_ERROR = "authError";
    private static final String REQUEST_ID = "requestId";
    private static final String MESSAGE = "message";
    private static final String CLIENT_PUBLIC = "clientPublic";
    private static final String CLIENT_PUBLIC_HASH = "clientPublicHash";
    private static final String SECURE_PACKAGE = "securePackage";
    private static final String SERVER_CERT = "serverCert";
    private static final String PORT = "port";
    private static final String ENT_USER_MATCH = "enterpriseUserMatch";
    private static final String STRICT_ENT_MATCH = "strictEnterpriseUserMatch";
    private static final String AUTH_ENT_MATCH = "authEnterpriseUserMatch";
    private static final String INTER_SUBCONTAINER_POLICY = "interd_subcontainer_policy";
    private static final String INTER_SENDING_NODE = "interd_sending_node";
    private static final String SEQUENCE_NUMBER_HASH_KEY = "sequenceNumberHashKey";
    private static final String SEQUENCE_NUMBER_KEY = "sequenceNumberKey";
    private static final String FEATURE_SET = "featureSet";
    // VARIABLES
    public byte[] clientPublic = null;
    public String clientPublicHash = null;
    public byte[] serverCert = null;
    public byte[] securePackage = null;
    public Integer port = null;
    public Boolean enterpriseUserMatch = null;
    public Boolean strictEnterpriseUserMatch = null;
    public Boolean authEnterpriseUserMatch = null;
    public Integer code = null;
    public String message = null;
    /**
     * Stays false when the key is absent or its value is not a boolean.
     */
    public boolean authError = false;
    public String requestId = null;
    /**
     * parse never assigns interdEnabled or authEnabled, so a parsed response always holds false in
     * both.
     */
    public boolean interdEnabled = false;
    public boolean authEnabled = false;
    public String interdSubcontainerPolicy = null;
    public String interdSendingNode = null;
    public String sequenceNumberHashKey = null;
    /**
     * Stays -1 when the key is absent or its value is not an integer.
     */
    public int sequenceNumberKey = -1;
    /**
     * An absent key leaves this as the empty string. If the key is present with a non-String
     * value, SafeCast returns null and that null replaces the empty string.
     */
    public String featureSet = "";

    /**
     * A null map throws NullPointerException. Because a Map cannot repeat a key, each field is set
     * at most once.
     */
    private AuthResponse(Map<String, Object> map) {
        for (Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (CODE.equals(key)) {
                this.code = SafeCast.asInteger(value);
            } else if (AUTH_ERROR.equals(key)) {
                // The value is unboxed only when it is non-null. A missing or non-Boolean value
                // therefore leaves authError false instead of throwing.
                Boolean error = SafeCast.asBoolean(value);
                if (error != null) {
                    this.authError = error;
                }
            } else if (REQUEST_ID.equals(key)) {
                this.requestId = SafeCast.asString(value);
            } else if (MESSAGE.equals(key)) {
                this.message = SafeCast.asString(value);
            } else if (CLIENT_PUBLIC.equals(key)) {
                this.clientPublic = SafeCast.asByteArray(value);
            } else if (CLIENT_PUBLIC_HASH.equals(key)) {
                this.clientPublicHash = SafeCast.asString(value);
            } else if (SECURE_PACKAGE.equals(key)) {
                this.securePackage = SafeCast.asByteArray(value);
            } else if (SERVER_CERT.equals(key)) {
                this.serverCert = SafeCast.asByteArray(value);
            } else if (PORT.equals(key)) {
                this.port = SafeCast.asInteger(value);
            } else if (ENT_USER_MATCH.equals(key)) {
                this.enterpriseUserMatch = SafeCast.asBoolean(value);
            } else if (STRICT_ENT_MATCH.equals(key)) {
                this.strictEnterpriseUserMatch = SafeCast.asBoolean(value);
            } else if (AUTH_ENT_MATCH.equals(key)) {
                this.authEnterpriseUserMatch = SafeCast.asBoolean(value);
            } else if (INTER_SUBCONTAINER_POLICY.equals(key)) {
                this.interdSubcontainerPolicy = SafeCast.asString(value);
            } else if (INTER_SENDING_NODE.equals(key)) {
                this.interdSendingNode = SafeCast.asString(value);
            } else if (SEQUENCE_NUMBER_KEY.equals(key)) {
                    // The -1 default is kept when the value is not an Integer; a Long such as 7L
                    // also counts as not an Integer.
                    Integer sequenceNumber = SafeCast.asInteger(value);
                    if (sequenceNumber != null) {
                        this.sequenceNumberKey = sequenceNumber;
                    }
            } else if (SEQUENCE_NUMBER_HASH_KEY.equals(key)) {
                    this.sequenceNumberHashKey = SafeCast.asString(value);
            }  else if (FEATURE_SET.equals(key)) {
                this.featureSet = SafeCast.asString(value);
            }
        }
    }

    public static AuthResponse parse(Map<String, Object> map) {

        return new AuthResponse(map);
    }
}
