/*
 * Shows a screen that asks the user for Android runtime permissions on behalf of
 * PermissionManager. A message to Opener on the main looper does one of two things: it passes the
 * permissions to the screen that is already open (held in the static shown), or it stores them in
 * the static requested and launches this activity in a new task. onCreate then takes requested,
 * clears it and starts the request. startPermissionRequest copies the names into
 * pendingPermissions and adds a PermissionRequestFragment unless one with its tag already exists.
 * On each resume, if none of the pending permissions is still denied, the list goes back to
 * PermissionManager and the activity finishes.
 */
package com.solmetro.gd.ui.runtimepermissions_ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;

import com.garrobex.security.mtd.runtimepermission.PermissionManager;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ui_control.ActivityStateTracker;
import com.solmetro.gd.ui_control.IntentLauncher;
import com.solmetro.gd.ui_control.NightModeActivity;
import com.solmetro.gd.ui_control.WindowPolicy;
import com.solmetro.gd.utils.DelegatingContextHolder;
import com.solmetro.gd.utils.GDInit;
import com.solmetro.gd.utils.GdUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class GDRuntimePermissionsControlActivity extends NightModeActivity {
    
    private final static String logTag =
            GDRuntimePermissionsControlActivity.class.getSimpleName();

    /**
     * The message of PermissionManager's sender that asks for this screen, with the permissions.
     */
    private static final int OPEN_RUNTIME_PERMISSIONS = 1046;

    /**
     * The screen open now, and the permissions it is to ask for when it opens.
     */
    private static GDRuntimePermissionsControlActivity shown;
    private static PermissionCollection requested;
    
    /**
     * Names from the last non-null request. onResume checks them, so grants made outside the
     * fragment's system dialog still complete the request.
     */
    private ArrayList<String> pendingPermissions;

    /**
     * Opens this screen for the permissions of the sender's message, or hands them to the screen
     * open already.
     */
    public static final class Opener extends Handler {

        public Opener() {
            // Binding to the main looper makes handleMessage, and the static fields it touches,
            // run on the UI thread like the activity's lifecycle methods.
            super(Looper.getMainLooper());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message message) {
            if (message.what != OPEN_RUNTIME_PERMISSIONS) {
                return;
            }
            PermissionCollection permissions = new PermissionCollection((Collection<String>) message.obj);
            // A screen that is already open takes the new request directly, so no second activity
            // is launched.
            if (shown != null) {
                shown.startPermissionRequest(permissions);
                return;
            }
            // This must be set before the launch because onCreate reads and clears it; a second
            // message arriving before onCreate replaces the first request.
            requested = permissions;
            Context context = DelegatingContextHolder.getInstance().getContext();
            // FLAG_ACTIVITY_NEW_TASK lets the launch start from a context that is not an Activity.
            IntentLauncher.create(new Intent(context, GDRuntimePermissionsControlActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), context).launch();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        GDLog.logWithTag(16, logTag, new String[]{"onCreate\n"});
        if (WindowPolicy.getInstance().shouldApply(this)) {
            WindowPolicy.apply(this);
        }
        // Window features must be requested before setContentView, or the framework rejects them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bbd_runtimepermissions_activity);
        GDInit.initialize(this, GDInit.Mode.UI);
        // This is registered before the request starts, so any Opener message arriving from now on
        // reaches this instance.
        shown = this;
        // Taking and clearing the field stops a later launch from reusing an old request; when it
        // is null, the null branch of startPermissionRequest finishes unless PermissionManager
        // still has requests pending.
        PermissionCollection permissions = requested;
        requested = null;
        startPermissionRequest(permissions);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only while it still refers to this instance, so destroying an older
        // screen never unregisters a newer one.
        if (shown == this) {
            shown = null;
        }
        ActivityStateTracker.getInstance().onActivityDestroyed(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        ActivityStateTracker.getInstance().onActivityPaused();
    }
    
    @Override
    protected void onResume() {
        GdUtils.prepareActivity(this);
        super.onResume();
        
        // This handles permissions granted while the screen was away, such as in app settings; it
        // reports them and finishes only when none of them is still denied.
        if (pendingPermissions != null) {
            int grantedPermissions = 0;
            for (String permission : pendingPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_DENIED)
                    grantedPermissions++;
            }
            // For example, pending [CAMERA, RECORD_AUDIO] with only CAMERA granted counts 1 of 2,
            // so the screen stays open.
            if (grantedPermissions == pendingPermissions.size()) {
                PermissionManager.getInstance().requestPermissions(pendingPermissions);
                finish();
            }
        }
        
        ActivityStateTracker.getInstance().onActivityResumed(this);
    }
    
    /**
     * A null collection means there is nothing to ask for. The activity then finishes only if
     * PermissionManager reports no pending permission request.
     */
    public final void startPermissionRequest (PermissionCollection pc) {
        
        if (pc != null){
            int numberOfPerms = pc.getPermissions().size();
            // Any earlier pending list is replaced, so onResume checks only the newest request.
            pendingPermissions = new ArrayList<String>(numberOfPerms) ;
            Iterator<String> permissionsIterator = pc.getPermissions().iterator();
            while (permissionsIterator.hasNext()) {
                String permission = permissionsIterator.next();
                pendingPermissions.add(permission);
            }
            Bundle args = new Bundle();
            args.putStringArrayList(PermissionRequestFragment.PERMISSIONS_KEY, pendingPermissions);
            
            // An existing fragment is kept as it is and its arguments are not updated; args is
            // used only when a new fragment is created.
            PermissionRequestFragment requestFragment = (PermissionRequestFragment)getFragmentManager().findFragmentByTag(PermissionRequestFragment.TAG);
            if (requestFragment == null) {
                requestFragment = new PermissionRequestFragment();
                
                requestFragment.setArguments(args);
                addFragment(requestFragment);
            }
        } else {
            if (!PermissionManager.getInstance().hasPendingPermissionRequests()){
                GDLog.logWithTag(16, logTag, new String[]{"no pending permissions\n"});
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so the activity, its
        // fragment and pendingPermissions remain when the user returns.
        moveTaskToBack(true);
    }
    
    @Override
    public void finish() {
        GDLog.logWithTag(16, logTag, new String[]{"finish\n"});
        // Clearing here as well as in onDestroy means an Opener message arriving between finish
        // and destruction launches a new screen rather than reaching this finishing one.
        if (shown == this) {
            shown = null;
        }
        super.finish();
        ActivityStateTracker.getInstance().onActivityFinished();
    }
    
    private void addFragment(Fragment f) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // startPermissionRequest looks up this tag to avoid adding a second fragment.
        ft.add(R.id.gd_runtimepermissions_fragment_space, f, PermissionRequestFragment.TAG);
        ft.commit();
    }

}
