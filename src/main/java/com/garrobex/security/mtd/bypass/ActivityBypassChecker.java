/*
 * Decides whether an activity may proceed by asking a bypass service, looked up once from the
 * service registry in the constructor, whether the activity is a bypass activity and whether
 * bypass is enabled.
 */
package com.garrobex.security.mtd.bypass;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.garrobex.security.mtd.activity.ActivityChecker;
import com.garrobex.security.mtd.services.ServiceRegistry;
import com.solmetro.gd.ndkproxy.bypass.GDBypassAbilityImpl;
import com.solmetro.gt.ndkproxy.util.GTLog;

public class ActivityBypassChecker implements ActivityChecker {
    private GDBypassAbilityImpl bypassService;

    public ActivityBypassChecker() {
        bypassService = (GDBypassAbilityImpl) ServiceRegistry.getInstance().getService("dynamics_bypass_service");
    }
    @Override
    public final boolean isAllowed(Activity activity) {
        boolean isByPassActivity;
        try {
            PackageManager packageManager = activity.getPackageManager();
            // The manifest entry's name is used first; if the package manager cannot find the
            // component, the catch falls back to the component's class name.
            ActivityInfo ai = packageManager.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            isByPassActivity = bypassService.isBypassActivity(ai.name);
        }
        catch (PackageManager.NameNotFoundException e) {
            GTLog.logTagged(12, ActivityBypassChecker.class.getSimpleName(), "Cannot check if activity is bypass. Using the second solution.\n");

            isByPassActivity = bypassService.isBypassActivity(activity.getComponentName().getClassName());
        }
        // Returns false only when both checks hold; the non-short-circuit & calls isBypassEnabled
        // even for non-bypass activities.
        return !(isByPassActivity & bypassService.isBypassEnabled());
    }
}
