/*
 * Polling sensor that runs getprop and reports each property as a name/value map. onStart launches
 * a PropertiesTask on the thread pool with this sensor as its callback, unless a task is already
 * running. scan rebuilds properties from the command output. onFinish pushes the collected maps
 * through reporter when the sensor is running, then advances lastTimestamp.
 */
package com.garrobex.security.mtd.datacollection;

import android.os.AsyncTask;

import com.garrobex.security.mtd.logging.ExceptionLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

final class SystemPropertiesSensor extends PollingSensor {

    private static SystemPropertiesSensor instance;

    /**
     * Keyed by property name, so a name seen twice keeps the later line's value; null until the
     * first scan.
     */
    private HashMap<String, HashMap<String, String>> properties;

    private SystemPropertiesSensor() {
        sensorId = ReportKeys.SensorType.SYSTEM_PROPERTIES_SENSOR.getId();
    }

    static SystemPropertiesSensor getInstance() {
        if (instance == null) {
            instance = new SystemPropertiesSensor();
        }
        return instance;
    }

    @Override
    public final void scan() {

        ExceptionLogger.logError(new Throwable(), "DCSP", "");
        // The base scan stamps currentTimestamp before the command runs.
        super.scan();
        properties = new HashMap<>();
        Process p;
        try {
            p = new ProcessBuilder("/system/bin/getprop").redirectErrorStream(true).start();
            BufferedReader in  = new BufferedReader(
                                    new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // The empty check guards charAt(0); lines starting with '#' are skipped.
                if (!line.equals("")) {
                    if (line.charAt(0) != '#') {
                        // "[ro.build.type]: [user]" becomes "ro.build.type: user", which splits
                        // into name "ro.build.type" and value "user". The value is all the text
                        // after the first colon, colons included.
                        line = line.replaceAll("\\[|\\]", "");
                        // replaceAll strips every bracket, including any inside a value, so "[a]:
                        // [x[1]]" becomes "a: x1". Lines with no colon give one item and are
                        // dropped.
                        String[] items = line.split(":", 2);
                        if (items.length > 1) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(ReportKeys.systemPropertyNameKey, items[0].trim());
                            map.put(ReportKeys.systemPropertyValueKey, items[1].trim());
                            properties.put(items[0].trim(), map);
                        }
                    }
                }
            }

            // Reached only after readLine has returned null at the end of the output.
            p.destroy();

        } catch (IOException e) {
            ExceptionLogger.logStackTrace("DCSP", "", e);
        }
    }

    @Override
    public final void onFinish() {
        ExceptionLogger.logError(new Throwable(), "DCSP", "");
        // Nothing is pushed before the first scan or while the sensor is not running;
        // lastTimestamp moves only when a push happens.
        if (properties != null && running) {
            reporter.pushArray(currentTimestamp, ReportKeys.systemPropertiesKey,
                    properties.values().toArray());
            lastTimestamp = currentTimestamp;
        }
    }

    @Override
    public final void onStart() {
        ExceptionLogger.logError(new Throwable(), "DCSP", "");
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // An AsyncTask can execute only once, so a finished task is replaced, while a pending one
        // is reused.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            task = new PropertiesTask(this);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class PropertiesTask extends SensorAsyncTask {
        private final String tag = PropertiesTask.class.getSimpleName();

        private PropertiesTask(SensorCallback callback) {
            super(callback);
        }
    }

}
