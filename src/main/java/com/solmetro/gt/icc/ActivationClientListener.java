/*
 * A single callback that reports the outcome of an activation client run. It carries the vendor
 * id, the sending host, the push command type and body, the remote application id and a hasData
 * flag.
 */
package com.solmetro.gt.icc;

public interface ActivationClientListener
{
    /**
     * Callback on Activation client execution result.
     *
     * @param vendorId           Id of the vendor, which ICC was invoked
     * @param hostName           Name of the server from which the ICC was sent
     * @param ASTPushCommandType Push command type
     * @param ASPushCommand      Push command body
     * @param appId              Remote application Id
     */
    void onActivationResult(int vendorId, String hostName, String ASTPushCommandType, String ASPushCommand, String appId, boolean hasData);
}
