/*
 * Checks two helpers. The wear checker logs one GD initialization error for each thing the
 * manifest lacks, and none once the listener service and the Play services version are added. The
 * themed inflater inflates views whose configuration follows the forced default night mode.
 */
package com.garrobex.security.mtd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.garrobex.security.mtd.ui2.ThemedInflater;
import com.garrobex.security.mtd.wear.WearManifestChecker;
import com.solmetro.gd.utils.GDInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** S14: the wear checker reads the manifest; the themed inflater follows the application's forced night mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpersTest {

    /**
     * Counts the log lines tagged GD that start with the prefix InitChecker.logError adds.
     */
    private static long initializationErrors() {
        return ShadowLog.getLogsForTag("GD").stream().filter(log -> log.msg.startsWith("GD initialization:")).count();
    }

    @Test
    public void wearCheckerReportsWhatTheManifestLacks() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        // Initialized first, so the checker can reach the application context.
        GDInit.initialize(application, GDInit.Mode.UI);
        WearManifestChecker.checkGooglePlayServices();
        // The bare test manifest lacks three things the checker looks for.
        assertEquals(3, initializationErrors());

        final PackageManager packageManager = application.getPackageManager();
        // Adds the wear listener service and marks it exported, then installs the package again
        // with the Play services version in its metadata.
        final ServiceInfo service = shadowOf(packageManager).addServiceIfNotPresent(new ComponentName(application,
                "com.solmetro.gt.wearsupport.GTWearInterDeviceListenService"));
        service.exported = true;
        shadowOf(packageManager).addOrUpdateService(service);
        final PackageInfo info = packageManager.getPackageInfo(application.getPackageName(), PackageManager.GET_SERVICES);
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.google.android.gms.version", 7327000);
        shadowOf(packageManager).installPackage(info);
        // Clears the logs, so the count covers only the second check.
        ShadowLog.clear();
        WearManifestChecker.checkGooglePlayServices();
        assertEquals(0, initializationErrors());
    }

    @Test
    public void themedInflaterFollowsTheForcedNightMode() {
        try {
            // The default night mode is process-wide, so the finally block restores following the
            // system; without it, later tests would inflate in night mode.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            final View view = ThemedInflater.inflate(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1);
            // Only the night bits of uiMode are compared, since the other bits describe the device
            // type.
            assertEquals(Configuration.UI_MODE_NIGHT_YES,
                    view.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
