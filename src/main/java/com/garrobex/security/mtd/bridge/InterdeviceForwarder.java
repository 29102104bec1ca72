/*
 * Passes validation results for an action to the InterDeviceManager singleton, which is captured
 * once when the forwarder is built.
 */
package com.garrobex.security.mtd.bridge;

import com.solmetro.gt.icc.InterdeviceIccListener;
import com.solmetro.gt.interdevice_icc.InterDeviceManager;
import com.solmetro.gt.interdevice_icc.ValidationCallback;

/**
 * Forwards validation results to the inter-device manager.
 */

public class InterdeviceForwarder implements InterdeviceIccListener {

    private static final String logTag = InterdeviceForwarder.class.getSimpleName();

    private InterDeviceManager interdevice;

    public InterdeviceForwarder() {
        // Stored once, so each call reuses this reference instead of calling getInstance again.
        interdevice = InterDeviceManager.getInstance();
    }

    @Override
    public final void onValidationResult(String action,
         ValidationCallback.ValidationResult result) {
        interdevice.userValidationCodeResponse2(action, result);

    }
}
