/*
 * Asks the container to bring another app to the front, given its id.
 */
package com.solmetro.gd;

import android.content.Context;

import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.ndkproxy.GDLog;

/**
 * Launches another application of the container: brings it to the front.
 */
public class AppLauncher {

    public void launch(String appId, Context context) {
        try {
            GDServiceClient.bringToFront(appId);
        } catch (GDServiceException e) {
            // A failure is only logged, so the caller cannot tell whether the launch worked.
            GDLog.log(12, "Cannot launch " + appId + ": " + e.getMessage() + "\n");
        }
    }
}
