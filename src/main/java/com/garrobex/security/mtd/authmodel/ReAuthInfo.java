package com.garrobex.security.mtd.authmodel;

import com.garrobex.security.mtd.gms.SafeCast;

import java.util.Map;

/**
 * Reauthentication settings read from a key/value map. Every field starts null and stays null for
 * any key the map lacks, so callers must check a field before unboxing it.
 */
public final class ReAuthInfo {

   /*!
     @property serverPublic
     @discussion
     The server public key bytes.
    */
    public byte[] serverPublic;
 /*!
     @property enterpriseUserNumber
     @discussion 
     The enterprise user number.
    */
    public Integer enterpriseUserNumber;
 /*!
     @property migratedFrom
     @discussion
     The value of the migratedFrom key.
    */
    public Integer migratedFrom;

 /*!
     @property reAuthToken
     @discussion
     The reauthentication token.
    */
    public String reAuthToken;

/*!
     @property reAuthTitle
     @discussion
     The title for the reauthentication prompt.
    */
    public String reAuthTitle;

/*!
     @property reAuthMessage
     @discussion
     The message for the reauthentication prompt.
    */
    public String reAuthMessage;

/*!
     @property reAuthEndTime
     @discussion
     The end time of the reauthentication window.
    */
    public Long reAuthEndTime;

/*!
     @property reAuthStartTime
     @discussion
     The start time of the reauthentication window.
    */
    public Long reAuthStartTime;

/*!
     @property reAuthGracePeriod
     @discussion
     The reauthentication grace period.
    */
    public Integer reAuthGracePeriod;

/*!
     @property reAuthEnforced
     @discussion
     Whether reauthentication is enforced.
    */
    public Boolean reAuthEnforced;

/*!
     @property reAuthRequirePassword
     @discussion
     Whether reauthentication requires a password.
    */
    public Boolean reAuthRequirePassword;

    /**
     * @param data map of reauthentication keys to values; unknown keys are ignored.
     */

    public ReAuthInfo(Map<String,Object> data) {
        // A null map throws NullPointerException, and an empty map leaves every field null. Keys
        // are matched exactly and case-sensitively, and unknown keys are skipped.
        for(Map.Entry<String,Object> entry : data.entrySet()) {
            String key    = entry.getKey();
            Object value = entry.getValue();
            if ("serverPublic".equals(key)) {
                this.serverPublic = SafeCast.asByteArray(value);
            } else
            if ("enterpriseUserNumber".equals(key)) {
                this.enterpriseUserNumber = SafeCast.asInteger(value);
            } else
            if ("migratedFrom".equals(key)) {
                this.migratedFrom = SafeCast.asInteger(value);
            } else
            if ("reAuthToken".equals(key)) {
                this.reAuthToken = SafeCast.asString(value);
            } else
            if ("reAuthTitle".equals(key)) {
                this.reAuthTitle = SafeCast.asString(value);
            } else
            if ("reAuthMessage".equals(key)) {
                this.reAuthMessage = SafeCast.asString(value);
            } else
            if ("reAuthEndTime".equals(key)) {
                // Both window times are read as Long rather than Integer, so values beyond the int
                // range still fit.
                this.reAuthEndTime = SafeCast.asLong(value);
            } else
            if ("reAuthStartTime".equals(key)) {
                this.reAuthStartTime = SafeCast.asLong(value);
            } else
            if ("reAuthGracePeriod".equals(key)) {
                this.reAuthGracePeriod = SafeCast.asInteger(value);
            } else
            if ("reAuthEnforced".equals(key)) {
                this.reAuthEnforced = SafeCast.asBoolean(value);
            } else
            if ("reAuthRequirePassword".equals(key)) {
                this.reAuthRequirePassword = SafeCast.asBoolean(value);
            }
        }
    }
}
