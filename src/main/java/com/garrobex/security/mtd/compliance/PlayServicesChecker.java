/*
 * Builds the list of update problems for a given code. Only code 24 triggers a Play Services
 * availability check, which adds one problem string when the services are unavailable and logs the
 * result; any other code yields an empty list.
 */
package com.garrobex.security.mtd.compliance;

import com.garrobex.attestation.playServices.AttestationPlayServicesCheck;
import com.solmetro.gd.ndkproxy.GDLog;

import java.util.ArrayList;
import java.util.List;

final class PlayServicesChecker {
    static List<String> getUpdateRequirements(int i) {
        List<String> problems = new ArrayList<>();
        if (i == 24) {
            AttestationPlayServicesCheck playServices = AttestationPlayServicesCheck.getInstance();
            boolean playServicesAvailable = playServices.isPlayServicesAvailable(
                    com.garrobex.security.mtd.context.AppContextProvider.getInstance().getContext()
            );
            if (!playServicesAvailable) {
                problems.add("WF Application update required details");
            }
            // The check result is logged whether or not a problem was added.
            GDLog.log(12, "snvf psa: " + playServicesAvailable + "\n");
        }

        return problems;
    }
}
