/*
 * The container's inter-device state lives entirely in the native library: every member is native,
 * and Java keeps no field, so each call goes straight through and its result reflects the
 * library's state at that moment. The class implements both IccPeerSession and IccMessage, so ICC
 * code can hold the same object under either type.
 */
package com.solmetro.gd.ndkproxy.enterprise;

import com.solmetro.gt.icc.IccIntentInfo;
import com.solmetro.gt.icc.IccMessage;
import com.solmetro.gt.icc.IccPeerSession;

/**
 * The container's side of the inter-device link, kept by the native library: the policy for a
 * paired device's sub-container, the link keys and sequence numbers of the paired devices, the
 * validation code shown to the user and the activation result.
 */
public final class GDEInterDeviceContainer implements IccPeerSession, IccMessage {

    /** @return the policy for the device's sub-container */
    public native String getValue(String remoteDeviceId);

    /**
     * Takes the policy first and the device id second, the opposite order from reading it with
     * getValue.
     */
    public native void setValue(String policy, String remoteDeviceId);

    public native void disconnect();

    /** @return whether the container allows sub-containers */
    public native boolean isConnected();

    public native void reset();

    /** @return the GD client library version */
    public native String getName();

    /** @return whether the container is locked */
    public native boolean isEnabled();

    /** The activation result: the link key, stored under the remote device (remote.scheme), or the error code. */
    public native void update(boolean success, String linkKey, int code, IccIntentInfo remote);

    /** Shows the user the validation code; the user's answer goes back to the inter-device session. */
    public native void remove(String validationCode);

    /**
     * Settings are addressed by name, and this class has no string setter, so string settings are
     * set only from the native side.
     */
    public native void putIntSetting(String name, int setting);

    public native String getStringSetting(String name);

    public native int getIntSetting(String name);

    /**
     * Looked up by the remote device's id; update is where a link key is stored for a device.
     */
    public native String retrieveLinkKey(String remoteDeviceId);
}
