package stubs.gd;

import android.app.Application;

import com.garrobex.security.mtd.messages.LoginMsg;
import com.garrobex.security.mtd.messages.RemoteUnlockRequest;
import com.garrobex.security.mtd.state.StateCode;
import com.garrobex.security.mtd.state.StateDispatcher;
import com.garrobex.security.mtd.state.StatusBuilder;
import com.garrobex.security.mtd.ui.BaseUI;
import com.solmetro.gd.GDResult;
import com.solmetro.gd.ndkproxy.native2javabridges.utils.UIDataResult;
import com.solmetro.gd.ndkproxy.ui.CoreUI;
import com.solmetro.gd.ndkproxy.ui.UiRegistry;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ndkproxy.ui.data.DeviceWipe;
import com.solmetro.gd.ndkproxy.ui.data.DisclaimerUI;
import com.solmetro.gd.ndkproxy.ui.data.ProvisionActivation;
import com.solmetro.gd.ndkproxy.ui.data.RemoteLockBlock;
import com.solmetro.gd.ndkproxy.ui.data.SetPassword;
import com.solmetro.gd.ndkproxy.ui.data.TrustedUI;
import com.solmetro.gd.ndkproxy.ui.data.UnlockUI;
import com.solmetro.gd.ndkproxy.ui.data.Welcome;
import com.solmetro.gd.ui_control.xkz;
import com.solmetro.gd.utils.GDLocalizer;


import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the part of the GD native library that drives the SDK's own screens: it builds
 * their data objects with handles of its own, keeps each screen's title, message and help keys and
 * buttons, shows and closes the screens through CoreUI, and answers what the user enters on them.
 * The activation user, access key, password rules and disclaimer are read from
 * stubs/test/resources/stubs/gd/activation.json; the container's state is GDContainer's.
 * Flow: welcome, activation, disclaimer, set password, then the app; later starts unlock.
 */
public final class GDScreens {

    private static final class Screen {
        final String title;
        final String message;
        final boolean button;
        final boolean cancelable;
        String errorKey;

        Screen(String title, String message, boolean button, boolean cancelable) {
            this.title = title;
            this.message = message;
            this.button = button;
            this.cancelable = cancelable;
        }
    }

    private static final Map<Long, Screen> screens = new HashMap<>();
    private static long nextHandle = 1;
    private static JSONObject activation;
    /** The server's message while it holds the container remotely locked. */
    private static String remoteLockMessage;
    private static String wipeDetails;

    private static Application owner;

    /**
     * Each application (each test) starts with no screen shown and no remote lock; the SDK's UI
     * layer forgets the screens and the activity of another application.
     */
    private static synchronized void fresh() {
        Application application = RuntimeEnvironment.getApplication();
        if (application == owner) {
            return;
        }
        owner = application;
        screens.clear();
        nextHandle = 1;
        activation = null;
        remoteLockMessage = null;
        wipeDetails = null;
        ReflectionHelpers.setStaticField(UiRegistry.class, "instance", null);
        ReflectionHelpers.setStaticField(xkz.class, "host", null);
    }

    /**
     * A new screen of the native side: the handle its data object is built with.
     */
    public static synchronized long newScreen(String title, String message, boolean button, boolean cancelable) {
        fresh();
        long handle = nextHandle++;
        screens.put(handle, new Screen(title, message, button, cancelable));
        return handle;
    }

    /**
     * GDAndroid.activityInit on a container that is not unlocked: the screen the user needs next,
     * unless a screen of the flow is shown already.
     */
    static void start() {
        fresh();
        BaseUI top = UiRegistry.getInstance().getTop();
        if (top != null && !(top instanceof TrustedUI)) {
            return;
        }
        closeAll();
        if (remoteLockMessage() != null) {
            CoreUI.showUI(new RemoteLockBlock(12, null, "server", newScreen(null, null, true, false)));
        } else if (!GDContainer.isActivated()) {
            CoreUI.showUI(new Welcome(newScreen("Welcome",
                    "Your organization secures this application. Activate it with the user ID and access key it sent you.",
                    true, false)));
        } else if (!GDContainer.hasPassword()) {
            showSetPassword();
        } else {
            CoreUI.showUI(new UnlockUI(newScreen("Unlock", "Enter your password.", true, false)));
        }
    }

    /**
     * A test's own call: the server locks the container remotely, with this message.
     */
    public static void remoteLock(String message) {
        fresh();
        synchronized (GDScreens.class) {
            remoteLockMessage = message;
        }
        GDContainer.lock();
        closeAll();
        start();
    }

    /**
     * A test's own call: the server lifts the remote lock; the user may unlock again.
     */
    public static synchronized void liftRemoteLock() {
        fresh();
        remoteLockMessage = null;
    }

    /**
     * A test's own call: the server wipes the container, with these details.
     */
    public static void wipe(String details) {
        fresh();
        synchronized (GDScreens.class) {
            wipeDetails = details;
            remoteLockMessage = null;
        }
        GDContainer.wipe();
        closeAll();
        CoreUI.showUI(new DeviceWipe(newScreen(null, null, true, false), 0));
    }

    private static synchronized JSONObject activation() {
        if (activation == null) {
            try {
                activation = new JSONObject(GDContainer.read("activation.json"));
            } catch (JSONException e) {
                throw new IllegalStateException("stubs/gd/activation.json: " + e.getMessage(), e);
            }
        }
        return activation;
    }

    static synchronized String remoteLockMessage() {
        return remoteLockMessage;
    }

    static synchronized String wipeDetails() {
        return wipeDetails;
    }

    static String title(long handle) {
        Screen screen = screen(handle);
        return screen != null ? screen.title : null;
    }

    static String message(long handle) {
        Screen screen = screen(handle);
        return screen != null ? screen.message : null;
    }

    static boolean isButtonEnabled(long handle) {
        Screen screen = screen(handle);
        return screen != null && screen.button;
    }

    static boolean isCancelable(long handle) {
        Screen screen = screen(handle);
        return screen != null && screen.cancelable;
    }

    static String errorKey(long handle) {
        Screen screen = screen(handle);
        return screen != null ? screen.errorKey : null;
    }

    /**
     * OK on the welcome leads to the activation, on the disclaimer to the password, on the wipe
     * notice back to the start; any other screen closes.
     */
    static void onOk(long handle) {
        UiScreen type = typeOf(handle);
        close(handle);
        if (type == UiScreen.UI_WELCOME) {
            CoreUI.showUI(new ProvisionActivation(newScreen("Activation",
                    "Enter your user ID and the access key from your organization's e-mail.", true, true)));
        } else if (type == UiScreen.UI_DISCLAIMER) {
            showSetPassword();
        } else if (type == UiScreen.UI_DEVICE_WIPE) {
            synchronized (GDScreens.class) {
                wipeDetails = null;
            }
            start();
        }
    }

    static void onCancel(long handle) {
        close(handle);
    }

    /**
     * The activation is given up: back to the welcome.
     */
    static void cancelActivation(long handle) {
        close(handle);
        start();
    }

    static GDResult startProvision(long handle, String user, String accessKey) {
        String expectedUser;
        String expectedKey;
        String disclaimer;
        synchronized (GDScreens.class) {
            expectedUser = activation().optString("user");
            expectedKey = activation().optString("accessKey").replace("-", "");
            disclaimer = activation().optString("disclaimer", null);
        }
        if (user == null || accessKey == null || !user.equalsIgnoreCase(expectedUser)
                || !accessKey.replace("-", "").equalsIgnoreCase(expectedKey)) {
            synchronized (GDScreens.class) {
                screens.get(handle).errorKey = "The user ID or the access key is not valid.";
            }
            return new GDResult(GDResult.GDErrorTypeServer_Http, 401, "not valid");
        }
        GDContainer.activate(user);
        close(handle);
        if (disclaimer != null) {
            CoreUI.showUI(new DisclaimerUI(newScreen("Disclaimer", null, true, false)));
        } else {
            showSetPassword();
        }
        return new GDResult(GDResult.GDSuccess);
    }

    static synchronized String disclaimer() {
        return activation().optString("disclaimer", null);
    }

    static synchronized List<String> passwordRules() {
        List<String> rules = new ArrayList<>();
        rules.add("At least " + activation().optInt("passwordMinLength") + " characters.");
        rules.add("At least one letter and one digit.");
        return rules;
    }

    /**
     * Checks the new password against the rules (and the old one, for a change); a password set
     * unlocks the container.
     */
    static UIDataResult changePassword(long handle, RemoteUnlockRequest request) {
        String password = new String(request.passcode);
        String error = null;
        if (typeOf(handle) != UiScreen.UI_SET_PASSWORD && !GDContainer.isPassword(new String(request.nonce))) {
            error = "The current password is not correct.";
        } else if (!password.equals(new String(request.extra))) {
            error = "The passwords do not match.";
        } else if (password.length() < activation().optInt("passwordMinLength")) {
            error = "The password is too short.";
        } else if (!password.matches(".*\\p{L}.*") || !password.matches(".*\\d.*")) {
            error = "The password needs a letter and a digit.";
        }
        if (error != null) {
            return new UIDataResult(false, 1, error);
        }
        GDContainer.setPassword(password);
        authorize(password);
        return new UIDataResult(true, 0, null);
    }

    /**
     * The right password unlocks the container; a wrong one is refused on the screen.
     */
    static void unlock(long handle, LoginMsg request) {
        String password = new String(request.password);
        if (GDContainer.isPassword(password)) {
            authorize(password);
        } else {
            StateDispatcher.dispatch(new StatusBuilder(StateCode.FAILED).withSuccess(false)
                    .withMessage(GDLocalizer.getLocalizedString("Unlock Failure"))
                    .withDetail(GDLocalizer.getLocalizedString("The password is not correct."))
                    .build(), UiRegistry.getInstance().getUi(handle));
        }
    }

    /**
     * Once the server has lifted the remote lock, the block gives way to the unlock screen.
     */
    static void remoteUnlock(long handle) {
        if (remoteLockMessage() == null) {
            close(handle);
            start();
        }
    }

    private static void showSetPassword() {
        CoreUI.showUI(new SetPassword(newScreen("Set Password", "Set a password for this application.", true, false)));
    }

    /**
     * The screens close and the app, now trusted, gets onAuthorized.
     */
    private static void authorize(String password) {
        closeAll();
        CoreUI.showUI(new TrustedUI(newScreen(null, null, false, false)));
        GDContainer.unlock(password);
    }

    private static UiScreen typeOf(long handle) {
        BaseUI ui = UiRegistry.getInstance().getUi(handle);
        return ui != null ? ui.getUiType() : null;
    }

    private static void close(long handle) {
        synchronized (GDScreens.class) {
            screens.remove(handle);
        }
        CoreUI.closeUI(handle);
    }

    private static void closeAll() {
        for (BaseUI ui; (ui = UiRegistry.getInstance().getTop()) != null; ) {
            close(ui.getNativeHandle());
        }
    }

    private static synchronized Screen screen(long handle) {
        return screens.get(handle);
    }

    private GDScreens() {}
}
