/*
 * Operations SensorAsyncTask relies on: scan runs on a background thread, then onFinish reports
 * the results.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.Context;

interface SensorCallback {
    void scan();
    void prepare(Context context) throws Exception;
    void onStart();
    void onFinish();

    void onAttach(Context appContext);

    float getWeight();
    int getId();

    void onProgress(float progress);
}
