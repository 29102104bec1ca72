/*
 * Process-wide entry point that forwards every DeviceIdResult call to one control, chosen once by
 * DeviceIdControlFactory for the secondary mode.
 */
package com.garrobex.security.mtd.deviceid2;

import com.garrobex.security.mtd.deviceid.DeviceIdControlFactory;
import com.garrobex.security.mtd.receiver.DeviceIdReceiver;
import com.solmetro.gt.deviceid.DeviceIdCallback;

public final class DeviceIdManager implements DeviceIdResult {

    private static DeviceIdManager instance;

    private DeviceIdResult delegate;

    /**
     * Creates the single instance on the first call, which also builds the delegate through the
     * factory; every later call returns that same instance and delegate.
     */
    public static DeviceIdManager getInstance() {
        if (instance == null) {
            instance = new DeviceIdManager(com.solmetro.gt.deviceid.DeviceIdManager.ModeConstants.MODE_SECONDARY);
        }
        return instance;
    }

    private DeviceIdManager(int mode) {
        delegate = DeviceIdControlFactory.getDeviceId(mode);
    }

    @Override
    public final void registerCallback(DeviceIdCallback callback, boolean flag) {
        delegate.registerCallback(callback, flag);
    }

    @Override
    public final void onBroadcast(String broadcastId, DeviceIdReceiver deviceIdReceiver) {
        delegate.onBroadcast(broadcastId, deviceIdReceiver);
    }

    @Override
    public final void clear() {
        delegate.clear();
    }

}
