package com.hp.eprint.ppl.client.data.application;

/**
 * The Class AbstractApplicationInfo.
 */
public abstract class AbstractApplicationInfo {
    
    /**
     * Gets the application URL.
     *
     * @param platformType which type of platform are we coming from
     * @return the application url
     */
    public abstract String getApplicationUrl(int platformType);
}
