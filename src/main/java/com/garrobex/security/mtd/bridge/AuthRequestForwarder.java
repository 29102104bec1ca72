/*
 * Implements the request-sender interface by delegating straight to the ICC manager and
 * inter-device manager given at construction, with no checks, queueing or state of its own.
 */
package com.garrobex.security.mtd.bridge;

import android.os.Bundle;

import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccDataSender;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.icc.IccRequestSender;
import com.solmetro.gt.interdevice_icc.InterDeviceManager;
import com.solmetro.gt.ndkproxy.icc.IccManager;

/**
 * Forwards send calls to the ICC manager and the inter-device manager.
 */

public final class AuthRequestForwarder implements IccRequestSender {

    private IccManager iccManager;
    private InterDeviceManager interdevice;

    public AuthRequestForwarder(IccManager iccManager, InterDeviceManager interdevice)
    {
        this.iccManager = iccManager;
        this.interdevice = interdevice;
    }

    @Override
    public final String sendAndGet(
        String userID,
        String deviceID,
        String containerName,
        String   message,
        Bundle   relayData,
        String[] appNameList,
        com.solmetro.gt.icc.IccManager.ForegroundPreference foregroundPolicy) throws ICCException
    {
        // Returns the manager's result unchanged and lets its ICCException through.
        return iccManager.sendTo(userID,deviceID,containerName,message,relayData,appNameList,foregroundPolicy);
    }
    @Override
    public final void dispatch(String container) throws ICCException
    {
        // Uses the IccManager singleton rather than the iccManager field.
        com.solmetro.gt.ndkproxy.icc.IccManager.getInstance().bringToFront(container);
    }
    @Override
    public final void setDataSender(IccDataSender dataSender) throws IccGeneralException
    {
        // The same data sender is registered on both managers; if the ICC manager throws, the
        // inter-device registration is skipped.
        iccManager.setClientListener(dataSender);

        interdevice.setServiceClientListener2(dataSender);
    }
}
