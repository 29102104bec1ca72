/*
 * Bound by DataCollectionManager, this service drives sensor polls through repeating alarms whose
 * intents come back to itself. Binding schedules a repeating upload alarm every minute, and
 * unbinding or destruction cancels it. scheduleSensor and cancelSensor set or clear one alarm per
 * sensor, keyed by sensor ID, and each also sends the polling intent directly. A polling intent
 * carries the sensor ID. onStartCommand and onHandleIntent resolve that ID against the manager's
 * active sensors and call onStart only on a sensor still found there, once onCreate has set up the
 * background handler.
 */
package com.garrobex.security.mtd.datacollection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.garrobex.security.mtd.logging.ExceptionLogger;

import java.util.Calendar;

/**
 * DataCollectionService schedules the sensor polling and data upload alarms and runs the sensor polls.
 */
public class DataCollectionService extends BaseService {

    private static final String TAG = "DCS";

    /**
     * onBind always returns this binder; the manager casts it to LocalBinder to reach the service
     * instance.
     */
    private final IBinder binder = new LocalBinder();

    private Handler handler;

    private static final String INTENT_ACTION_PREFIX = "DataCollectionService.intent.action.";
    static final String INTENT_ACTION_SENSOR_POLLING = INTENT_ACTION_PREFIX + "SENSOR_POLLING";
    private static final String INTENT_ACTION_DATA_UPLOAD = INTENT_ACTION_PREFIX + "DATA_UPLOAD";
    static final String INTENT_EXTRA_SENSOR_ID = "SENSOR_ID";

    final class LocalBinder extends Binder {
        public final DataCollectionService getService() {
            return DataCollectionService.this;
        }
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            ExceptionLogger.logError(new Throwable(), TAG, action);
            switch (action) {
                case INTENT_ACTION_SENSOR_POLLING:
                    // A missing extra yields ID 0, and any ID with no active sensor is ignored.
                    int sensorId = intent.getIntExtra(INTENT_EXTRA_SENSOR_ID, 0);
                    SensorCallback sensor = DataCollectionManager.getSensor(sensorId);
                    if (sensor != null) {
                        startSensor(sensor);
                    }
                    break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            ExceptionLogger.logError(new Throwable(), TAG, " " + action);
            switch (action) {
                case INTENT_ACTION_SENSOR_POLLING:
                    int sensorId = intent.getIntExtra(INTENT_EXTRA_SENSOR_ID, 0);
                    SensorCallback sensor = DataCollectionManager.getSensor(sensorId);
                    if (sensor != null) {
                        ExceptionLogger.logError(new Throwable(), TAG, " "+ ReportKeys.SensorType.fromId(sensor.getId()));
                        startSensor(sensor);
                    }
                    break;
            }
        }
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which the guard above handles.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The upload alarm lives with the binding: it is scheduled here and cancelled in onUnbind
        // and onDestroy.
        scheduleUpload();
        ExceptionLogger.logError(new Throwable(), TAG, "");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        cancelUpload();
        ExceptionLogger.logError(new Throwable(), TAG, "");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // The handler is created here and checked by startSensor, so sensors start only after
        // onCreate has run.
        HandlerThread backgroundThread = new HandlerThread("DataCollectionService.bg");
        backgroundThread.start();
        handler = new Handler(backgroundThread.getLooper());
        ExceptionLogger.logError(new Throwable(), TAG, "");
    }

    @Override
    public void onDestroy() {
        ExceptionLogger.logError(new Throwable(), TAG, "");
        cancelUpload();
        ExceptionLogger.logError(new Throwable(), TAG, "");
        super.onDestroy();
    }

    private static void startSelf(Context context, Intent intent) {
        startServiceOfClass(context, DataCollectionService.class, intent);
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, DataCollectionService.class);
    }

    final void scheduleSensor(SensorCallback sensor) {
        ExceptionLogger.logError(new Throwable(), TAG, "");
        Intent intent = new Intent(this, DataCollectionService.class);
        intent.setAction(INTENT_ACTION_SENSOR_POLLING);
        intent.putExtra(INTENT_EXTRA_SENSOR_ID, sensor.getId());

        // Using the sensor ID as request code gives each sensor its own PendingIntent.
        // FLAG_UPDATE_CURRENT reuses that PendingIntent and refreshes its extras, so scheduling
        // again replaces that sensor's earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getService(this, sensor.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The cast binds before the multiplication, so the weight is truncated to whole seconds: a
        // weight of 2.7 gives 2000 ms, and any weight below 1 gives 0.
        long x = ((long) sensor.getWeight() * 1000);
        long atTime = Calendar.getInstance().getTimeInMillis();
        ExceptionLogger.logError(new Throwable(), TAG," "+ReportKeys.SensorType.fromId(sensor.getId()).name()+" : "+ atTime +" : "+x);
        // The first alarm is due at once and then repeats every x milliseconds as a wakeup alarm
        // on wall-clock time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, atTime,
                x, pendingIntent);

        // The same intent also goes straight to the service, so the sensor's start does not wait
        // for the alarm.
        startSelf(this, intent);
    }

    private void startSensor(SensorCallback sensor) {
        ExceptionLogger.logError(new Throwable(), TAG, "");
        if (handler != null) {
            sensor.onStart();
        }
    }

    final void cancelSensor(SensorCallback sensor) {
        ExceptionLogger.logError(new Throwable(), TAG, "");
        Intent intent = new Intent(this, DataCollectionService.class);
        intent.setAction(INTENT_ACTION_SENSOR_POLLING);
        intent.putExtra(INTENT_EXTRA_SENSOR_ID, sensor.getId());

        // The action, request code and component match those used in scheduleSensor, which is what
        // lets cancel find and remove that sensor's alarm; extras play no part in the match.
        PendingIntent pendingIntent = PendingIntent.getService(this, sensor.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        ExceptionLogger.logError(new Throwable(), TAG," "+ReportKeys.SensorType.fromId(sensor.getId()).name());
        alarmManager.cancel(pendingIntent);

        // This direct polling intent still reaches onStartCommand, which starts the sensor only if
        // it is still in the active map.
        startSelf(this, intent);
    }

    // Timer for uploading data
    private void scheduleUpload() {
        ExceptionLogger.logError(new Throwable(), TAG, "");
        Intent intent = new Intent(this, DataCollectionService.class);
        intent.setAction(INTENT_ACTION_DATA_UPLOAD);
        // Request code 1 together with the upload action keeps this PendingIntent distinct from
        // the sensor alarms, which use the polling action, even when a sensor ID is also 1.
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long atTime = Calendar.getInstance().getTimeInMillis();
        // 60,000 ms, so the upload alarm fires once per minute.
        long everyMillis = 1000 * 60;
        ExceptionLogger.logError(new Throwable(), TAG, " "+ atTime +" : "+everyMillis);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, atTime,
                everyMillis, pendingIntent);
    }

    private void cancelUpload() {
        ExceptionLogger.logError(new Throwable(), TAG, "");
        Intent intent = new Intent(this, DataCollectionService.class);
        intent.setAction(INTENT_ACTION_DATA_UPLOAD);
        // This must match scheduleUpload's action and request code, or cancel would not find the
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
