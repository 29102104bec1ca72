package stubs.gd;

import android.os.Handler;
import android.os.Looper;

import com.garrobex.security.jwt.ndkproxy.BBDJWTokenCallbackHandlerImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the natives of the EID token requests (the GD native library): MtdEngine makes the
 * token, and the answer comes later, on the main thread, as the native library's would.
 */
@Implements(BBDJWTokenCallbackHandlerImpl.class)
public class ShadowBBDJWTokenCallbackHandlerImpl {

    @RealObject
    private BBDJWTokenCallbackHandlerImpl realObject;

    @Implementation
    protected void ndkInit() {
    }

    @Implementation
    protected void ndkGetEIDToken(final String tenant, final String iss, final int requestId, final boolean issueX5C,
                                  final String token, final String payload) {
        final Object[] answer = MtdEngine.eidToken(tenant, iss, payload);
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(realObject, "callbackCentral",
                ClassParameter.from(String.class, answer[0]), ClassParameter.from(int.class, answer[1]),
                ClassParameter.from(int.class, answer[2]), ClassParameter.from(int.class, requestId)));
    }
}
