/*
 * Password changes are carried out by the native library. Java supplies the target screen's handle
 * and the request, and gets back the rules as a list or the outcome as a UIDataResult. The single
 * instance holds no state and only serves as the receiver of the native instance calls.
 */
package com.solmetro.gd.ndkproxy.enterprise;

import com.garrobex.security.mtd.messages.RemoteUnlockRequest;
import com.solmetro.gd.ndkproxy.native2javabridges.utils.UIDataResult;

import java.util.List;

/**
 * Sets or changes the container password under the rules of the enterprise policy.
 */
public final class GDEPasswordChanger {

    private static GDEPasswordChanger instance;

    private GDEPasswordChanger() {
    }

    /**
     * Created lazily; the lock ensures two threads calling at once still share one instance.
     */
    public static synchronized GDEPasswordChanger getInstance() {
        if (instance == null) {
            instance = new GDEPasswordChanger();
        }
        return instance;
    }

    /**
     * The rules a new password must meet, one sentence each.
     */
    public native List<String> getPasswordRules();

    /**
     * request.passcode is the new password, request.nonce the old one (when it is a change) and
     * request.extra its confirmation. A failure carries the key of the rule that was broken.
     */
    public native UIDataResult changePassword(long handle, RemoteUnlockRequest request);

    /**
     * Time left before the password may be changed again.
     */
    public static native String getTimeRemaining();
}
