/*
 * Holds safe-browsing settings as public mutable fields, with the nested DefaultAction enum
 * mapping the integer mAction to a named action. The constructor starts with the feature and every
 * detection flag off, mAction at 0, and each URL or app list empty.
 */
package com.garrobex.security.mtd.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SafeBrowsingConfig {
    public boolean mEnabled;

    public enum DefaultAction {
        ACTION_LOG(0), ACTION_BLOCK(1);
        private final int id;
        /**
         * The static block fills this map once from values(), so fromId is a single map lookup. An
         * id with no entry, such as 2, returns null rather than throwing.
         */
        private static final Map<Integer, DefaultAction> actionsById = new HashMap<Integer, DefaultAction>();
        static {
            for(DefaultAction action : DefaultAction.values()) {
                actionsById.put(action.getId(), action);
            }
        }

        private DefaultAction(int id){
            this.id = id;
        }

        private int getId() {
            return id;
        }

        static public DefaultAction fromId(int id) {
            return (DefaultAction)actionsById.get(id);
        }
    }

    /**
     * This is stored as a raw int. ThreatDefenseConfig.getSafeBrowsingDefaultAction converts it
     * through fromId, so the default 0 reads as ACTION_LOG.
     */
    public int                  mAction;
    public ArrayList<String>    mWhiteList;
    public ArrayList<String>    mBlackList;
    public ArrayList<String>    mEnabledApps;
    public ArrayList<String>    mBBInfraWhitelistUrls;

    public boolean              mOffdeviceActionOverride;
    public boolean              mOffdeviceDetection;
    public boolean              mOndeviceActionOverride;
    public boolean              mOndeviceDetection;
    public boolean              mRemoteDetectionHash;
    public boolean              mRemoteDetectionPlain;

    public SafeBrowsingConfig() {
        mEnabled                    = false;

        mAction                     = 0;
        mWhiteList                  = new ArrayList<>();
        mBlackList                  = new ArrayList<>();
        mEnabledApps                = new ArrayList<>();
        mBBInfraWhitelistUrls       = new ArrayList<>();
        mOffdeviceActionOverride    = false;
        mOffdeviceDetection         = false;
        mOndeviceActionOverride     = false;
        mOndeviceDetection          = false;
        mRemoteDetectionHash        = false;
        mRemoteDetectionPlain       = false;
    }
}
