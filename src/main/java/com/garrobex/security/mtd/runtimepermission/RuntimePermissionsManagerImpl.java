package com.garrobex.security.mtd.runtimepermission;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;

import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.GDSettings;
import com.solmetro.gd.utils.MessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Keeps queued permission requests in a list guarded by lock. The same permission may appear
 * several times, and the listener is held until the list is emptied.
 */
public final class RuntimePermissionsManagerImpl implements PermissionService
{
    private ArrayList<PermissionRequest> pendingRequests;
    private Object lock;
    private PermissionsListener permissionProcessCallback;

    public RuntimePermissionsManagerImpl()
    {
        super();
        this.pendingRequests = new ArrayList<PermissionRequest>();
        this.lock = new Object();
    }

    /**
     * isPermissionGranted Checks if given permission is granted for the application context.
     * <p>
     *
     * @param permission - The permission that will be checked
     * @return True if the permission is granted, false otherwise.
     */
    private static boolean isPermissionGranted(String permission) {
        boolean ret = false;

        // Asks the application context from AppContextProvider, so the check reflects the whole
        // app rather than any one activity.
        int status = com.garrobex.security.mtd.context.AppContextProvider.getInstance().getContext()
                .checkSelfPermission(permission);
        GDLog.log(16, "GDRuntimePermissionsManagerImpl : checkPermissionGranted Permission ="
                + permission + " isgranted = " + status + "\n");
        if (status == PackageManager.PERMISSION_GRANTED) {
            ret = true;
        }
        return ret;
    }//isPermissionGranted

    /**
     * requestPermission
     *  Queues a runtime permission request, unless requests are disabled by the settings
     *  or the permission is already granted.
     *
     * @param permission string for the permission that will be requested, ie.
     *              given in Android as Manifest.
     *              permission.ACCESS_FINE_LOCATION
     * @param callback a PermissionCallback stored with the request.
     */
    @Override
    public final void requestPermission( String permission, PermissionCallback callback )
    {
        GDLog.log(16, "GDRuntimePermissionsManagerImpl : requestPermission Permission =" + permission + "\n");

        // Any permission is skipped, not only READ_PHONE_STATE, when this setting reads "false" in
        // any letter case. A missing (null) setting does not skip.
        String disablePhoneStatePermissionRequest = GDSettings.getSettingValue("Request_READ_PHONE_STATE", true);
        if(disablePhoneStatePermissionRequest != null && disablePhoneStatePermissionRequest.equalsIgnoreCase("false")) {
            GDLog.log(16, "GDRuntimePermissionsManagerImpl : requestPermission skipping Permission Request based on com.garrobex.dynamics.settings.json\n");
            return;
        }

        if (isPermissionGranted(permission)) {
            GDLog.log(12, "GDRuntimePermissionsManagerImpl : requestPermission Permission =" + permission + "Already Granted\n");
            return;
        }
        // Duplicates are kept as separate entries. Each one is removed later when its name is
        // reported granted.
        synchronized (lock) {
            PermissionRequest request = new PermissionRequest(permission, callback);

            this.pendingRequests.add(request);
        }
    } // requestPermission(String, PermissionCallback)


    /**
     * hasPendingPermissionRequests
     * Calls isPermissionGranted(String permission) to validate individual permissions;
     * a permission will not be checked more than once.
     *
     * @return true if a permission was not already granted and still to be requested.
     *         false means no permission to request.
     */
    @Override
    public final boolean hasPendingPermissionRequests() {
        // Returns true only when some queued permission is still not granted. Each distinct name
        // is checked once, so three requests for two names cost two checks.
        ArrayList<String> pending = new ArrayList<String>();

        synchronized (lock) {
            // as we could have a list of PermissionRequest objects with the same permission name
            // we want to run isPermissionGranted only once for the same permission name.
            for (PermissionRequest request : this.pendingRequests) {
                String permissionName = request.getPermission();

                if (!pending.contains(permissionName)) {
                    if (!isPermissionGranted(permissionName)) {
                        pending.add(permissionName);
                    }
                }
            }
        }
        if(pending.isEmpty()){
            return false;
        }
        // The list is read again under the lock because a PermissionGrantedTask may have replaced
        // it since the first locked block.
        boolean isPendingPermissionRequests = false;
        synchronized(lock) {
            if(this.pendingRequests.size() != 0) {
                isPendingPermissionRequests = true;
            }
        }
        GDLog.log(16, "GDRuntimePermissionsManagerImpl : isPendingPermissionRequests = " + isPendingPermissionRequests + "\n");

        return isPendingPermissionRequests;
    } // hasPendingPermissionRequests()

    /**
     * registerListener
     *  Registers a listener and sends the pending permission requests to be opened.
     *  The listener is notified through onPermissionsProcessingComplete() once all are granted.
     *
     * @param listener a PermissionsListener; ignored if null.
     */
    @Override
    public final void registerListener(PermissionsListener listener) {
        GDLog.log(16, "GDRuntimePermissionsManagerImpl : processPendingPermissionRequests\n");
        GDSettings.getSettingValue("Request_READ_PHONE_STATE", true);
        // When nothing is pending, the listener is not stored and this call never notifies it.
        if (!hasPendingPermissionRequests()) {
            GDLog.log(12, "GDRuntimePermissionsManagerImpl : processPendingPermissionRequests NONE to process\n");
            return;
        }
        final ArrayList<String> pending = new ArrayList<String>();
        synchronized (lock) {
            // A null listener keeps any listener registered earlier.
            if (listener != null) {
                this.permissionProcessCallback = listener;
            }
            // Names are deduplicated in order of first appearance, so requests for A, B, A send
            // [A, B].
            for (PermissionRequest request : this.pendingRequests) {
                String permissionName = request.getPermission();

                if (!pending.contains(permissionName)) {
                    pending.add(permissionName);
                }
            }
        }
        // Sent outside the lock so the handler is not called while the lock is held.
        RuntimePermissionMessageSender.getInstance().sendOpenRuntimePermissionsMessage(pending);
    }

    /**
     * onPermissionGranted
     * Removes the granted permissions from the pending requests in the background.
     *
     * @param permissions List of Strings that have been granted.
     */
    @Override
    public final void requestPermissions(ArrayList<String> permissions){
        // The list must not be empty, because get(0) throws IndexOutOfBoundsException otherwise.
        GDLog.log(16, "GDRuntimePermissionsManagerImpl : onPermissionGranted = " + permissions.get(0) + "\n");
        new PermissionGrantedTask(permissions).execute();
    }

    private final class PermissionGrantedTask extends AsyncTask<Void, Void, Void> {
        ArrayList<String> permissions;
        public PermissionGrantedTask(ArrayList<String> permissions) {
            this.permissions = permissions;
        }

        @Override
        protected Void doInBackground(Void... unused) {
            GDLog.log(16, "PermissionGrantedTask : PermissionGranted = " + this.permissions + "\n");
            synchronized (lock) {
                ArrayList<PermissionRequest> newList = new ArrayList<PermissionRequest>(pendingRequests);
                Iterator<PermissionRequest> requests= pendingRequests.iterator();

                // Walks the original list and removes from the copy, so the iterator never sees a
                // concurrent modification. Every request matching any granted name is dropped,
                // duplicates included.
                while (requests.hasNext()) {
                    PermissionRequest request = requests.next();
                    String permissionRequested = request.getPermission();
                    Iterator<String> newPermissions = this.permissions.iterator();
                    while (newPermissions.hasNext()) {
                        String newpermission = newPermissions.next();
                        if (permissionRequested.equals(newpermission)){
                            newList.remove(request);
                        }
                    }
                }
                // Swaps in the filtered list while still holding the lock.
                pendingRequests = newList;
                if (pendingRequests.size() == 0 ) {
                    GDLog.log(16, "PermissionGrantedTask : All Permissions Granted calling processComplete\n");
                    if (permissionProcessCallback != null) {
                        permissionProcessCallback.onPermissionsProcessingComplete();
                        // Clearing the listener means completion is reported once. A later
                        // registerListener has to supply a new one.
                        permissionProcessCallback = null; //so as onPermissionsProcessingComplete gets called only once
                        return null;
                    } else {
                        GDLog.log(12, "PermissionGrantedTask : ERROR no permissionProcessCallback\n");
                    }
                } else {
                    GDLog.log(16, "PermissionGrantedTask : Other Permissions still to be granted\n");
                }
            }
            return null;
        }
    }

    /**
     * The callback is stored, but this class only ever reads the permission name.
     */
    private final class PermissionRequest
    {
        private String permission;
        private PermissionCallback callback;

        public PermissionRequest(String permission, PermissionCallback callback) {
            super();

            this.permission = permission;
            this.callback = callback;
        } // constructor(String, PermissionCallback)

        public final String getPermission() {
            return this.permission;
        }
    } // class PermissionRequest

    /**
     * A single shared sender. setHandler must be called before sending, otherwise the message is
     * logged and dropped.
     */
    public static final class RuntimePermissionMessageSender {
        private static RuntimePermissionMessageSender instance;
        private Handler handler;
        public static RuntimePermissionMessageSender getInstance() {
            if (instance == null) {
                instance = new RuntimePermissionMessageSender();
            }
            return instance;
        }

        public final void setHandler(Handler handler) {
            this.handler = handler;
        }
        final void sendOpenRuntimePermissionsMessage(Collection<String> permissionList) {
            Handler handler = this.handler;
            if (handler != null) {
                // The permission collection travels as the message payload.
                handler.sendMessage(
                        MessageFactory.createMessage(1046, permissionList)
                );
            } else {
                GDLog.log(13,
                        "RuntimePermissionMessageSender.sendOpenRuntimePermissionsMessage handler is not set");
            }
        }
    }
} // class RuntimePermissionsManagerImpl
