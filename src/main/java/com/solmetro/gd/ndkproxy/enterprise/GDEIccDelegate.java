/*
 * Implements the ICC engine's five callback interfaces with native methods only, so every decision
 * and every screen lives in the native library. The engine calls handle for a peer's auth key and
 * user numbers, and the verify and check methods for the other applications' requests. It calls
 * onActivationResult with the outcome of this application's own activation.
 */
package com.solmetro.gd.ndkproxy.enterprise;

import com.solmetro.gt.icc.ActivationClientListener;
import com.solmetro.gt.icc.IccConnectionChecker;
import com.solmetro.gt.icc.IccIntValue;
import com.solmetro.gt.icc.IccPeerVerifier;
import com.solmetro.gt.icc.IccPolicyChecker;
import com.solmetro.gt.icc.IccRequestHandler;
import com.solmetro.gt.util.GrowableByteBuffer;

/**
 * The container's side of delegation between applications, which the ICC engine asks: the auth
 * key for a peer it authorizes, another application's activation, certificate and
 * re-authentication requests, and the answer to this application's own activation request. The
 * native library answers; it shows the user the screens that a request needs and sends the
 * replies through the engine.
 */
public final class GDEIccDelegate implements IccRequestHandler, IccPeerVerifier, IccPolicyChecker,
        IccConnectionChecker, ActivationClientListener {

    /**
     * Writes the container's auth key and its enterprise user number for the application.
     *
     * @return false while the container is locked
     */
    @Override
    public native boolean handle(String application, GrowableByteBuffer authKey, IccIntValue userNumber,
                                 IccIntValue otherUserNumber);

    /**
     * Returns the native library's verdict on the peer; Java passes the identifying fields and the
     * nonce through as given.
     */
    @Override
    public native boolean verifyPeer(String application, String appId, String appName, String appVersion,
                                     String address, String nonce);

    @Override
    public native boolean check(String application, String appId, String appName, String appVersion,
                                String address, String csr, String upn, String token);

    /**
     * The window from startTime to endTime, the grace period, and the enforced and requirePassword
     * flags reach native code as given; no check runs in Java first.
     */
    @Override
    public native boolean verifyConnection(String token, String title, String message, long startTime,
                                           long endTime, int gracePeriod, boolean enforced, boolean requirePassword);

    @Override
    public native void onActivationResult(int code, String provisionId, String pin, String address,
                                          String application, boolean received);
}
