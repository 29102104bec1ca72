package com.garrobex.security.mtd.interdevice;

import android.os.Bundle;

import com.solmetro.gt.icc.IccManager;
import com.solmetro.gt.icc.IccValueHolder;

public final class InterDeviceSupport {
    public static final class StateConstants {
        public static final int INIT = 1;
        public static final int STORED = 2;
        public static final int SEARCHING = 3;
    }

    public static final class RequestFields {
        public IccValueHolder<String> pathValue = new IccValueHolder<String>(null);
        public IccValueHolder<String> nameValue = new IccValueHolder<String>(null);
        public IccValueHolder<Integer> intValue = new IccValueHolder<Integer>(Integer.MIN_VALUE);
        public IccValueHolder<Boolean> flagValue = new IccValueHolder<Boolean>(true);
        public IccValueHolder<Object> objectValue = new IccValueHolder<Object>(null);
        public IccValueHolder<String> tagValue = new IccValueHolder<String>(null);
        public IccValueHolder<String> idValue = new IccValueHolder<String>(null);
        public IccValueHolder<String> textValue = new IccValueHolder<String>(null);
        public IccManager.ForegroundPreference preference;
        public String name;
        public Bundle extras;
        public String[] args;
    }
}
