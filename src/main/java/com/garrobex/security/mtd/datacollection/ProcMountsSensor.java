/*
 * Reads /proc/mounts in one go and splits it into one string per mount line; onFinish pushes that
 * array under the proc-mounts key when the sensor is prepared. Tasks are started the same way as
 * in the other polling sensors: a running task is left alone, and the sensor's scan and onFinish
 * run in the background via SensorAsyncTask.
 */
package com.garrobex.security.mtd.datacollection;

import android.os.AsyncTask;

import com.garrobex.security.mtd.logging.ExceptionLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class ProcMountsSensor extends PollingSensor {

    private String[] mountEntries;

    private static ProcMountsSensor instance = null;

    static ProcMountsSensor getInstance() {
        if (instance == null) {
            instance = new ProcMountsSensor();
        }
        return instance;
    }

    private ProcMountsSensor() {
        sensorId = ReportKeys.SensorType.PROC_MOUNTS_SENSOR.getId();
    }

    @Override
    public final void scan() {
        ExceptionLogger.logError(new Throwable(), "DCPM", "");
        super.scan();

        String data;

        Path path = Paths.get("/proc/mounts");
        try {
            byte[] contents = Files.readAllBytes(path);
            // Decoded with the platform default charset.
            data = new String(contents);
        } catch (IOException e) {
            // "".split gives a single empty string, so a failed read is still pushed as a
            // one-element array rather than skipped.
            data = "";
            ExceptionLogger.logStackTrace("DCPM", "", e);
        }
        // One mount an entry, as the file gives them a line each.
        mountEntries = data.split("\n");
    }

    @Override
    public final void onFinish() {
        ExceptionLogger.logError(new Throwable(), "DCPM", "");

        // The null check only skips finishes that come before the first scan.
        if (mountEntries != null && prepared) {
            reporter.pushArray(
                    currentTimestamp,
                    ReportKeys.procMountsKey,
                    mountEntries
                    );
            lastTimestamp = currentTimestamp;
        }
    }

    @Override
    public final void onStart() {
        ExceptionLogger.logError(new Throwable(), "DCPM", "");
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // A finished AsyncTask cannot be executed again, hence the new ProcMountsTask.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            task = new ProcMountsTask(this);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * AsyncTask that runs a scan of the /proc/mounts sensor.
     */
    private static class ProcMountsTask extends SensorAsyncTask {
        private static final String tag = ProcMountsTask.class.getSimpleName();

        private ProcMountsTask(SensorCallback listener) {
            super(listener);
        }
    }
}
