package stubs.gd;

import android.os.Bundle;

import com.solmetro.gd.ndkproxy.utility.UtilityHWAC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the natives of the hardware attestation (the GD native library): MtdEngine keeps
 * the attestor, under the key "hwac", and its answers.
 */
@Implements(UtilityHWAC.class)
public class ShadowUtilityHWAC extends ShadowUtilityHAA {

    @RealObject
    private UtilityHWAC realObject;

    @Implementation
    protected void ndkInit() {
        MtdEngine.registerAttestor("hwac", realObject);
    }

    @Implementation
    protected void UtilS4(final Bundle answer) {
        MtdEngine.attestationAnswer(answer);
    }
}
