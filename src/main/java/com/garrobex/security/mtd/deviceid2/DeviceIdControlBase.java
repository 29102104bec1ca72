/*
 * Base for the ID controls: registerCallback stores the callback and flag, then calls the
 * subclass's startRequest, which later reports through notifyCallback.
 */
package com.garrobex.security.mtd.deviceid2;

import com.garrobex.security.mtd.receiver.DeviceIdReceiver;
import com.solmetro.gt.deviceid.DeviceIdCallback;

public abstract class DeviceIdControlBase implements DeviceIdResult {

    private DeviceIdCallback callback;
    private boolean registerFlag;

    @Override
    public final void registerCallback(DeviceIdCallback callback, boolean flag) {
        this.callback = callback;
        this.registerFlag = flag;
        startRequest();
    }

    protected final DeviceIdCallback getCallback() {
        return callback;
    }

    protected abstract void notifyCallback();
    protected abstract void startRequest();

    /**
     * Does nothing by default; only controls that handle broadcast or stored IDs override
     * onBroadcast and clear.
     */
    @Override
    public void onBroadcast(String broadcastId, DeviceIdReceiver deviceIdReceiver) { }

    @Override
    public void clear() { }

}
