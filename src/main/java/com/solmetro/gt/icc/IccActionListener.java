/*
 * A single callback that passes the listener an AppInstallStatus and an integer reason code.
 */
package com.solmetro.gt.icc;

import com.garrobex.security.mtd.gms.AppInstallStatus;

public interface IccActionListener
{
    /**
     * Provides package install status
     *
     * @param status Install status
     * @param reason Reason code
     */
    public void onAction(AppInstallStatus status, int reason);
}
