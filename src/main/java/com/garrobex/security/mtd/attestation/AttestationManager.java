/*
 * Decides whether attestation can run and passes that decision to UtilityAA.UtilC. initAttestation
 * works under one static lock. On its first call only, it creates both AttestationService
 * instances when an attestation builder class can be loaded, then prepares BaseAttestor and
 * creates the HwacAttestor. On every call it re-checks the application metadata and enables
 * attestation only when both the builder and a non-empty metadata value exist.
 */
package com.garrobex.security.mtd.attestation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garrobex.attestation.AttestationBuilder;
import com.garrobex.security.mtd.context.AppContextProvider;
import com.solmetro.gd.ndkproxy.GDLangInterface;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.utility.UtilityAA;

public final class AttestationManager {

    public static final String metaDataKey = GDLangInterface.getLocalizedString("");

    private static final Object lock = new Object();

    private static boolean initialized = false;

    public static void initAttestation() {
        synchronized (lock) {
            // The builder probe runs on every call, before the initialized check, so each call
            // instantiates and discards a builder.
            boolean loaderFound = hasAttestationLoader();

            if (!initialized)
            {
                GDLog.logMessage(14, "");
                if (loaderFound) {
                    AttestationService.initPersistent();
                    AttestationService.initActive();
                }
                BaseAttestor.prepare();
                HwacAttestor.initialize();
                initialized = true;
            }

            // The metadata is read again on each call, so a later call can pass a different value
            // to UtilC after initialization is done.
            boolean metaDataFound = hasMetaDataKey();

            // We are ready for attestation only if the loader and metadata keys exist
            boolean aaEnable = metaDataFound && loaderFound;
            UtilityAA.UtilC(aaEnable);


            // Only the three failing combinations are logged; when both the loader and the
            // metadata are found, nothing is logged here.
            if (metaDataFound == false && loaderFound == true)
            {
                GDLog.logMessage(13, GDLangInterface.getLocalizedString(""));
            }
            else if (metaDataFound == true && loaderFound == false)
            {
                GDLog.logMessage(13, GDLangInterface.getLocalizedString(""));
            }
            else if (metaDataFound == false && loaderFound == false)
            {
                GDLog.logMessage(14, GDLangInterface.getLocalizedString(""));
            }
        }
    }

    private static boolean hasAttestationLoader()
    {
        // A null class loader is treated the same as a builder that cannot be loaded.
        ClassLoader loader = AttestationCallback.class.getClassLoader();
        return loader != null && hasAttestationBuilder(loader);
    }

    private static boolean hasMetaDataKey()
    {
        try {
            Context context = AppContextProvider.getInstance().getContext();
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // If the metadata bundle is missing or the key is absent, the result is null, and the
            // resulting NullPointerException is caught below as false; an empty value also counts
            // as absent.
            return !metaData.getString(metaDataKey).isEmpty();
        } catch (NullPointerException | PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    private static boolean hasAttestationBuilder(ClassLoader loader)
    {
        return loadAttestationBuilder(loader) != null;
    }

    private static AttestationBuilder loadAttestationBuilder(ClassLoader loader)
    {
        return AttestationService.createAttestationBuilder(loader);
    }

}
