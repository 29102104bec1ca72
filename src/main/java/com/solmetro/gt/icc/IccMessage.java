/*
 * Marker interface with no methods, used as the parameter type of
 * IccInterDeviceSession.sendMessage.
 */
package com.solmetro.gt.icc;

public interface IccMessage {
}
