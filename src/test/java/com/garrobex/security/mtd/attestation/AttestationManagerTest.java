package com.garrobex.security.mtd.attestation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.solmetro.gd.utils.GDInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.gd.MtdEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttestationManagerTest {

    @Test
    public void hardwareAttestorAnswersTheEnginesChallengeAndThePluginStaysOff() {
        GDInit.initialize(RuntimeEnvironment.getApplication(), GDInit.Mode.UI);
        AttestationManager.initAttestation();
        assertEquals(Boolean.FALSE, MtdEngine.pluginAttestation());

        MtdEngine.challenge("hwac", "nonce-1");

        final Bundle answer = MtdEngine.attestationAnswers().get(0);
        assertTrue(answer.getString("error"), answer.getString("error").contains("AndroidKeyStore"));
    }
}
