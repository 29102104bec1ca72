package com.garrobex.security.mtd.datacollection;

import com.garrobex.security.mtd.BackgroundTask;
import com.garrobex.security.mtd.logging.ExceptionLogger;

/*
 * Parent class for the scanning sensors' background tasks. Each run calls the sensor's
 * scan and then its finish step, which dispatches the data through the reporter.
 */
abstract class SensorAsyncTask extends BackgroundTask<Void,Void,Void> {
    private SensorCallback listener = null;

    SensorAsyncTask(SensorCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return runWork();
    }

    /**
     * Scan and finish run in order on the background thread. A null listener makes the task do
     * nothing.
     */
    private Void runWork() {
        ExceptionLogger.logError(new Throwable(), "DCW", "");

        if (listener != null) {
            listener.scan();
            listener.onFinish();
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        ExceptionLogger.logError(new Throwable(), "DCW", "");
    }

    /**
     * Nothing to do on the main thread; reporting already happened in the background.
     */
    @Override
    protected void onPostExecute(Void result) {
    }
}
