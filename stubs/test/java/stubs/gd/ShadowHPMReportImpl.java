package stubs.gd;

import com.solmetro.gd.ndkproxy.hpm.HPMReportImpl;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native of the event reports (the GD native library): MtdEngine keeps each event.
 */
@Implements(HPMReportImpl.class)
public class ShadowHPMReportImpl {

    @Implementation
    protected void odwpg(final String userId, final int eventId, final String appId, final long timestamp,
                         final boolean isDefault, final int severity, final String message, final boolean isMdm,
                         final String oldValue, final String newValue) throws JSONException {
        MtdEngine.report(new JSONObject().put("user", userId).put("event", eventId).put("app", appId)
                .put("time", timestamp).put("default", isDefault).put("severity", severity).put("message", message)
                .put("mdm", isMdm).put("old", oldValue == null ? JSONObject.NULL : oldValue).put("new", newValue));
    }
}
