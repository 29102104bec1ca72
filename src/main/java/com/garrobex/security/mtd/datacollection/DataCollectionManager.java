/*
 * Keeps the set of data collection sensors in step with the current policy and runs them through a
 * bound DataCollectionService. updateSensors first stops any running collection. Then, for each
 * sensor group, it either registers and activates the group's sensors with the policy's poll
 * interval or deactivates them, and finally it binds the service. Two static maps hold the state:
 * every registered sensor keyed by ID, and the active subset that alarms and read tasks consult.
 * When the binding connects, the service is stored, started becomes true and a one-shot read of
 * every active sensor runs; pollAll starts later periodic reads.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garrobex.security.mtd.config.ThreatDefenseConfig;
import com.garrobex.security.mtd.logging.ExceptionLogger;
import com.garrobex.security.mtd.engine.MtdManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers, activates and deactivates the data collection sensors according to the current policy
 * and binds to the data collection service.
 */
public final class DataCollectionManager {

    /**
     * Both flags become true when the binding connects. connected goes false on disconnect, while
     * started is reset only by stopCollection and gates pollAll, startCollection and
     * stopCollection.
     */
    private static boolean connected, started;
    private static DataCollectionManager instance;
    
    /**
     * Every sensor ever registered, keyed by its sensor ID. Activation looks sensors up here, so a
     * type must be registered before it can be activated.
     */
    private static HashMap<Integer, SensorCallback> registeredSensors = new HashMap<>();
    
    /**
     * Sensors currently in use, keyed by ID. DataCollectionService.getSensor resolves alarm
     * intents against this map, and SensorReadTask iterates it directly.
     */
    private static HashMap<Integer, SensorCallback> activeSensors = new HashMap<>();
    /**
     * Set from the binder in onServiceConnected and cleared on disconnect, so it is null until the
     * first connection.
     */
    private DataCollectionService service;
    private ServiceConnection serviceConnection;


    /**
     * Singleton
     */
    private DataCollectionManager() {
    }

    /**
     * @return this instance of DataCollectionManager.
     */
    public static DataCollectionManager getInstance() {
        if (instance == null) {
            instance = new DataCollectionManager();
        }
        return instance;
    }

    static SensorCallback getSensor(int sensorId) {
        // Returns null for a sensor that was never activated or has since been deactivated, which
        // the service treats as nothing to do.
        return activeSensors.get(sensorId);
    }

    private static void registerSensor(SensorCallback sensor) {
        ExceptionLogger.logError(new Throwable(), "DCSM", " " + ReportKeys.SensorType.fromId(sensor.getId()));
        // A second registration with the same ID replaces the earlier entry.
        registeredSensors.put(sensor.getId(), sensor);
    }

    private static void activateSensor(ReportKeys.SensorType type, float pollingInterval) {
        // Only registered sensors can be activated; an unknown type is logged as a warning and
        // stays inactive.
        SensorCallback sensorCallback = registeredSensors.get(type.getId());
        if (sensorCallback != null) {
            // The sensor receives its poll interval before it becomes visible in the active map.
            sensorCallback.onProgress(pollingInterval);
            activeSensors.put(sensorCallback.getId(), sensorCallback);
            ExceptionLogger.logError(new Throwable(), "DCSM", " " + type.name());
        } else {
            ExceptionLogger.logWarning(new Throwable(), "DCSM", "Sensor not found in mRegisteredSensors list.");
        }
    }

    private void deactivateSensor(ReportKeys.SensorType type, Context context) {
        // A deactivated sensor leaves the active map, so polls and alarms no longer read it.
        SensorCallback sensorCallback = activeSensors.remove(type.getId());
        if (sensorCallback != null) {
            // Polling sensors are stopped with the currently bound service reference. Other
            // sensors get onAttach with the context, which for DynamicsIntegritySensor releases
            // its native checker.
            if (sensorCallback instanceof PollingSensor) {
                ((PollingSensor) sensorCallback).stop(context ,service);
            } else {
                sensorCallback.onAttach(context);
            }
            ExceptionLogger.logError(new Throwable(), "DCSM", " " + type.name());
        }
    }

    /**
     * Update the state of registered sensors.
     * @param context Context for where the sensors are being scheduled
     */
    public static void updateSensors(Context context) {
        ExceptionLogger.logError(new Throwable(), "DCSM", "");

        MtdManager manager = MtdManager.getInstance();
        ThreatDefenseConfig policy = manager.currentPolicy();
        // If MTD is inactive, collection is disabled by policy or the manager is locked, nothing
        // changes: running sensors and the service binding stay as they are.
        if (manager.isMtdActive() && policy.isDataCollectionEnabled() && !manager.isLocked()) {
            DataCollectionManager managerInstance = DataCollectionManager.getInstance();
            // When collection has started, stopping first unbinds the service and deactivates
            // every active sensor, so each sensor below is re-activated from a clean state with
            // the new interval.
            managerInstance.stopCollection(context);
            if (policy.isDataCollectionAnalyticsIdentitySensorEnabled()) {
                // A failure building or activating the identity collector is logged and does not
                // stop the remaining groups.
                try {
                    registerSensor(DeviceInfoCollector.getInstance());
                    activateSensor(ReportKeys.SensorType.ANALYTICS_IDENTITY, 0f);
                } catch (Exception e) {
                    ExceptionLogger.logStackTrace("DCSM", "", e);
                }
            } else {
                managerInstance.deactivateSensor(ReportKeys.SensorType.ANALYTICS_IDENTITY, context);
            }
            if (policy.isDataCollectionBatterySensorEnabled()) {
                registerSensor(BatterySensor.getInstance());
                activateSensor(ReportKeys.SensorType.BATTERY_SENSOR, policy.getDataCollectionBatterySensorPollInterval());
            } else {
                managerInstance.deactivateSensor(ReportKeys.SensorType.BATTERY_SENSOR, context);
            }
            // One policy switch and interval drive both the applications sensor and the logs
            // sensor.
            if (policy.isDataCollectionAppsSensorEnabled()) {
                registerSensor(LogcatSensor.getInstance());
                registerSensor(ApplicationsSensor.getInstance());
                activateSensor(ReportKeys.SensorType.APPLICATIONS_SENSOR, policy.getDataCollectionAppsSensorPollInterval());
                activateSensor(ReportKeys.SensorType.LOGS_SENSOR, policy.getDataCollectionAppsSensorPollInterval());
            } else {
                managerInstance.deactivateSensor(ReportKeys.SensorType.APPLICATIONS_SENSOR, context);
                managerInstance.deactivateSensor(ReportKeys.SensorType.LOGS_SENSOR, context);
            }
            // Likewise, the files switch and interval drive both the files sensor and the mounts
            // sensor.
            if (policy.isDataCollectionFilesSensorEnabled()) {
                registerSensor(FilesSensor.getInstance());
                registerSensor(ProcMountsSensor.getInstance());
                activateSensor(ReportKeys.SensorType.FILES_SENSOR, policy.getDataCollectionFilesSensorPollInterval());
                activateSensor(ReportKeys.SensorType.PROC_MOUNTS_SENSOR, policy.getDataCollectionFilesSensorPollInterval());
            } else {
                managerInstance.deactivateSensor(ReportKeys.SensorType.FILES_SENSOR, context);
                managerInstance.deactivateSensor(ReportKeys.SensorType.PROC_MOUNTS_SENSOR, context);
            }
            if (policy.isDataCollectionPropertiesSensorEnabled()) {
                activateSensor(ReportKeys.SensorType.SYSTEM_PROPERTIES_SENSOR, policy.getDataCollectionPropertiesSensorPollInterval());
            } else {
                managerInstance.deactivateSensor(ReportKeys.SensorType.SYSTEM_PROPERTIES_SENSOR, context);
            }
            // Registration precedes activation here, so after this block the system properties
            // sensor is active whenever the policy enables it.
            if (policy.isDataCollectionPropertiesSensorEnabled()) {
                registerSensor(SystemPropertiesSensor.getInstance());
                activateSensor(ReportKeys.SensorType.SYSTEM_PROPERTIES_SENSOR, policy.getDataCollectionPropertiesSensorPollInterval());
            } else {
                managerInstance.deactivateSensor(ReportKeys.SensorType.SYSTEM_PROPERTIES_SENSOR, context);
            }
            if (policy.isDataCollectionDeviceSecuritySensorEnabled()) {
                // If the constructor throws, the sensor stays unregistered and the activation
                // below only logs a warning.
                try {
                    registerSensor(DynamicsIntegritySensor.getInstance());
                } catch (Exception e) {
                    ExceptionLogger.logStackTrace("DCSM", "", e);
                }
                activateSensor(ReportKeys.SensorType.DYNAMICS_INTEGRITY_SENSOR, policy.getDataCollectionDeviceSecuritySensorPollInterval());
            } else {
                managerInstance.deactivateSensor(ReportKeys.SensorType.DYNAMICS_INTEGRITY_SENSOR, context);
            }

            // Binds only when collection has not started and no connection is pending; the first
            // read happens once the binding connects.
            managerInstance.startCollection(context);
        }
    }

    /**
     * @return true if the collection service is running, false otherwise.
     */
    public static boolean isStarted() {
        ExceptionLogger.logError(new Throwable(), "DCSM", ""+(started ? "true" : "false"));
        return started;
    }

    public final void pollAll(Context context) {
        // Does nothing until the service has connected. After that it reads every active sensor on
        // a background task flagged as periodic.
        if (started) {
            ExceptionLogger.logError(new Throwable(), "DCSM", "");
            new SensorReadTask(context, activeSensors, service, true).execute();
        }
    }

    /**
     * Request to start the data gathering service.
     *
     * @param context cannot be null
     */
    private void startCollection(Context context) {
        // A non-null serviceConnection means a bind is already pending or live, so repeated calls
        // never bind twice.
        if (!started && serviceConnection == null) {
            ExceptionLogger.logError(new Throwable(), "DCSM", "");
            createServiceConnection(context);
            context.getApplicationContext().bindService(DataCollectionService.getStartIntent(context), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void collectOnce(Context context) {
        // Runs one non-periodic read of all active sensors, using the service that has just
        // connected.
        new SensorReadTask(context, activeSensors, service, false).execute();
    }

    /**
     * Stop the data gathering service.
     *
     * @param context cannot be null
     */
    private void stopCollection(Context context) {
        // If unbinding or stopping throws, the rest of that try is skipped, but the loop below
        // still deactivates the sensors.
        if (started) {
            ExceptionLogger.logError(new Throwable(), "DCSM", "");
            try {
                // The connection was bound on the application context
                context.getApplicationContext().unbindService(serviceConnection);
                serviceConnection = null;
                context.stopService(DataCollectionService.getStartIntent(context));
                started = false;
            } catch (Exception e) {
            }

            // Each sensor is deactivated in its own try, so one failure does not stop the rest. The
            // loop runs over a copy, as each deactivation removes its sensor from the map.
            for (Map.Entry<Integer, SensorCallback> e : new HashMap<>(activeSensors).entrySet()) {
                try {
                    SensorCallback sensorCallback = e.getValue();
                    ExceptionLogger.logError(new Throwable(), "DCSM", " "+ReportKeys.SensorType.fromId(sensorCallback.getId()));
                    deactivateSensor(ReportKeys.SensorType.fromId(sensorCallback.getId()), context);
                } catch (Exception ex) {
                    ExceptionLogger.logStackTrace("DCSM", "", ex);
                }
            }
        }
    }

    private void createServiceConnection(final Context context) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ExceptionLogger.logError(new Throwable(), "DCSM", "");
                // The cast relies on the service returning its LocalBinder from onBind.
                DataCollectionService.LocalBinder binder = (DataCollectionService.LocalBinder) iBinder;
                service = binder.getService();
                connected = true;
                started = true;
                ExceptionLogger.logError(new Throwable(), "DCSM", "");
                // collectOnce runs only after service and started are set, so the read task
                // receives the bound service.
                collectOnce(context);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only connected and service are cleared; started stays true until stopCollection.
                connected = false;
                DataCollectionManager.this.service = null;
            }
        };
    }
}
