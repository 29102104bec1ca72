package com.solmetro.gt.interdevice_icc;

import android.os.Bundle;

import java.util.Collection;

/**
 * Stand-in for the wearable support library's control API (the library itself is not part of
 * this program). InterDeviceHardwareAdaptor extends it and forwards to the library's instance.
 */
public abstract class InterDeviceControl {

    public abstract void registerCallbackInterface(InterDeviceControlCallbackInterface callback);

    public abstract void registerDeviceConnectedCallbackInterface(InterDeviceConnectedCallbackInterface callback);

    public abstract void setup();

    public abstract int connect();

    public abstract void disconnect();

    public abstract InterDeviceObject getLocalNode();

    public abstract Collection<InterDeviceObject> getConnectedNodes();

    public abstract int sendMessageToNode(String destinationNode, String address, Bundle rawData);

    public abstract int sendMessageToNode(String destinationNode, String address, String app, String messageType, String payload);

    public abstract int sendMessage(String address, String app, String messageType, String payload);

    public abstract int sendMessage(String address, Bundle rawData);
}
