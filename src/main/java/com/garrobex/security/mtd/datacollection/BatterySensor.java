/*
 * Follows battery level and charge state from battery-changed and power connect and disconnect
 * broadcasts. prepare registers the receiver, and onAttach unregisters it once prepared. The
 * receiver turns each broadcast into a level fraction and a state string and passes them to
 * onBatteryChanged or onPowerChanged. Those update the shared current and previous values and
 * timestamps, then call onFinish, which pushes level, state and drain to the shared reporter.
 * Drain is computed only after a nonzero previous level exists and the level has moved by at least
 * 0.005.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.garrobex.security.mtd.logging.ExceptionLogger;

/**
 * Store battery level and current battery status, also calculate power
 * consumption in relation to previous values.
 */
final class BatterySensor extends AbstractSensor
{
    private BatteryReceiver receiver;
    /**
     * Fraction of full charge, level over scale, e.g. 45/100 gives 0.45.
     */
    private float batteryLevel;
    private float previousLevel;
    private String previousState;
    private String batteryState;
    /**
     * Loss of charge fraction per hour: positive while discharging, negative while charging, and 0
     * until a second qualifying reading.
     */
    private float batteryDrain;
    private float lastDrainRate;
    private static BatterySensor instance = null;

    private BatterySensor()
    {
        sensorId = ReportKeys.SensorType.BATTERY_SENSOR.getId();
        receiver = new BatteryReceiver();
    }

    static BatterySensor getInstance()
    {
        if (instance == null)
            instance = new BatterySensor();

        return instance;
    }

    class BatteryReceiver extends AbstractReceiver
    {
        private final String tag = BatteryReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent == null)
                return;

            ExceptionLogger.logError(new Throwable(), tag, " " + intent.getAction());

            long timestamp = System.currentTimeMillis();

            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
            {
                // The float cast comes before the division, so 45/100 gives 0.45, not integer 0.
                // With both extras missing, -1/-1 gives 1.0.
                float level = (float)intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
                        -1) / intent.getIntExtra(BatteryManager.EXTRA_SCALE,
                        -1);
                String state = getChargeStatus(intent);
                onBatteryChanged(level, state, timestamp);
            } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())||
                    Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction()))
            {
                // Power broadcasts carry no battery extras: level and status are those of the
                // last battery broadcast, which the system keeps.
                Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // If no sticky battery broadcast exists, the power intent itself is read; its
                // missing extras give a level of 1.0 and an unknown state.
                if (battery != null)
                    intent = battery;
                float level = (float)intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
                        -1) / intent.getIntExtra(BatteryManager.EXTRA_SCALE,
                        -1);
                String state = getChargeStatus(intent);
                onPowerChanged(level, state, timestamp);
            }
        }

        private static String getChargeStatus(Intent intent)
        {
            // The default status matches none of the statuses tested below, so a missing extra
            // leaves the state unknown unless a plug source is present.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    6);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            String chargeState = unknownStatus;
            // A plug source wins over status, so a device charging over USB reports "plugged", not
            // "charging".
            if (plugged == BatteryManager.BATTERY_PLUGGED_AC  ||
                    plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                    plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                chargeState = pluggedStatus;
            } else if(status == BatteryManager.BATTERY_STATUS_FULL) {
                chargeState = fullStatus;
            } else if(status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                chargeState = dischargingStatus;
            } else if(status == BatteryManager.BATTERY_STATUS_CHARGING) {
                chargeState = chargingStatus;
            } else if(status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                chargeState = notChargingStatus;
            }
            return chargeState;
        }
    }

    @Override
    public final void prepare(Context context) throws Exception
    {
        ExceptionLogger.logError(new Throwable(), "DCBS", "");
        super.prepare(context);

        // previousLevel and previousState are not reset, so a second prepare keeps the old
        // baseline.
        batteryLevel = 0;
        batteryDrain = 0;
        batteryState = unknownStatus;
        IntentFilter batteryIntent = new IntentFilter();
        batteryIntent.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryIntent.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryIntent.addAction(Intent.ACTION_POWER_DISCONNECTED);
        context.registerReceiver(receiver, batteryIntent);
    }

    @Override
    public final void onAttach(Context context)
    {
        ExceptionLogger.logError(new Throwable(), "DCBS", "");
        if (prepared)
            context.unregisterReceiver(receiver);
    }

    private void onBatteryChanged(float batteryLevel, String batteryState, long timestamp)
    {
        ExceptionLogger.logError(new Throwable(), "DCBS", "");

        currentTimestamp = timestamp;
        this.batteryLevel = batteryLevel;
        this.batteryState = batteryState;

        // Once a baseline exists, moves under 0.005 (half a percent at scale 100) push nothing and
        // leave the baseline and lastTimestamp as they were, so the next drain covers the whole
        // interval.
        if ((previousLevel != 0f) && Math.abs(batteryLevel - previousLevel) < 0.005)
            return;

        // The field's default 0 means no earlier reading; a real level of 0.0 is handled the same
        // way.
        if (previousLevel == 0f)
        {
            // Previous level is unknown, so only report current values
            onFinish();
        }
        else
        {
            // 3.6e6 ms is one hour. A drop from 0.80 to 0.79 over 600000 ms gives
            // -0.01*3.6e6/600000 = -0.06, which is negated to a drain of 0.06 per hour.
            double drain = (batteryLevel - previousLevel) * 3.6e6;
            this.batteryDrain = -(float)(drain / (currentTimestamp - lastTimestamp));
            onFinish();
            this.lastDrainRate = batteryDrain;
            // When the state also differs from the previous one, onFinish runs again with the same
            // values.
            if (!this.batteryState.equals(previousState))
                onFinish();
        }
        // These become the baseline the next drain is measured from.
        this.previousLevel = this.batteryLevel;
        this.previousState = this.batteryState;
        this.lastTimestamp = currentTimestamp;
    }

    private void onPowerChanged(float batteryLevel, String batteryState, long timestamp)
    {
        ExceptionLogger.logError(new Throwable(), "DCBS", "");
        currentTimestamp = timestamp;
        this.batteryLevel = batteryLevel;
        this.batteryState = batteryState;

        // Pushes only on a state change and never on the first event, but always moves the
        // baseline, so the next drain starts from this power event.
        if (previousState != null && !this.batteryState.equals(previousState))
            onFinish();
        this.previousLevel = this.batteryLevel;
        this.previousState = this.batteryState;
        lastTimestamp = currentTimestamp;
    }

    @Override
    public final void onFinish()
    {
        ExceptionLogger.logError(new Throwable(), "DCBS", batteryLevel + ":" + batteryDrain + ":" + batteryState);
        // All three values go out under one timestamp; drain keeps its last computed value when it
        // was not recomputed.
        reporter.pushFloat(currentTimestamp, ReportKeys.batteryLevelKey, batteryLevel);
        reporter.pushString(currentTimestamp, ReportKeys.batteryStateKey, batteryState);
        reporter.pushFloat(currentTimestamp, ReportKeys.batteryDrainKey, batteryDrain);
    }

    /**
     * State strings reported under batteryStateKey.
     */
    static String pluggedStatus = "plugged";
    static String unpluggedStatus = "unplugged";
    static String dischargingStatus = "discharging";
    static String chargingStatus = "charging";
    static String notChargingStatus = "not charging";
    static String fullStatus = "full";
    static String unknownStatus = "unknown";

}
