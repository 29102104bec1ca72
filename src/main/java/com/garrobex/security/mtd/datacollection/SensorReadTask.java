/*
 * Reads a map of sensors on a background task, one sensor at a time. Polling sensors are started
 * with the service and other sensors are prepared with the context. Sensors whose weight is
 * exactly 0 are also scanned and finished on the spot. Each sensor runs in its own try, so a
 * failing sensor is logged and the loop continues; the task returns null and does nothing after
 * execution.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.Context;

import com.garrobex.security.mtd.BackgroundTask;
import com.garrobex.security.mtd.logging.ExceptionLogger;
import com.garrobex.security.mtd.engine.MtdManager;

import java.util.HashMap;
import java.util.Map;

public class SensorReadTask extends BackgroundTask {

    private static final String TAG = SensorReadTask.class.getSimpleName();
    private Context context;
    private HashMap<Integer, SensorCallback> sensors;
    private DataCollectionService service;
    private MtdManager mtdManager;
    private boolean isPeriodic;

    @Override
    protected Object doInBackground(Object[] args) {
        return readSensors();
    }

    @Override
    protected void onPostExecute(Object o) {

    }

    @Override
    protected void onCancelled() {
        ExceptionLogger.logError(new Throwable(), TAG, "");
    }

    SensorReadTask(Context context,HashMap<Integer, SensorCallback> sensors, DataCollectionService service, boolean isPeriodic) {
        this.context = context;
        // The map is kept as given; the manager passes its own activeSensors map, not a copy.
        this.sensors = sensors;
        this.service = service;
        mtdManager = MtdManager.getInstance();
        this.isPeriodic = isPeriodic;
    }

    private Void readSensors() {
        for (Map.Entry<Integer, SensorCallback> e : sensors.entrySet()) {
            try {
                SensorCallback sensor = e.getValue();
                ExceptionLogger.logError(new Throwable(), TAG, "");
                if (sensor instanceof PollingSensor) {
                    ((PollingSensor) sensor).start2(context, service);
                } else {
                    sensor.prepare(context);
                }
                // Sensors with any other weight are only started or prepared here and are not
                // scanned.
                if (sensor.getWeight() == 0f) {
                    sensor.scan();
                    sensor.onFinish();
                }
            } catch (Exception ex) {
                ExceptionLogger.logStackTrace(TAG, "", ex);
            }
        }
        return null;
    }
}
