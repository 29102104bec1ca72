/*
 * Starts GD for a component. It keeps the application context in a holder that
 * DelegatingContextHolder delegates to, and installs the runtime permission opener. Then, on every
 * call, it loads the native library and starts attestation. The static holder is also how
 * InitChecker learns whether initialize has run.
 */
package com.solmetro.gd.utils;

import android.content.Context;

import com.garrobex.security.mtd.attestation.AttestationManager;
import com.garrobex.security.mtd.runtimepermission.RuntimePermissionsManagerImpl;
import com.solmetro.gd.error.GDInitializationError;
import com.solmetro.gd.ui.runtimepermissions_ui.GDRuntimePermissionsControlActivity;
import com.solmetro.gt.ndkproxy.GTInit;

/**
 * Starts GD: keeps the application context for the SDK, loads the native library, starts
 * attestation, and has the runtime permissions screen open when PermissionManager asks for it.
 */
public final class GDInit {

    public enum Mode {
        UI
    }

    /**
     * Package-private so that InitChecker can test it; it stays non-null after release, which only
     * empties the holder.
     */
    static ContextHolder contextHolder;

    public static synchronized void initialize(final Context context, final Mode mode) {
        // The application context is kept, not the passed activity, so an activity is not held
        // beyond its life.
        final Context application = context.getApplicationContext();
        // A new holder, and a new permission handler, are made only on the first call or when the
        // application context differs; repeated calls from activities of the same application
        // reuse both.
        if (contextHolder == null || contextHolder.getContext() != application) {
            contextHolder = new ApplicationContextHolder(application);
            DelegatingContextHolder.getInstance().setDelegate(contextHolder);
            RuntimePermissionsManagerImpl.RuntimePermissionMessageSender.getInstance()
                    .setHandler(new GDRuntimePermissionsControlActivity.Opener());
        }
        // These run on every call, not just the first, so whatever runs more than once must be
        // handled by GTInit and AttestationManager.
        ensureInitialized();
        AttestationManager.initAttestation();
    }

    /**
     * Loads the native library once.
     *
     * @throws GDInitializationError when the library cannot be initialized
     */
    public static synchronized void ensureInitialized() {
        try {
            GTInit.initialize();
        } catch (RuntimeException e) {
            // Only the message is carried into the GDInitializationError; the cause and its stack
            // are not kept.
            throw new GDInitializationError(e.getMessage());
        }
    }

    private static final class ApplicationContextHolder implements ContextHolder {

        private Context context;

        ApplicationContextHolder(final Context context) {
            this.context = context;
        }

        @Override
        public final void release() {
            // After release, isReady is false and getContext returns null, while the holder object
            // stays installed.
            context = null;
        }

        @Override
        public final boolean isReady() {
            return context != null;
        }

        @Override
        public final Context getContext() {
            return context;
        }
    }

    private GDInit() {}
}
