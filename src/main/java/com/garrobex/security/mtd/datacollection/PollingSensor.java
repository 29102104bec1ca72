package com.garrobex.security.mtd.datacollection;

import android.content.Context;
import android.os.AsyncTask;

import com.garrobex.security.mtd.logging.ExceptionLogger;

/**
 * Base for sensors that scan on a schedule and run their work in a SensorAsyncTask.
 */
abstract class PollingSensor extends AbstractSensor {
    /** Weight value set through onProgress. */
    private float   value;

    SensorAsyncTask task;

    /** Set while the sensor is scheduled with the service. */
    boolean running;

    @Override
    public final void prepare(final Context context) throws Exception {
        ExceptionLogger.logError(new Throwable(), "DCAPS", "");
        super.prepare(context);
    }

    /** Prepares the sensor and schedules it with the given service, if any. */
    void start2(final Context context, final DataCollectionService service) throws Exception {
        ExceptionLogger.logError(new Throwable(), "DCAPS", "");
        prepare(context);
        if (service != null) {
            service.scheduleSensor(this);
            running = true;
        }
    }
    
    @Override
    /** Assigns current time as the time when scan has been performed */
    public void scan() {
        ExceptionLogger.logError(new Throwable(), "DCAPS", "");
        currentTimestamp = System.currentTimeMillis();
    }

    @Override
    public final void onAttach(final Context context) {}

    @Override
    public final void onProgress(final float weight) {
        ExceptionLogger.logError(new Throwable(), "DCAPS", "");
        value = weight;
    }

    @Override
    public final float getWeight() {
        ExceptionLogger.logError(new Throwable(), "DCAPS", "");
        return value;
    }

    /** Stops sensor. */
    final void stop(final Context context, final DataCollectionService service) {
        ExceptionLogger.logError(new Throwable(), "DCAPS", "");
        onAttach(context);

        // Only a running sensor is unscheduled. Its task is interrupted only while in RUNNING
        // state, and then the sensor is marked stopped, so a second call does nothing.
        if (running) {
            service.cancelSensor(this);
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
            running = false;
        }
    }
}
