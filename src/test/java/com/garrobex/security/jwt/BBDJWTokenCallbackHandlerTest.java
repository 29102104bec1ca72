/*
 * Checks getEIDToken: once the container is unlocked and threat defence is enabled, a JWT reaches
 * the callback with the claims asked for; otherwise the callback gets a null token and the status
 * that names what is missing.
 */
package com.garrobex.security.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garrobex.security.jwt.BBDJWTokenCallbackHandler.BBDJWTStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubs.gd.GDContainer;
import stubs.gd.MtdEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BBDJWTokenCallbackHandlerTest {

    /**
     * Each callback call adds one entry of token, status and error, in the order the calls arrive.
     */
    private final List<Object[]> results = new ArrayList<>();

    /**
     * Asks for a token for tenant-7 with extra claims asking for audience print, then drains the
     * main looper so that a callback posted to it has run before the asserts.
     */
    private void request() {
        BBDJWTokenCallbackHandler.getInstance().getEIDToken("tenant-7", "https://issuer.example.com",
                (token, status, error) -> results.add(new Object[] {token, status, error}), false, "",
                "{\"aud\":\"print\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eidTokenReachesTheCallback() throws Exception {
        GDContainer.setUnlocked();
        MtdEngine.setPolicy("{\"mEnabled\":true}");

        request();

        assertEquals(1, results.size());
        assertEquals(BBDJWTStatus.BBDJWTStatusOK, results.get(0)[1]);
        // A JWT has three dot-separated parts; the middle one is the base64url claims JSON.
        final String[] parts = ((String) results.get(0)[0]).split("\\.");
        assertEquals(3, parts.length);
        final JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1])));
        assertEquals("https://issuer.example.com", claims.getString("iss"));
        assertEquals("tenant-7", claims.getString("tid"));
        assertEquals("print", claims.getString("aud"));
        // Only checks that sub looks like an address, since its value comes from the stub.
        assertTrue(claims.getString("sub").contains("@"));
    }

    @Test
    public void noTokenBeforeActivationOrWithoutThreatDefence() {
        // The first request comes before unlocking; the second comes after unlocking with no
        // policy set, so each shows a different missing condition.
        request();
        GDContainer.setUnlocked();
        request();

        assertNull(results.get(0)[0]);
        assertEquals(BBDJWTStatus.BBDJWTPendingActivation, results.get(0)[1]);
        assertNull(results.get(1)[0]);
        assertEquals(BBDJWTStatus.BBDJWTMTDNotEnabled, results.get(1)[1]);
    }
}
