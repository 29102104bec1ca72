/*
 * Holds the singleton through which native code supplies the activation application groups and
 * reports changes to them. getApplicationGroups returns the native grouping. When the applications
 * change, native code calls onApplicationsChanged, which forwards the change to the listener
 * registered with setListener.
 */
package com.solmetro.gd.ndkproxy.enterprise;

import java.util.List;

/**
 * Easy activation: the applications on this device that can activate this one, in the groups the
 * native library finds them in. The listener hears when they change.
 */
public final class GDEActivationManager {

    public interface ApplicationsListener {
        void refresh();
    }

    /**
     * An application that can activate this one: its name and its address (package).
     */
    public static final class Application {

        private final String name;
        private final String address;

        public Application(String name, String address) {
            this.name = name;
            this.address = address;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }
    }

    private static GDEActivationManager instance;

    /**
     * Guarded by the instance lock; while it is null, change reports are dropped.
     */
    private ApplicationsListener listener;

    private GDEActivationManager() {
    }

    public static synchronized GDEActivationManager getInstance() {
        if (instance == null) {
            instance = new GDEActivationManager();
        }
        return instance;
    }

    public native List<List<Application>> getApplicationGroups();

    public synchronized void setListener(ApplicationsListener listener) {
        this.listener = listener;
    }

    /**
     * Called by the native library when the applications change.
     */
    private void onApplicationsChanged() {
        ApplicationsListener current;
        synchronized (this) {
            // Only the read is locked, and refresh runs outside the lock. refresh can therefore
            // call setListener or other synchronized members without blocking, but a listener
            // replaced in the meantime may still get one last call.
            current = listener;
        }
        if (current != null) {
            current.refresh();
        }
    }
}
