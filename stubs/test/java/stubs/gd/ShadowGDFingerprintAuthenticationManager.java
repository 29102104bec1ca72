package stubs.gd;

import com.garrobex.security.mtd.fingerprint.FingerprintConfig;
import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GDFingerprintAuthenticationManager's natives (the GD native library): answers from
 * GDScreens. The device's fingerprints and password settings do not change here, and every ticket
 * carries the sealed password.
 */
@Implements(GDFingerprintAuthenticationManager.class)
public class ShadowGDFingerprintAuthenticationManager {

    @Implementation
    protected FingerprintConfig getTicket(boolean background) {
        return GDScreens.fingerprintTicket();
    }

    @Implementation
    protected boolean hasDeviceFingerprintsChanged() {
        return false;
    }

    @Implementation
    protected boolean hasDevicePasswordSettingsChanged() {
        return false;
    }

    @Implementation
    protected void resetFingerprint() {
        GDScreens.resetFingerprint();
    }

    @Implementation
    protected boolean validateFingerprint() {
        return false;
    }

    @Implementation
    protected boolean validateFingerprintData(byte[] data) {
        return GDScreens.validateFingerprint(data);
    }
}
