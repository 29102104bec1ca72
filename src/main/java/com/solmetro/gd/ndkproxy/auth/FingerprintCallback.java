/*
 * Receives the events of a fingerprint operation (start, acquisition and help messages, success or
 * enrollment with a key, failure, cancel, reset and end) and answers retry-limit and retry-policy
 * queries.
 */
package com.solmetro.gd.ndkproxy.auth;

import java.security.GeneralSecurityException;

public interface FingerprintCallback {

    void onAcquired(int fingerprintEnrollAcquiredId, CharSequence localizedString);

    void onCancel();

    void onEnd();

    void onEnrolled(byte[] key);

    void onFailure(GeneralSecurityException e, boolean fingerprintReset);

    void onHelp(int fingerprintEnrollHelpId, CharSequence localizedString);

    void onReset();

    int getRetryLimit();

    boolean shouldRetry();

    void onStart();

    void onSuccess(byte[] key);
}
