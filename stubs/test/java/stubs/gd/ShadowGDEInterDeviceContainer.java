package stubs.gd;

import android.app.Application;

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
 * and shows the validation code (on the approval screen, whose answer goes back to the
 * inter-device session) and a failed pairing on GDScreens' screens.
 */
@Implements(GDEInterDeviceContainer.class)
public class ShadowGDEInterDeviceContainer {

    /** The GD client library version of this stand-in. */
    public static final String VERSION = "11.2.0";

    private static final Map<String, String> linkKeys = new ConcurrentHashMap<>();
    private static final Map<String, Integer> settings = new ConcurrentHashMap<>();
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
            ShadowGDEIccDelegate.onMain(() -> CoreUI.showUI(new StringListBlock(
                    GDScreens.newScreen("Pairing Failed", null, true, false),
                    new String[] {"The watch was not paired (error " + code + ")."})));
        }
    }

    @Implementation
    protected void remove(String validationCode) {
        final Application application = RuntimeEnvironment.getApplication();
        ShadowGDEIccDelegate.onMain(() -> GDScreens.requestApproval(
                application.getApplicationInfo().loadLabel(application.getPackageManager()).toString(),
                "Check that your watch shows " + validationCode + ", then enter your password to approve.", false,
                answer -> IccServices.start().getInterDeviceSession().onValidationResult(validationCode, answer != 0
                        ? ValidationCallback.ValidationResult.Success : ValidationCallback.ValidationResult.Failure_UserCancelled)));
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
}
