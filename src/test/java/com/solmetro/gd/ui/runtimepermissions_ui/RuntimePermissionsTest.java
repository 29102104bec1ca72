/*
 * Drives the runtime permissions screen under Robolectric, from a PermissionManager request to the
 * listener being told the request is done. A request posts the start of
 * GDRuntimePermissionsControlActivity, open() builds that activity from the started intent, and
 * answer() delivers the system dialog's result the way the framework would. The one test runs two
 * rounds in order: phone state is first denied, then denied for good and granted in the settings,
 * and camera is granted straight away. The shared AtomicInteger counts completions, and it is
 * expected to read 1 after the first round and 2 after the second.
 */
package com.solmetro.gd.ui.runtimepermissions_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.security.mtd.runtimepermission.PermissionManager;
import com.solmetro.gd.R;
import com.solmetro.gd.utils.GDInit;
import com.solmetro.gt.icc.IccPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/** S3: the runtime permissions screen, opened through PermissionManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuntimePermissionsTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void permissionsAreAllowedOrAfterAPermanentDenialSentForInTheSettings() {
        // The library is set up in UI mode before any PermissionManager call, because each round
        // depends on it.
        GDInit.initialize(application, GDInit.Mode.UI);
        AtomicInteger complete = new AtomicInteger();
        PermissionManager.getInstance().requestPhoneStatePermission();
        // The test expects each completed request to raise the counter by exactly one, so the
        // later awaits read 1 and then 2.
        PermissionManager.getInstance().registerListener(complete::incrementAndGet);
        ActivityController<GDRuntimePermissionsControlActivity> screen = open();
        Activity activity = screen.get();
        assertEquals("Permission Required", text(activity, R.id.gd_header_base_title_text));
        assertEquals("HP ePrint needs the permission below to work.", text(activity, R.id.gd_runtimepermissions_body));
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals("Phone: read the phone's identity and state",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.gdwear_setup_step_text)).getText().toString());
        TextView allow = activity.findViewById(R.id.gd_ok_button2);
        assertEquals("ALLOW >", allow.getText().toString());

        // Each click on the button should start the system request, which answer() then reads back
        // as an activity started for result.
        allow.performClick();
        // A denial that may still be asked again leaves the button as a plain retry.
        answer(activity, Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED, true);
        assertEquals("ALLOW >", allow.getText().toString());
        allow.performClick();
        // A denial with no further prompt allowed counts as permanent: the button switches to the
        // settings route and cancel is disabled, so the user cannot leave without deciding.
        answer(activity, Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED, false);
        assertEquals("SETTINGS >", allow.getText().toString());
        assertFalse(activity.findViewById(R.id.gd_cancel_button1).isEnabled());
        allow.performClick();
        // In the permanent-denial state the click opens this package's app details settings
        // instead of asking again.
        Intent settings = shadowOf(application).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + application.getPackageName(), settings.getDataString());
        // The grant happens outside the screen, so it only sees the change when it checks again on
        // resume; that is why pause and resume follow.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.pause().resume();
        assertTrue(activity.isFinishing());
        // await polls until the counter is positive and returns it, idling the main looper between
        // tries so posted callbacks run.
        assertEquals(1, (int) IccPeer.await(() -> complete.get() > 0 ? complete.get() : null));

        // The registered PermissionInfo gives CAMERA the label "camera", and the list is expected
        // to show that label as its first item.
        PermissionInfo location = new PermissionInfo();
        location.name = Manifest.permission.CAMERA;
        location.nonLocalizedLabel = "camera";
        shadowOf(application.getPackageManager()).addPermissionInfo(location);
        PermissionManager.getInstance().requestPermission(Manifest.permission.CAMERA, null);
        PermissionManager.getInstance().registerListener(complete::incrementAndGet);
        activity = open().get();
        list = activity.findViewById(android.R.id.list);
        assertEquals("camera", list.getAdapter().getItem(0));
        activity.findViewById(R.id.gd_ok_button2).performClick();
        // A grant on the first answer finishes the screen directly, with no settings step.
        answer(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED, false);
        assertTrue(activity.isFinishing());
        assertEquals(2, (int) IccPeer.await(() -> complete.get() > 1 ? complete.get() : null));
    }

    /**
     * Idling the main looper runs the activity start that the request posted; only then does
     * getNextStartedActivity hold the intent to build from.
     */
    private ActivityController<GDRuntimePermissionsControlActivity> open() {
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(GDRuntimePermissionsControlActivity.class,
                shadowOf(application).getNextStartedActivity()).setup();
    }

    /**
     * The system's permission dialog answers; askAgain tells whether it may still be shown.
     */
    private void answer(Activity activity, String permission, int result, boolean askAgain) {
        // The rationale flag is set before the result arrives, because the screen reads it while
        // handling the result to tell a retryable denial from a permanent one.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // A grant is also recorded in the shadow application, so later permission checks agree
            // with the result that is delivered.
            shadowOf(application).grantPermissions(permission);
        }
        // The request is picked up as the activity started for result. The reply carries
        // one-element name and result arrays under the framework's permission-result extras.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
