/*
 * Wraps an attestation client, built from a builder class loaded at run time, and passes each
 * attestation result to a UtilityAA bound to this object. At most two instances exist.
 * initPersistent and initActive create them lazily under the class monitor, with the key names
 * "per" and "act". attest sends the input bytes to the client. On success it forwards the report
 * to key.send; on failure it forwards null or an empty string.
 */
package com.garrobex.security.mtd.attestation;

import com.garrobex.attestation.AttestationBuilder;
import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.security.mtd.context.AppContextProvider;
import com.solmetro.gd.ndkproxy.GDLangInterface;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.utility.UtilityAA;
import com.solmetro.gd.utils.GdLogger;

public class AttestationService extends AttestationCallback {

    private static AttestationService actInstance = null;
    private static AttestationService persistentInstance = null;

    // The AttestationClient instance
    protected AttestationClient client = null;
    protected UtilityAA key;

    // Instances are created only through initPersistent and initActive
    private AttestationService(String keyName) {
        // The UtilityAA is given this object before client is assigned, so it sees the instance
        // while client is still null.
        key = new UtilityAA(this, keyName);

        // Failure to find a loader is caught by the Manager
        AttestationBuilder builder = createAttestationBuilder(AttestationService.class.getClassLoader());

        client = builder.setLogger(GdLogger.getInstance()).createClient(AppContextProvider.getInstance().getContext());
    }

    public static synchronized void initPersistent() {
        if (persistentInstance == null) {
            persistentInstance = new AttestationService("per");
        }
    }

    public static synchronized void initActive() {
        if (actInstance == null) {
            actInstance = new AttestationService("act");
        }
    }

    /**
     * Loads a class by name through the given loader and calls its no-argument constructor. A
     * load, access or instantiation failure is logged and returns null instead of throwing.
     */
    protected static AttestationBuilder createAttestationBuilder(ClassLoader loader) {
        AttestationBuilder builder = null;
        try {
            Class<?> loaderClass = loader.loadClass(GDLangInterface.getLocalizedString(""));
            GDLog.logMessage(14, "");
            builder = (AttestationBuilder)loaderClass.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exception) {
            GDLog.logMessage(13, "");
        }
        return builder;
    }

    @Override
    public final void attest(String input) {

        // Pass nonce to attestation plug-in
        client.attest(input.getBytes()).addOnSuccessListener(new AttestationSuccessListener() {
            @Override
            public final void onSuccess(byte[] nonce, String report) {
                GDLog.logMessage(14, "");
                key.send(report);
            }
        }).addOnFailureListener(new AttestationFailureListener() {
            @Override
            public final void onFailure(byte[] nonce, Exception exception) {
                GDLog.logMessage(14, "");
                // A failure without an exception sends null and a failure with an exception sends
                // an empty string, so the two cases reach key.send as different values.
                if (exception == null)
                {
                    key.send(null);
                }
                else
                {
                    key.send("");
                }
            }
        });
    }
}
