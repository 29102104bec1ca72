/*
 * The agent side that answers container applications: status and enrolment-failure queries, with
 * onStatusRequestV2 able to replace both, and callbacks that receive the enrolment key, compliance
 * changes and the device id.
 */
package com.solmetro.gt.MDMProvider;

/**
 * The MDM agent application's side of the MDMProvider service: it answers the status requests
 * that container applications make and receives what they send.
 *
 * @see MDMProviderControl#initialize
 */
public interface MDMProviderListener {

    /** @return whether this device is enrolled with the MDM ("MDM-ON") */
    boolean onStatusRequest();

    /** @return why the enrolment failed, or null */
    String getEnrollmentFailureReason();

    /** @return the extended status, or null to use onStatusRequest and getEnrollmentFailureReason */
    MDMStatus onStatusRequestV2();

    /**
     * Receives the enrolment key together with the URL and realm sent with it.
     */
    void onEnrollmentKey(String key, String sasUrl, String realm);

    void onComplianceStateChange(ComplianceStatus status);

    void onDeviceID(String deviceId);
}
