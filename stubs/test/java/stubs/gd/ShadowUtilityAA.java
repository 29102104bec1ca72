package stubs.gd;

import com.solmetro.gd.ndkproxy.utility.UtilityAA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the natives of the plug-in attestation (the GD native library): MtdEngine keeps
 * whether it is enabled, the attestors by key and their reports.
 */
@Implements(UtilityAA.class)
public class ShadowUtilityAA {

    @RealObject
    private UtilityAA realObject;

    @Implementation
    protected static void UtilC(final boolean state) {
        MtdEngine.setPluginAttestation(state);
    }

    @Implementation
    protected void ndkInit(final String key) {
        MtdEngine.registerAttestor(key, realObject);
    }

    @Implementation
    protected void UtilB(final String report, final String key) {
        MtdEngine.attestationReport(key, report);
    }
}
