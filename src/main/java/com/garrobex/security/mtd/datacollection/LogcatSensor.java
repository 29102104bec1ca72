/*
 * Runs `logcat -d`, which dumps the current log buffer and exits, and gathers its standard output
 * into one string. onFinish pushes that string under the logs key when the sensor is prepared.
 * onStart follows the same pattern as the other polling sensors: it skips a running task, replaces
 * a finished one, and runs scan then onFinish through SensorAsyncTask.
 */
package com.garrobex.security.mtd.datacollection;

import android.os.AsyncTask;

import com.garrobex.security.mtd.logging.ExceptionLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class LogcatSensor extends PollingSensor {

    /**
     * Kept between runs; when exec or reading fails, scan returns without resetting it, so the
     * next onFinish pushes the earlier output again.
     */
    private String logOutput;

    private static LogcatSensor instance = null;

    static LogcatSensor getInstance() {
        if (instance == null) {
            instance = new LogcatSensor();
        }
        return instance;
    }

    private LogcatSensor() {
        sensorId = ReportKeys.SensorType.LOGS_SENSOR.getId();
    }

    @Override
    public final void scan() {
        super.scan();

        String line;
        StringBuilder output = new StringBuilder();
        Process process;

        try {
            process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream())
            );

            // One line of the log a line, as logcat gives them.
            while ((line = bufferedReader.readLine()) != null) {
                 // readLine strips line terminators, so the newline is added back to keep one log
                 // line per text line.
                 output.append(line).append('\n');
            }
        } catch (IOException e) {
            ExceptionLogger.logStackTrace("DCLS", "", e);
            return;
        }
        logOutput = output.toString();
        ExceptionLogger.logError(new Throwable(), "DCLS", " " + logOutput);
    }

    @Override
    public final void onFinish() {
        ExceptionLogger.logError(new Throwable(), "DCLS", "");

        // Null until the first successful scan, so nothing is pushed before logcat has been read
        // once.
        if (logOutput != null && prepared) {
            reporter.pushString(currentTimestamp, ReportKeys.logsKey, logOutput);
            lastTimestamp = currentTimestamp;
        }
    }

    @Override
    public final void onStart() {
        ExceptionLogger.logError(new Throwable(), "DCLS", " ");
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // A finished AsyncTask cannot run again, so a new LogcatTask is created; a pending one is
        // executed as is.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            task = new LogcatTask(this);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * AsyncTask that runs a scan of the logcat sensor.
     */
    private static class LogcatTask extends SensorAsyncTask {
        private static final String tag = LogcatTask.class.getSimpleName();

        private LogcatTask(SensorCallback listener) {
            super(listener);
        }
    }
}
