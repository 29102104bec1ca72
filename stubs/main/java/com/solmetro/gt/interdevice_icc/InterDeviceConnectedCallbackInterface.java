package com.solmetro.gt.interdevice_icc;

/**
 * Stand-in for the wearable support library's device-connected callback type (no calls are made
 * through it in this program).
 */
public interface InterDeviceConnectedCallbackInterface {
}
