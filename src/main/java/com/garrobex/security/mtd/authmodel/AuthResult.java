package com.garrobex.security.mtd.authmodel;

import com.garrobex.security.mtd.gms.SafeCast;

import java.util.Map;

/**
* AuthResult holds the fields of an authentication result read from a key/value map.
*/
public final class AuthResult {

    /**
     * The completion code.
     */
    public Integer code = null;

    /**
     * The message string associated with the completion code.
     */
    public String message = null;

    /**
     * Indicates if an authentication error has occurred.
     */
    public Boolean authError = null;

    /**
     * The client public key.
     */
    public byte[] clientPublic = null;

    /**
     * The enterprise user match indicator.
     */
    public Boolean enterpriseUserMatch = null;

    /**
     * The strict enterprise user match indicator.
     */
    public Boolean strictEnterpriseUserMatch = null;

    /**
     * The authentication enterprise user match indicator.
     */
    public Boolean authEnterpriseUserMatch = null;

    /**
     * The secure package.
     */
    public byte[] securePackage = null;

    /**
     * @param data map of result keys to values; unknown keys are ignored.
     */

    public AuthResult(Map<String,Object> data) {
        // A null map throws NullPointerException. An empty map, or one with no known key, leaves
        // every field null. Matching is exact and case-sensitive, and a key that appears later
        // overwrites the same field.
        for(Map.Entry<String,Object> entry : data.entrySet()) {
            String key    = entry.getKey();
            Object value = entry.getValue();
            // Calling equals on the literal means a null key matches nothing instead of throwing.
            if ("code".equals(key)) {
                this.code = SafeCast.asInteger(value);
            } else
            if ("message".equals(key)) {
                this.message = SafeCast.asString(value);
            } else
            if ("authError".equals(key)) {
                this.authError = SafeCast.asBoolean(value);
            } else
            if ("clientPublic".equals(key)) {
                this.clientPublic = SafeCast.asByteArray(value);
            } else
            if ("enterpriseUserMatch".equals(key)) {
                this.enterpriseUserMatch = SafeCast.asBoolean(value);
            } else
            if ("strictEnterpriseUserMatch".equals(key)) {
                this.strictEnterpriseUserMatch = SafeCast.asBoolean(value);
            } else
            if ("authEnterpriseUserMatch".equals(key)) {
                this.authEnterpriseUserMatch = SafeCast.asBoolean(value);
            } else
            if ("securePackage".equals(key)) {
                this.securePackage = SafeCast.asByteArray(value);
            }
        }
    }
}
