/*
 * Sends a service request to a peer app through GDServiceClient.sendTo. The target name, service
 * identifier, version and label come from a ServiceEndpoint, and the payload value and keys come
 * from LaunchData. send checks the endpoint first, so a null endpoint or service fails with
 * IllegalStateException before anything is sent. Although the class implements Task, execute
 * always throws, so the request goes out only through send.
 */
package com.garrobex.security.mtd.gdservices;

import android.content.Context;

import com.garrobex.security.mtd.launch.LaunchPlan;
import com.garrobex.security.mtd.launch.Task;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;

final class GdServiceSender implements Task<Void> {

    final LaunchPlan.ServiceEndpoint providerInfo;
    final LaunchPlan.LaunchData options;

    GdServiceSender(
            final LaunchPlan.ServiceEndpoint providerInfo,
            final LaunchPlan.LaunchData options) {
        this.providerInfo = providerInfo;
        this.options = options;
    }

    /**
     * Asks for the peer to be brought to the foreground when possible, and any GDServiceException
     * from sendTo propagates to the caller.
     */
    public final void send() throws GDServiceException {
        validate();
        GDServiceClient.sendTo(
                providerInfo.name,
                providerInfo.service.serviceDetail.getIdentifier(),
                providerInfo.service.serviceDetail.getVersion(),
                providerInfo.service.label,
                options.value,
                options.keys,
                GDICCForegroundOptions.PreferPeerInForeground);
    }

    /**
     * Checks only the endpoint and its service; serviceDetail and options are not checked here.
     */
    private void validate() {
        if (providerInfo == null)
            throw new IllegalStateException("GDServiceProviderInfo is null");
        if (providerInfo.service == null)
            throw new IllegalStateException("ServiceInfo is null");
    }

    @Override
    public final void execute(final Callback<Void> completion, Context otherContext) {
        throw new UnsupportedOperationException();
    }
}
