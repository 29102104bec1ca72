/*
 * Owns the process-wide ICC engine and the identity that both providers present. start builds the
 * engine lazily through IccManagerFactory, with an instance of this class as its version listener,
 * then creates the sender and client providers and registers the delegate and the inter-device
 * container. receive passes incoming intents to that engine, and writeIdentity and toParams serve
 * the providers. start is synchronized and builds the engine only once, so every caller shares one
 * engine.
 */
package com.garrobex.security.mtd.bridge2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.ndkproxy.enterprise.GDAuthManager;
import com.solmetro.gd.ndkproxy.enterprise.GDEIccDelegate;
import com.solmetro.gd.ndkproxy.enterprise.GDEInterDeviceContainer;
import com.solmetro.gd.utils.GDInit;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gt.icc.IccFlags;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.icc.IccIntValue;
import com.solmetro.gt.icc.IccManager;
import com.solmetro.gt.icc.IccManagerFactory;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.icc.IccVersionListener;
import com.solmetro.gt.ndkproxy.icc.IccActivity;
import com.solmetro.gt.util.GrowableByteBuffer;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

/**
 * Starts the ICC engine behind GDService and GDServiceClient: the first start creates it, hands
 * the two providers to GoodServiceSender and GoodServiceClient and the container's side of
 * delegation and of the inter-device link to the engine. Brings this application to the front
 * when a peer asks for it, and holds what both providers tell the engine about this application.
 */
public final class IccServices implements IccVersionListener {

    /**
     * Null until the first start, and the same engine from then on.
     */
    private static IccManager controller;

    /**
     * An encoded public key, generated on the first writeIdentity call and reused afterwards.
     */
    private static byte[] certificate;

    public static synchronized IccManager start() {
        if (controller == null) {
            controller = IccManagerFactory.getInstance(new IccServices());
            // The providers' constructors register themselves with the engine, so they must be
            // built after the engine exists, and only once.
            GoodServiceSender.getInstance().setProvider(new ServiceProviderImpl(controller));
            GoodServiceClient.getInstance().setProvider(new ServiceClientProviderImpl(controller));
            final GDEIccDelegate delegate = new GDEIccDelegate();
            final GDEInterDeviceContainer container = new GDEInterDeviceContainer();
            // One GDEIccDelegate fills every engine role here. A role already taken throws
            // IccGeneralException, which is rethrown as IllegalStateException; controller is
            // already set by then, so later calls return the engine without repeating these
            // registrations.
            try {
                controller.getRegistry().registerHandler(delegate);
                controller.getHandlerSetter().setVerifier(delegate);
                controller.getSecurityHandler().setPolicyChecker(delegate);
                controller.getConnectionSetter().setChecker(delegate);
                controller.getEventSink().setActivationListener(delegate);
                controller.getInterDeviceSession().sendRequest(container);
                controller.getInterDeviceSession().sendMessage(container);
            } catch (IccGeneralException e) {
                throw new IllegalStateException("ICC delegation already set", e);
            }
        }
        return controller;
    }

    private IccServices() {
    }

    /**
     * Hands a command that a peer sent to this application's component to the engine, starting GD
     * if the command started the process; while the container is locked it waits there.
     */
    public static void receive(Context component, Intent intent, ComponentName caller) {
        // An intent without data carries no command and is ignored.
        if (intent != null && intent.getData() != null) {
            GDInit.initialize(component, GDInit.Mode.UI);
            final IccFlags state = new IccFlags();
            // If GD is not authenticated, the flags are made read-only before launchChecked sees
            // them.
            state.setReadOnly(!GDAuthManager.isAuthenticated());
            start().launchChecked(intent, state, caller);
        }
    }

    @Override
    public final void onVersion(IccVersion version) {
        final Context context = AppContextProvider.getInstance().getContext();
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK; the
        // extra asks IccActivity to come to the front.
        context.startActivity(new Intent(context, IccActivity.class)
                .putExtra("ICC_activity_FRONT_command", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Writes this application's certificate, which a peer must present back in the socket
     * handshake, and its enterprise user number, which the peer's must equal.
     */
    static boolean writeIdentity(GrowableByteBuffer certificateOut, IccIntValue userNumberOut) {
        // The lock covers only creation of the shared certificate; appending reads the value once
        // it is set.
        synchronized (IccServices.class) {
            if (certificate == null) {
                try {
                    certificate = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic().getEncoded();
                } catch (NoSuchAlgorithmException e) {
                    return false;
                }
            }
        }
        certificateOut.append(certificate, certificate.length);
        // The user number is optional: a caller may pass null and get only the certificate.
        if (userNumberOut != null) {
            userNumberOut.setValue(enterpriseUserNumber());
        }
        return true;
    }

    /** The enterprise user this application is activated for, as a number that peers compare. */
    private static int enterpriseUserNumber() {
        // Reads the userId entry of the application config. Its hashCode is the number, and a
        // missing entry gives 0.
        final Object userId = GDAndroid.getInstance().getApplicationConfig().get("userId");
        return userId != null ? userId.hashCode() : 0;
    }

    /**
     * @return the payload of a request or reply Bundle, or a GDServiceError for an error Bundle
     */
    static Object toParams(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Any bundle not typed GDBundleTypeError, including one with no type key, is treated as a
        // payload.
        if (!"GDBundleTypeError".equals(bundle.getString("GDServicesBundleTypeKey"))) {
            return bundle.get("GDBundlePayLoad");
        }
        final int code = bundle.getInt("GDBundleErrorCode");
        final String message = bundle.getString("GDServicesErrorMessageKey");
        // A custom error keeps the raw code and the payload. Otherwise the code is mapped through
        // GDServiceErrorCode.fromValue and no payload is kept.
        return bundle.getBoolean("GDBundleCustomError")
                ? new GDServiceError(code, message, bundle.get("GDBundlePayLoad"))
                : new GDServiceError(GDServiceErrorCode.fromValue(code), message);
    }
}
