/*
 * Drives the SDK's screens for tests. Each screen gets a handle from newScreen, and its title,
 * message, button and cancel flags stay in a static map until close drops them together with
 * CoreUI's view. start picks the next screen from GDContainer's state: the remote-lock block, the
 * welcome, set password, or unlock, with a biometric block added when a sealed password exists.
 * The handler methods then chain screens from the user's input until authorize shows TrustedUI and
 * unlocks the container. A request from another application keeps an IntConsumer for its handle,
 * which is answered once with 0, 1 or 2, and every answer is logged for answers(). As in
 * GDContainer, fresh clears all of this, along with the statics of UiRegistry and
 * ScreenHostActivity, when the test application changes, and activation.json is read lazily once
 * per application.
 */
package stubs.gd;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garrobex.security.mtd.fingerprint.FingerprintConfig;
import com.garrobex.security.mtd.gms.IccPackageResolver;
import com.garrobex.security.mtd.messages.ActivationMsg;
import com.garrobex.security.mtd.messages.LoginMsg;
import com.garrobex.security.mtd.messages.RemoteUnlockRequest;
import com.garrobex.security.mtd.state.StateCode;
import com.garrobex.security.mtd.state.StateDispatcher;
import com.garrobex.security.mtd.state.StatusBuilder;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.BaseUI;
import com.garrobex.security.mtd.ui.LearnMoreUI;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDResult;
import com.solmetro.gd.ndkproxy.enterprise.GDEActivationManager;
import com.solmetro.gd.ndkproxy.enterprise.GDENocServer;
import com.solmetro.gd.ndkproxy.native2javabridges.utils.UIDataResult;
import com.solmetro.gd.ndkproxy.ui.CoreUI;
import com.solmetro.gd.ndkproxy.ui.UiRegistry;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ndkproxy.ui.data.ActivationUnlockUI;
import com.solmetro.gd.ndkproxy.ui.data.BiometricUnlock;
import com.solmetro.gd.ndkproxy.ui.data.BiometricUnlockBlock;
import com.solmetro.gd.ndkproxy.ui.data.CertificateSharing;
import com.solmetro.gd.ndkproxy.ui.data.DeviceWipe;
import com.solmetro.gd.ndkproxy.ui.data.DisclaimerUI;
import com.solmetro.gd.ndkproxy.ui.data.EasyActivationSelectionUI;
import com.solmetro.gd.ndkproxy.ui.data.LogUploadUI;
import com.solmetro.gd.ndkproxy.ui.data.NocSelectionUI;
import com.solmetro.gd.ndkproxy.ui.data.ProvisionActivation;
import com.solmetro.gd.ndkproxy.ui.data.ReauthUnlock;
import com.solmetro.gd.ndkproxy.ui.data.ReauthUnlockBiometric;
import com.solmetro.gd.ndkproxy.ui.data.RemoteLockBlock;
import com.solmetro.gd.ndkproxy.ui.data.SetPassword;
import com.solmetro.gd.ndkproxy.ui.data.TrustedUI;
import com.solmetro.gd.ndkproxy.ui.data.UnlockUI;
import com.solmetro.gd.ndkproxy.ui.data.Welcome;
import com.solmetro.gd.ui_control.ScreenHostActivity;
import com.solmetro.gd.utils.GDLocalizer;


import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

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
    /** The servers a test offers to activate with (title, details), and the one the user chose. */
    private static final List<String[]> servers = new ArrayList<>();
    private static String server;
    /** What the user answered to the requests of other applications, in order. */
    private static final List<String> answers = new ArrayList<>();
    /**
     * Where the answer on a screen that another application's request showed goes: 0 for no (or
     * no answer in time), 1 for yes with the password, 2 for yes with the fingerprint.
     */
    private static final Map<Long, IntConsumer> replies = new HashMap<>();
    /** Fingerprint unlock: the device's key for it (standing for the key store's), the password it seals. */
    private static SecretKey fingerprintKey;
    private static byte[] sealedPassword;
    private static String matchedPassword;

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
        servers.clear();
        server = null;
        answers.clear();
        replies.clear();
        fingerprintKey = null;
        sealedPassword = null;
        matchedPassword = null;
        ReflectionHelpers.setStaticField(UiRegistry.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenHostActivity.class, "host", null);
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
            if (fingerprintEnabled()) {
                CoreUI.showUI(new BiometricUnlockBlock(newScreen(null, null, false, true)));
            }
        }
    }

    /**
     * A test's own call: the user sets up the fingerprint unlock, confirming it with the password;
     * the password is sealed with a key of the device that only a fingerprint opens.
     */
    public static void enableFingerprint(String password) throws GeneralSecurityException {
        fresh();
        if (!GDContainer.isPassword(password)) {
            throw new IllegalArgumentException("not the container password");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey key = generator.generateKey();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[16]));
        byte[] sealed = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
        synchronized (GDScreens.class) {
            fingerprintKey = key;
            sealedPassword = sealed;
        }
    }

    static synchronized boolean fingerprintEnabled() {
        fresh();
        return sealedPassword != null;
    }

    static synchronized void resetFingerprint() {
        fingerprintKey = null;
        sealedPassword = null;
    }

    /**
     * A ticket for the fingerprint: its cipher opens the sealed password once the sensor matches.
     */
    static synchronized FingerprintConfig fingerprintTicket() {
        if (sealedPassword == null) {
            return new FingerprintConfig(FingerprintConfig.State.PASSWORD_REQUIRED, null, null);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, fingerprintKey, new IvParameterSpec(new byte[16]));
            return new FingerprintConfig(FingerprintConfig.State.FINGERPRINT, cipher, sealedPassword.clone());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean validateFingerprint(byte[] data) {
        String password = new String(data, StandardCharsets.UTF_8);
        if (!GDContainer.isPassword(password)) {
            return false;
        }
        synchronized (GDScreens.class) {
            matchedPassword = password;
        }
        return true;
    }

    /**
     * The fingerprint matched on a biometric screen: it unlocks, confirms the re-authentication,
     * or (for another application's request, which the screen approves itself) just closes.
     */
    static void submitMatchingBiometry(long handle) {
        UiScreen type = typeOf(handle);
        String password;
        synchronized (GDScreens.class) {
            password = matchedPassword;
            matchedPassword = null;
        }
        if (type == UiScreen.UI_UNLOCK_BIOMETRIC && password != null) {
            authorize(password);
        } else if (type == UiScreen.UI_REAUTH_UNLOCK_BIOMETRIC && password != null) {
            answer("reauthenticated");
            close(handle);
            long reauthentication = UiRegistry.getInstance().get(UiScreen.UI_REAUTH_UNLOCK).getNativeHandle();
            close(reauthentication);
            reply(reauthentication, 2);
        } else {
            close(handle);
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
     * OK on the welcome leads to the easy activation when other applications can activate this
     * one, else to the activation; on the disclaimer to the password, on the wipe notice back to
     * the start; a shared identity is recorded; any other screen closes.
     */
    static void onOk(long handle) {
        UiScreen type = typeOf(handle);
        BaseUI ui = UiRegistry.getInstance().getUi(handle);
        close(handle);
        if (type == UiScreen.UI_WELCOME) {
            if (!activators().isEmpty()) {
                CoreUI.showUI(new EasyActivationSelectionUI(newScreen("Easy Activation",
                        "Choose an application of your organization to activate this one.", true, true)));
            } else {
                showActivation();
            }
        } else if (type == UiScreen.UI_CERTIFICATESHARING && ((CertificateSharing) ui).isAccepted()) {
            answer("identity shared " + ((CertificateSharing) ui).getSharingId());
        } else if (type == UiScreen.UI_DISCLAIMER) {
            showSetPassword();
        } else if (type == UiScreen.UI_DEVICE_WIPE) {
            synchronized (GDScreens.class) {
                wipeDetails = null;
            }
            start();
        }
    }

    /**
     * Help on the activation: the page that tells where the access key is found (the address of
     * activation.json's "help").
     */
    static void onHelp(long handle) {
        if (typeOf(handle) == UiScreen.UI_PROVISION) {
            String page;
            synchronized (GDScreens.class) {
                page = activation().optString("help");
            }
            CoreUI.showUI(new LearnMoreUI(newScreen("Access Key", page, true, false)));
        }
    }

    /**
     * A cancelled server choice goes back to the welcome; any other screen closes.
     */
    static void onCancel(long handle) {
        UiScreen type = typeOf(handle);
        close(handle);
        if (type == UiScreen.UI_NOC_SELECTION) {
            start();
        } else if (type == UiScreen.UI_CERTIFICATESHARING) {
            answer("identity not shared");
        }
    }

    /**
     * The activation with an access key, after the choice of the server when a test offers
     * several.
     */
    private static void showActivation() {
        if (servers().length > 1 && server() == null) {
            CoreUI.showUI(new NocSelectionUI(newScreen("Choose a Server", null, true, true)));
        } else {
            CoreUI.showUI(new ProvisionActivation(newScreen("Activation",
                    "Enter your user ID and the access key from your organization's e-mail.", true, true)));
        }
    }

    /**
     * A test's own call: the servers that the user may activate with, each a title and its
     * details.
     */
    public static synchronized void offerServers(String... titlesAndDetails) {
        fresh();
        for (int i = 0; i + 1 < titlesAndDetails.length; i += 2) {
            servers.add(new String[] {titlesAndDetails[i], titlesAndDetails[i + 1]});
        }
    }

    /**
     * The server the user chose, or null.
     */
    public static synchronized String server() {
        return server;
    }

    static GDENocServer[] servers() {
        List<String[]> offered;
        synchronized (GDScreens.class) {
            fresh();
            offered = new ArrayList<>(servers);
        }
        GDENocServer[] found = new GDENocServer[offered.size()];
        for (int i = 0; i < found.length; i++) {
            found[i] = ReflectionHelpers.callConstructor(GDENocServer.class,
                    ReflectionHelpers.ClassParameter.from(String.class, offered.get(i)[0]),
                    ReflectionHelpers.ClassParameter.from(String.class, offered.get(i)[1]));
        }
        return found;
    }

    /**
     * The chosen server is one of those offered: the activation follows.
     */
    static void selectServer(long handle, String title) {
        for (GDENocServer offered : servers()) {
            if (offered.getTitle().equals(title)) {
                synchronized (GDScreens.class) {
                    server = title;
                }
                close(handle);
                showActivation();
            }
        }
    }

    /**
     * The applications of the device that can activate this one (their GD ICC service answers),
     * in one group.
     */
    static List<List<GDEActivationManager.Application>> applicationGroups() {
        List<List<GDEActivationManager.Application>> groups = new ArrayList<>();
        if (!activators().isEmpty()) {
            groups.add(activators());
        }
        return groups;
    }

    private static List<GDEActivationManager.Application> activators() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        List<GDEActivationManager.Application> found = new ArrayList<>();
        for (ResolveInfo service : IccPackageResolver.queryIccServices()) {
            String address = service.serviceInfo.packageName;
            if (!address.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                found.add(new GDEActivationManager.Application(
                        service.serviceInfo.applicationInfo.loadLabel(packageManager).toString(), address));
            }
        }
        return found;
    }

    /**
     * A test's own call: the applications on the device have changed, as the native side hears
     * from the package manager.
     */
    public static void applicationsChanged() {
        ReflectionHelpers.callInstanceMethod(GDEActivationManager.getInstance(), "onApplicationsChanged");
    }

    /**
     * The application asked, when it is one of those that can activate this one, gets the request
     * through the ICC engine.
     */
    static void requestActivation(ActivationMsg request) {
        for (GDEActivationManager.Application activator : activators()) {
            if (activator.getAddress().equals(request.activationCode)) {
                ShadowGDEIccDelegate.requestActivation(activator.getAddress());
                return;
            }
        }
    }

    /**
     * The application asked answered with the user ID and access key to activate with, or (null)
     * refused: the activation with them, or the one with an access key that the user enters.
     */
    static void delegatedActivation(String user, String accessKey) {
        BaseUI selection = UiRegistry.getInstance().get(UiScreen.UI_ACTIVATION_DELEGATION_SELECTION);
        if (selection == null) {
            return;
        }
        if (user == null || !startProvision(selection.getNativeHandle(), user, accessKey).isSuccess()) {
            setupWithAccessKey(selection.getNativeHandle(), true);
        }
    }

    /**
     * The user ID and access key that the server gave the user, which this container hands an
     * application it activates.
     */
    static synchronized String[] accessKey() {
        return new String[] {activation().optString("user"), activation().optString("accessKey")};
    }

    /**
     * The user would rather activate with an access key.
     */
    static void setupWithAccessKey(long handle, boolean close) {
        if (close) {
            close(handle);
        }
        showActivation();
    }

    /**
     * Another application asks this one to approve its activation (or its certificate request),
     * as the native side hears it over ICC (ShadowGDEIccDelegate, which gets the answer); also a
     * test's own call.
     */
    public static void requestApproval(String application, String request, boolean certificate) {
        requestApproval(application, request, certificate, null);
    }

    static void requestApproval(String application, String request, boolean certificate, IntConsumer reply) {
        long handle = newScreen("Approve Request", "Enter your password to approve.", true, true);
        awaitReply(handle, reply);
        CoreUI.showUI(new ActivationUnlockUI(handle, application, request, certificate));
        if (fingerprintEnabled()) {
            CoreUI.showUI(new BiometricUnlock(newScreen(null, null, false, true)));
        }
    }

    /**
     * What the user answered to a request of another application.
     */
    static void answerRequest(long handle, boolean approved, boolean certificate) {
        answer((certificate ? "certificate request " : "activation ") + (approved ? "approved" : "denied"));
        close(handle);
        reply(handle, approved ? 1 : 0);
    }

    /**
     * A test's own call: another application asks the user to confirm who they are within the
     * given seconds, as the native side hears it over ICC (ShadowGDEIccDelegate).
     */
    public static void requestReauthentication(String title, String message, long seconds) {
        long now = SystemClock.elapsedRealtime();
        requestReauthentication(title, message, now, now + seconds * 1000, null);
    }

    /**
     * The re-authentication between the start and end times, by the device's clock (elapsed
     * realtime).
     */
    static void requestReauthentication(String title, String message, long start, long end, IntConsumer reply) {
        final long handle = newScreen(title, message, true, false);
        awaitReply(handle, reply);
        CoreUI.showUI(new ReauthUnlock(handle, String.valueOf(GDAndroid.getInstance().getApplicationConfig().get("userId")),
                "", true, start, end));
        if (fingerprintEnabled()) {
            CoreUI.showUI(new ReauthUnlockBiometric(newScreen(null, null, false, true), title, message));
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UiRegistry.getInstance().getUi(handle) != null) {
                    answer("reauthentication timed out");
                    close(handle);
                    reply(handle, 0);
                }
            }
        }, Math.max(0, end - SystemClock.elapsedRealtime()));
    }

    /**
     * A test's own call: another application asks to share the identity certificate with this
     * id.
     */
    public static void requestIdentitySharing(String id, String secret) {
        CoreUI.showUI(new CertificateSharing(newScreen("Share Identity",
                "Another application of your organization asks for your identity certificate.", true, true), id, secret));
    }

    /**
     * The logs are sent, and the screen tells how many bytes. The logs are GD's own (the "GD" log
     * lines); the log server is not here, so they go nowhere.
     */
    static void uploadLogs() {
        BaseUI ui = new LogUploadUI(newScreen("Upload Logs", "Uploading", true, true));
        int size = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GD")) {
            size += item.msg.getBytes().length;
        }
        ui.setChain(new StatusBuilder(StateCode.COMPLETED).withSuccess(true)
                .withMessage("Logs uploaded").withDetail(size + " of " + size + " bytes").build());
        CoreUI.showUI(ui);
    }

    private static synchronized void answer(String answer) {
        answers.add(answer);
    }

    private static synchronized void awaitReply(long handle, IntConsumer reply) {
        if (reply != null) {
            replies.put(handle, reply);
        }
    }

    /**
     * The answer on the screen goes back to the application whose request showed it.
     */
    private static void reply(long handle, int answer) {
        IntConsumer reply;
        synchronized (GDScreens.class) {
            reply = replies.remove(handle);
        }
        if (reply != null) {
            reply.accept(answer);
        }
    }

    /**
     * A test's own call: what the user answered to other applications, in order.
     */
    public static synchronized List<String> answers() {
        return new ArrayList<>(answers);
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
        synchronized (GDScreens.class) {
            expectedUser = activation().optString("user");
            expectedKey = activation().optString("accessKey").replace("-", "");
        }
        if (user == null || accessKey == null || !user.equalsIgnoreCase(expectedUser)
                || !accessKey.replace("-", "").equalsIgnoreCase(expectedKey)) {
            synchronized (GDScreens.class) {
                screens.get(handle).errorKey = "The user ID or the access key is not valid.";
            }
            return new GDResult(GDResult.GDErrorTypeServer_Http, 401, "not valid");
        }
        activated(user, handle);
        return new GDResult(GDResult.GDSuccess);
    }

    /**
     * The container is activated for the user: the disclaimer, if there is one, then the
     * password.
     */
    private static void activated(String user, long handle) {
        GDContainer.activate(user);
        close(handle);
        if (disclaimer() != null) {
            CoreUI.showUI(new DisclaimerUI(newScreen("Disclaimer", null, true, false)));
        } else {
            showSetPassword();
        }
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
     * The right password unlocks the container, approves the request of another application, or
     * confirms the re-authentication; a wrong one is refused on the screen.
     */
    static void unlock(long handle, LoginMsg request) {
        String password = new String(request.password);
        UiScreen type = typeOf(handle);
        if (GDContainer.isPassword(password) && type == UiScreen.UI_ACTIVATION_UNLOCK) {
            StateDispatcher.sendMessage(UiRegistry.getInstance().getUi(handle), UiMessage.MSG_UI_ACTIVATION_REQUEST);
        } else if (GDContainer.isPassword(password) && type == UiScreen.UI_REAUTH_UNLOCK) {
            answer("reauthenticated");
            close(handle);
            reply(handle, 1);
        } else if (GDContainer.isPassword(password)) {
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
