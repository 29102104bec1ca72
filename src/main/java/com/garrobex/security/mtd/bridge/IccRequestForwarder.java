/*
 * Delegates dispatch calls to the ICC manager and inter-device manager given at construction,
 * keeping no state beyond those two references.
 */
package com.garrobex.security.mtd.bridge;

import android.os.Bundle;

import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccDispatcher;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.icc.IccSendApi;
import com.solmetro.gt.interdevice_icc.InterDeviceManager;
import com.solmetro.gt.ndkproxy.icc.IccManager;

/**
* Forwards dispatch calls to the ICC manager and the inter-device manager.
*/

public final class IccRequestForwarder implements IccDispatcher {

    private IccManager iccManager;
    private InterDeviceManager interdeviceManager;

    public IccRequestForwarder(IccManager iccManager, InterDeviceManager interdeviceManager)
    {
        this.iccManager = iccManager;
        this.interdeviceManager = interdeviceManager;
    }

    @Override
    public final void dispatchWithOptions(
        String authRequest, 
        Bundle  relayData,
        com.solmetro.gt.icc.IccManager.ForegroundPreference foregroundPolicy,
        String[] applistString,
        String appName) throws ICCException
    {
        // Errors from replyTo reach the caller as ICCException; nothing is retried or queued.
        iccManager.replyTo(authRequest,relayData,foregroundPolicy,applistString,appName);
    }
    @Override
    public final void dispatch(String container) throws ICCException
    {
        // Goes through the IccManager singleton, not the iccManager field.
        com.solmetro.gt.ndkproxy.icc.IccManager.getInstance().bringToFront(container);
    }
    @Override
    public final void setSendApi(IccSendApi sendApi) throws IccGeneralException
    {

        // Registers the same send API on both managers; if the ICC manager refuses it, the
        // inter-device manager is never reached.
        iccManager.setServerListener(sendApi);

        interdeviceManager.setServiceListener2(sendApi);
    }

}
