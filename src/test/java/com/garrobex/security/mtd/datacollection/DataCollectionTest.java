/*
 * Runs DataCollectionService under Device.Runner, with logs, files and system properties set
 * through Device and the policy set through MtdEngine. The service is created once and bound, so
 * the start done through MtdEngine.start reaches this instance. The service schedules its polls on
 * the AlarmManager. The test fires those alarms by hand. deliverStartCommands then passes every
 * queued start of the service to onStartCommand. Every report is read back as the last value the
 * engine received under a ReportKeys key.
 */
package com.garrobex.security.mtd.datacollection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.solmetro.gd.utils.GDInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.device.Device;
import stubs.gd.GDContainer;
import stubs.gd.MtdEngine;

@RunWith(Device.Runner.class)
@Config(application = Application.class, instrumentedPackages = "com.garrobex.security.mtd.datacollection")
public class DataCollectionTest {

    /**
     * Poll intervals are in seconds and become alarm intervals in milliseconds: apps 300 becomes
     * 300_000, files 600 becomes 600_000, and properties 900 becomes 900_000.
     */
    private static final String COLLECTING = "{\"mEnabled\":true,\"mDataCollection\":{\"mDataCollectionEnabled\":true,"
            + "\"mBatterySensorEnabled\":true,\"mAppsSensorEnabled\":true,\"mAppsSensorPollInterval\":300,"
            + "\"mFilesSensorEnabled\":true,\"mFilesSensorPollInterval\":600,"
            + "\"mPropertiesSensorEnabled\":true,\"mPropertiesSensorPollInterval\":900,"
            + "\"mDeviceSecuritySensorEnabled\":true}}";

    private Application app;
    private ServiceController<DataCollectionService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run at once on the calling thread, so their results exist when the assertions
        // run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GDInit.initialize(app, GDInit.Mode.UI);
        GDContainer.setUnlocked();
        service = Robolectric.buildService(DataCollectionService.class).create();
        // Binding to the service's component returns this instance's binder, so binding and the
        // start commands delivered later reach the same object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataCollectionService.class),
                service.get().onBind(new Intent()));
    }

    @Test
    public void sensorsFeedTheEngineWhenTheServicePollsThemOnItsAlarms() throws Exception {
        // The device's logs, files and properties are set before the engine starts, so the first
        // polls see them.
        Device.log("I/boot: started");
        Device.log("W/net: no route");
        Device.file("/proc/mounts", "rootfs / rootfs ro 0 0\n/dev/block/dm-0 /system ext4 ro 0 0");
        Device.setProperty("ro.build.fingerprint", "vendor/device:15/AP3A");
        Device.file("/system/etc/security/cacerts/1a2b3c4d.0", "certificate");
        MtdEngine.setPolicy(COLLECTING);

        MtdEngine.start(app);
        // After the start's main-thread work, the installed apps and the storage self-test are
        // already reported, before any alarm fires.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getPackageManager().getInstalledPackages(0).size(),
                ((Object[]) last(ReportKeys.applicationsKey)).length);
        assertEquals("PASS", last(ReportKeys.secureFileStorageSelfTestKey));
        // Maps each alarm's repeat interval to its intent's action. Alarms that share an interval
        // keep only the last action seen.
        final Map<Long, String> alarms = new HashMap<>();
        for (ScheduledAlarm alarm : alarms()) {
            alarms.put(alarm.getIntervalMs(), shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertEquals("DataCollectionService.intent.action.DATA_UPLOAD", alarms.get(60_000L));
        assertEquals(DataCollectionService.INTENT_ACTION_SENSOR_POLLING, alarms.get(300_000L));
        assertEquals(DataCollectionService.INTENT_ACTION_SENSOR_POLLING, alarms.get(900_000L));

        // Firing an alarm only queues a start of the service; the start reaches the service
        // through deliverStartCommands.
        for (ScheduledAlarm alarm : alarms()) {
            shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        }
        deliverStartCommands();

        // Each log line ends with a newline, including the last one.
        assertEquals("I/boot: started\nW/net: no route\n", last(ReportKeys.logsKey));
        assertArrayEquals(new Object[] {"rootfs / rootfs ro 0 0", "/dev/block/dm-0 /system ext4 ro 0 0"},
                (Object[]) last(ReportKeys.procMountsKey));
        // The properties report is an array of maps, and the first map holds the one property set
        // above.
        final Map<?, ?> property = (Map<?, ?>) ((Object[]) last(ReportKeys.systemPropertiesKey))[0];
        assertEquals("ro.build.fingerprint", property.get(ReportKeys.systemPropertyNameKey));
        assertEquals("vendor/device:15/AP3A", property.get(ReportKeys.systemPropertyValueKey));
        assertEquals("/system/etc/security/cacerts/1a2b3c4d.0",
                ((Map<?, ?>) ((Object[]) last(ReportKeys.caCertsKey))[0]).get(ReportKeys.filePathKey));
        // /proc/mounts was created through Device, so the files report lists it.
        assertTrue(paths(ReportKeys.filesKey).contains("/proc/mounts"));

        // The file is added after the first files poll. The next 600_000 ms poll reports it with
        // its two parent directories. They are sorted because the report's order is not fixed.
        Device.file("/data/local/tmp/dropped", "payload");
        fireAlarm(600_000L);
        assertEquals(List.of("/data/local", "/data/local/tmp", "/data/local/tmp/dropped"), sorted(paths(ReportKeys.filesAddedKey)));
    }

    @Test
    public void sensorsThePolicyNoLongerWantsStopReporting() throws Exception {
        MtdEngine.setPolicy(COLLECTING);
        MtdEngine.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartCommands();
        // The number of logs reports after the first full collection is the baseline.
        final int logs = MtdEngine.data(ReportKeys.logsKey).size();

        // The same policy is used, except that the apps sensor is turned off, followed by a new
        // start, its start commands, and a resume.
        MtdEngine.setPolicy(COLLECTING.replace("\"mAppsSensorEnabled\":true", "\"mAppsSensorEnabled\":false"));
        MtdEngine.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartCommands();
        MtdEngine.resume(app);
        deliverStartCommands();

        // The logs report count must not grow across the restart and resume, and no alarm at the
        // apps interval of 300_000 ms may remain.
        assertEquals(logs, MtdEngine.data(ReportKeys.logsKey).size());
        for (ScheduledAlarm alarm : alarms()) {
            assertTrue(alarm.getIntervalMs() != 300_000L);
        }
    }

    @Test
    public void batteryReportsItsLevelAndChargeState() {
        // A sticky broadcast is read as soon as a receiver registers. Level 80 of scale 100 gives
        // 0.8f, and charging on AC gives "plugged".
        app.sendStickyBroadcast(battery(80, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        MtdEngine.setPolicy(COLLECTING);
        MtdEngine.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.8f, last(ReportKeys.batteryLevelKey));
        assertEquals("plugged", last(ReportKeys.batteryStateKey));

        // A disconnect alone carries no level, so the last level reported stays 0.8f.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.8f, last(ReportKeys.batteryLevelKey));

        // A new sticky state of level 60, not charging, with plugged 0, gives 0.6f and "not
        // charging".
        app.sendStickyBroadcast(battery(60, BatteryManager.BATTERY_STATUS_NOT_CHARGING, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.6f, last(ReportKeys.batteryLevelKey));
        assertEquals("not charging", last(ReportKeys.batteryStateKey));
    }

    private static Intent battery(final int level, final int status, final int plugged) {
        // The scale is always 100, so a level n is reported as n/100.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * Fires every alarm that repeats at the given interval, then hands the queued starts to the
     * service.
     */
    private void fireAlarm(final long interval) {
        for (ScheduledAlarm alarm : alarms()) {
            if (alarm.getIntervalMs() == interval) {
                shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
            }
        }
        deliverStartCommands();
    }

    /** Plays the system: each start of the service reaches it. */
    private void deliverStartCommands() {
        // Drains the queue of started services. Intents for other components are dropped, and each
        // remaining one is delivered with flags 0 and start ID 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (DataCollectionService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    private static Object last(final String key) {
        // values.get(-1) throws on an empty list, so a key that has never been reported fails the
        // test here.
        final List<Object> values = MtdEngine.data(key);
        return values.get(values.size() - 1);
    }

    /**
     * Each entry of the last report is a map, and only its file path is kept.
     */
    private static List<String> paths(final String key) {
        final List<String> paths = new java.util.ArrayList<>();
        for (Object file : (Object[]) last(key)) {
            paths.add((String) ((Map<?, ?>) file).get(ReportKeys.filePathKey));
        }
        return paths;
    }

    private static List<String> sorted(final List<String> list) {
        // Sorts the given list in place and returns that same list.
        java.util.Collections.sort(list);
        return list;
    }
}
