/*
 * Runs two native checks through a WindowSwitcher and reports each result as PASS or FAIL. prepare
 * initialises the native side, and scan stores the two results only when preparation succeeded.
 * onFinish pushes the results under two report keys at the current timestamp, and onAttach
 * releases the native side; the manager calls onAttach when it deactivates this sensor.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.Context;

import com.garrobex.security.mtd.logging.ExceptionLogger;
import com.garrobex.security.mtd.nativebridge.WindowSwitcher;

public final class DynamicsIntegritySensor extends AbstractSensor {

    private static final String TAG = "DCDI";

    static DynamicsIntegritySensor instance;
    private WindowSwitcher dynamicsChecker = null;
    /**
     * Both results start false, so a check whose result was never stored reports FAIL.
     */
    private boolean integrityPassed = false;
    private boolean signaturePassed = false;


    private DynamicsIntegritySensor() throws Exception {
        sensorId = ReportKeys.SensorType.DYNAMICS_INTEGRITY_SENSOR.getId();
        // If building the checker throws, getInstance throws too and instance stays null, so the
        // next call tries again.
        dynamicsChecker = new WindowSwitcher();
    }

    public static DynamicsIntegritySensor getInstance() throws Exception {
        if (instance == null) {
            instance = new DynamicsIntegritySensor();
        }
        return instance;
    }

    @Override
    public final void prepare(Context context) throws Exception {
        ExceptionLogger.logError(new Throwable(), TAG, "");
        super.prepare(context);
        dynamicsChecker.initNative();
    }

    @Override
    public final void scan() {
        super.scan();
        if (prepared) {
            this.integrityPassed = WindowSwitcher.switchWindowOne();
            this.signaturePassed = WindowSwitcher.switchWindowTwo();
        }
        ExceptionLogger.logError(new Throwable(), TAG, integrityPassed+":"+signaturePassed);
    }

    @Override
    public final void onFinish() {
        ExceptionLogger.logError(new Throwable(), TAG, "");
        super.onFinish();
        if (prepared) {
            // The storage self-test keys receive the two check results at the same timestamp.
            reporter.pushString(currentTimestamp, ReportKeys.secureFileStorageSelfTestKey, integrityPassed ? "PASS" : "FAIL");
            reporter.pushString(currentTimestamp, ReportKeys.secureDbStorageSelfTestKey, signaturePassed ? "PASS" : "FAIL");
        }
    }

    @Override
    public final void onAttach(Context Context) {
        ExceptionLogger.logError(new Throwable(), TAG, "");
        super.onAttach(Context);
        dynamicsChecker.releaseNative();
    }

}
