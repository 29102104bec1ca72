/*
 * Base for sensors: gives no-op defaults for the SensorCallback hooks and a zero weight, and holds
 * the state subclasses share, namely per-sensor timestamps and id, a prepared flag set by prepare,
 * and one reporter for all sensors.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.Context;

import com.garrobex.security.mtd.engine.MtdManager;

/**
 * Partial implementation
 */
abstract class AbstractSensor implements SensorCallback
{
    long currentTimestamp;
    long lastTimestamp;
    /**
     * Static, so every sensor's prepare stores MtdManager.getInstance() into the same field that
     * all subclasses push through.
     */
    static MtdManager reporter;
    int sensorId;
    /**
     * Subclasses check this before unregistering receivers; only prepare sets it.
     */
    boolean prepared = false;

    @Override
    public void prepare(Context context) throws Exception
    {
        prepared = true;
        reporter = MtdManager.getInstance();
    }

    @Override
    public int getId()
    {
        return sensorId;
    }

    @Override
    public void onStart() {}

    @Override
    public void onFinish() {}

    @Override
    public void scan() {}

    @Override
    public void onAttach(Context context) {}

    @Override
    public float getWeight()
    {
        return 0;
    }

    @Override
    public void onProgress(float progress) {}


}
