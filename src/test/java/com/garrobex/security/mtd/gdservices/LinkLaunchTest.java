/*
 * Registers two providers of service "com.example.open" 1.0 and one activity that views the
 * gdservice scheme. It then resolves a link that names one of the providers. The resulting
 * LaunchPlan must hold only that provider and the viewer activity, while a link without version or
 * method yields no service. Finally it launches the activity and sends the link to the provider
 * over ICC. The request's JSON is read on the browser peer's side.
 */
package com.garrobex.security.mtd.gdservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.garrobex.security.mtd.launch.ActivityLauncher;
import com.garrobex.security.mtd.launch.LaunchPlan;
import com.garrobex.security.mtd.launch.LinkResolver;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.utils.GDInit;
import com.solmetro.gt.icc.IccPeer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.gd.GDContainer;
import stubs.gt.ShadowIccConnection;

/** S14: a service link resolves to its provider and the activities that view it; each can be launched. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkLaunchTest {

    @Test
    public void serviceLinkGoesToItsProviderOrToAnActivity() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        GDInit.initialize(application, GDInit.Mode.UI);
        GDContainer.setUnlocked();
        final IccPeer browser = new IccPeer(application, "com.example.browser");
        // A second provider of the same service and version. The link's provider query must narrow
        // the endpoints to the browser only.
        GDContainer.addServiceProvider("com.example.other", "com.example.other", "com.example.open", "1.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION);
        GDContainer.addServiceProvider("com.example.browser", browser.packageName, "com.example.open", "1.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION);
        final ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(viewer);
        // The viewer is found through this filter of VIEW, DEFAULT and the gdservice scheme.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("gdservice");
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        // The link has the service ID as host, the version, then the method, then the provider in
        // the query.
        final String link = "gdservice://com.example.open/1.0/open?provider=com.example.browser";
        final LaunchPlan plan = LinkResolver.create(new Intent(Intent.ACTION_VIEW, Uri.parse(link)),
                new GdServiceProviderLookup(), application).resolve();
        assertEquals(1, plan.serviceEndpoints.size());
        assertEquals(browser.packageName, plan.serviceEndpoints.get(0).name);
        assertEquals(1, plan.activityEndpoints.size());
        // The host alone gives no version or method, so the plan's service is null.
        assertNull(LinkResolver.create(new Intent(Intent.ACTION_VIEW, Uri.parse("gdservice://incomplete")),
                new GdServiceProviderLookup(), application).resolve().service);

        new ActivityLauncher(plan.activityEndpoints.get(0), plan.intent).launch(application);
        assertEquals(viewer, shadowOf(application).getNextStartedActivity().getComponent());

        // The send goes to the endpoint the plan chose, and the browser peer must accept the
        // connection to read it.
        new GdServiceSender(plan.serviceEndpoints.get(0), plan.data).send();
        // try-with-resources closes the peer socket even when an assertion fails.
        try (ShadowIccConnection.Peer socket = browser.acceptConnection()) {
            final JSONObject request = new JSONObject(socket.receive().json);
            assertEquals("open", request.getString("method"));
            // Element 1 of __jsonclass__ is an array, and its first object's url must be the whole
            // link unchanged.
            assertEquals(link, request.getJSONObject("params").getJSONArray("__jsonclass__").getJSONArray(1)
                    .getJSONObject(0).getString("url"));
        }
    }
}
