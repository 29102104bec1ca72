/*
 * Settings store that also exposes an endpoint identifier.
 */
package com.solmetro.gt.icc;

public interface IccNamedEndpoint extends IccSettingsStore {
   String getEndpointId();
}
