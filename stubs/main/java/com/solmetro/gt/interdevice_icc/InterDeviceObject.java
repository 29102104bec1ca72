package com.solmetro.gt.interdevice_icc;

/**
 * Stand-in for the wearable support library's node type.
 */
public interface InterDeviceObject {

    String getAddress();

    String getName();
}
