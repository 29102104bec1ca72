/*
 * Maps a platform code to the store link for the app: code 1 gives a web URL, code 2 a
 * market-scheme URI, and any other code yields null.
 */
package com.hp.eprint.ppl.client.data.application;

import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

/**
 * The Class ApplicationInfo.
 */
public class ApplicationInfo extends AbstractApplicationInfo {
    
    /**
     * @see com.hp.eprint.ppl.client.data.application.AbstractApplicationInfo#getApplicationUrl(int)
     */
    @Override
    public String getApplicationUrl(final int platformType) {
        String mUrl = null;
        switch (platformType) {
            
            case 1:
                mUrl = "https://play.google.com/store/apps/details?id=com.hp.hpeprintservicezz.good";
                break;
                
            case 2:
                mUrl = "market://details?id=com.hp.hpeprintservicezz.good";
                break;
                
            default:
                Log.e(Constants.LOG_TAG, 
                                "getApplicationUrl:getURL cannot find string to return");
                break;
        }
        // The result is logged at error level on every call, including null when no case matched.
        Log.e(Constants.LOG_TAG, 
                        "getApplicationUrl:getURL " + mUrl);
        return mUrl;
    }
    
}
