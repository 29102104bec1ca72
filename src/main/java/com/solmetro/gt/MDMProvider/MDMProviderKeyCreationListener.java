package com.solmetro.gt.MDMProvider;

import java.util.HashMap;

/**
 * Receives the result of MDMProviderControl.requestCreationKeyPairAndCert.
 */
public interface MDMProviderKeyCreationListener {

    /**
     * @param result 0: the private key, 1: its certificate, 2: the device id signed with the key;
     *               null when they could not be made
     */
    void onKeyPairAndCertCreated(HashMap<Integer, byte[]> result);
}
