package stubs.gd;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.garrobex.security.mtd.bridge2.IccServices;
import com.solmetro.gd.ndkproxy.enterprise.GDEInterDeviceContainer;
import com.solmetro.gd.ndkproxy.ui.CoreUI;
import com.solmetro.gd.ndkproxy.ui.data.StringListBlock;
import com.solmetro.gt.icc.IccIntentInfo;
import com.solmetro.gt.interdevice_icc.ValidationCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for GDEInterDeviceContainer's natives (the GD native library): the container's side of
 * the inter-device link. It keeps the paired devices' link keys and sequence numbers under the
 * container (in memory, for each application), answers the policy and the lock from GDContainer,
 * and shows the validation code and a failed pairing on GDScreens' screens.
 */
@Implements(GDEInterDeviceContainer.class)
public class ShadowGDEInterDeviceContainer {

    /** The GD client library version of this stand-in. */
    public static final String VERSION = "11.2.0";

    private static final Map<String, String> linkKeys = new ConcurrentHashMap<>();
    private static final Map<String, Integer> settings = new ConcurrentHashMap<>();
    /** The validation codes shown, by the handle of their approval screen. */
    private static final Map<Long, String> validations = new ConcurrentHashMap<>();
    private static Application owner;

    /** Each application (each test) starts with no paired device. */
    private static synchronized void fresh() {
        final Application application = RuntimeEnvironment.getApplication();
        if (application == owner) {
            return;
        }
        owner = application;
        linkKeys.clear();
        settings.clear();
        validations.clear();
    }

    @Implementation
    protected String getValue(String remoteDeviceId) {
        return GDContainer.policy();
    }

    @Implementation
    protected boolean isConnected() {
        return GDContainer.isActivated();
    }

    @Implementation
    protected String getName() {
        return VERSION;
    }

    @Implementation
    protected boolean isEnabled() {
        return !GDContainer.isUnlocked();
    }

    @Implementation
    protected void update(boolean success, String linkKey, int code, IccIntentInfo remote) {
        if (success) {
            fresh();
            linkKeys.put(remote.scheme, linkKey);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> CoreUI.showUI(new StringListBlock(
                    GDScreens.newScreen("Pairing Failed", null, true, false),
                    new String[] {"The watch was not paired (error " + code + ")."})));
        }
    }

    @Implementation
    protected void remove(String validationCode) {
        new Handler(Looper.getMainLooper()).post(() -> {
            fresh();
            validations.put(GDScreens.showValidationCode(validationCode), validationCode);
        });
    }

    @Implementation
    protected void putIntSetting(String name, int setting) {
        fresh();
        settings.put(name, setting);
    }

    @Implementation
    protected int getIntSetting(String name) {
        fresh();
        return settings.getOrDefault(name, 0);
    }

    @Implementation
    protected String retrieveLinkKey(String remoteDeviceId) {
        fresh();
        return linkKeys.get(remoteDeviceId);
    }

    /**
     * The user's answer on an approval screen: for a validation code, passed on to the
     * inter-device session.
     *
     * @return whether the screen showed a validation code
     */
    static boolean answer(long handle, boolean approved) {
        fresh();
        final String code = validations.remove(handle);
        if (code == null) {
            return false;
        }
        IccServices.start().getInterDeviceSession().onValidationResult(code, approved
                ? ValidationCallback.ValidationResult.Success : ValidationCallback.ValidationResult.Failure_UserCancelled);
        return true;
    }
}
