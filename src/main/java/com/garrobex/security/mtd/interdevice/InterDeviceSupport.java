/*
 * Constants and a field holder used by inter-device requests.
 */
package com.garrobex.security.mtd.interdevice;

import android.os.Bundle;

import com.solmetro.gt.icc.IccManager;
import com.solmetro.gt.icc.IccValueHolder;

public final class InterDeviceSupport {
    /**
     * Message states; the code here only requires the values to be distinct.
     */
    public static final class StateConstants {
        public static final int REQUEST = 1;
        public static final int RESULT = 2;
        public static final int ERROR = 3;
    }

    /**
     * Each value is wrapped in an IccValueHolder with a starting value: errorCode is
     * Integer.MIN_VALUE, customError is true, and the rest are null. The priority, address,
     * paramBundle and headerValues fields are plain fields that stay null until assigned.
     */
    public static final class RequestFields {
        public IccValueHolder<String> service = new IccValueHolder<String>(null);
        public IccValueHolder<String> requestId = new IccValueHolder<String>(null);
        public IccValueHolder<Integer> errorCode = new IccValueHolder<Integer>(Integer.MIN_VALUE);
        public IccValueHolder<Boolean> customError = new IccValueHolder<Boolean>(true);
        public IccValueHolder<Object> payload = new IccValueHolder<Object>(null);
        public IccValueHolder<String> version = new IccValueHolder<String>(null);
        public IccValueHolder<String> errorMessage = new IccValueHolder<String>(null);
        public IccValueHolder<String> method = new IccValueHolder<String>(null);
        public IccManager.ForegroundPreference priority;
        public String address;
        public Bundle paramBundle;
        public String[] headerValues;
    }
}
