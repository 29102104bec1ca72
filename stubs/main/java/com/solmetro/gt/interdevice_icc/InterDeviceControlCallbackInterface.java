package com.solmetro.gt.interdevice_icc;

import android.content.Context;

/**
 * Stand-in for the wearable support library's callback API: the calls the library makes into
 * InterDeviceManager.
 */
public interface InterDeviceControlCallbackInterface {

    void onNodeConnected(String nodeId);

    void onNodeDisconnected(String nodeId);

    void onDataReceived(String localAppId, String remoteDeviceId, String srcPackageName, int requestId,
                        String description, int fragmentCount, int fragmentIndex);

    void onPolicyMessageReceived(String remoteDeviceId, String encodedCiphertext);

    boolean onControlMessageReceived(int messageType, String payload, String messageSource, boolean intentMessage);

    void onMessageAcknowledgementError(String messageName);

    void onLocalDebugLog(String tag, String debugMessage);

    Context getApplicationContext();
}
