package com.garrobex.security.mtd.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import com.solmetro.gd.utils.GDInit;
import com.solmetro.gt.icc.IccManager;
import com.solmetro.gt.icc.IccManagerFactory;
import com.solmetro.gt.icc.IccMessageHandler;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccPeer;
import com.solmetro.gt.icc.IccRequest;
import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.gd.GDContainer;

/** S8: auth, activation, certificate request and re-auth delegation with a peer application, each once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IccDelegationTest {

    /** What the delegation listeners heard; they are set once for the process, as the engine allows. */
    private static final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private static IccManager icc;

    private IccPeer peer;

    @Before
    public void setUp() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        GDInit.initialize(app, GDInit.Mode.UI);
        GDContainer.setUnlocked();
        peer = new IccPeer(app, "com.example.vault");
        heard.clear();
        if (icc == null) {
            icc = IccManagerFactory.getInstance(null);
            icc.getSession().sendMessage(new IccMessageHandler() {
                @Override
                public void onStatus(String application, int status) {
                }

                @Override
                public void onRequest(com.solmetro.gt.icc.IccIntValue userNumber, com.solmetro.gt.icc.IccIntValue migratedFrom) {
                    userNumber.setValue(IccPeer.userNumber());
                }

                @Override
                public void onPayload(byte[] authKey, String application, boolean ok, int code, String message) {
                    heard.add("auth key " + new String(authKey) + " from " + application);
                }
            });
            icc.getRegistry().registerHandler((application, authKey, userNumber, unused) -> {
                authKey.append("key for ".getBytes(), 8);
                authKey.append(application.getBytes(), application.length());
                userNumber.setValue(IccPeer.userNumber());
                return true;
            });
            icc.getEventSink().setActivationListener((code, provisionId, pin, address, application, ok) ->
                    heard.add("activated " + code + " " + provisionId + " " + pin + " " + ok));
            icc.getSecurityHandler().setPolicyChecker((application, appId, appName, appVersion, address, csr, upn, token) ->
                    heard.add("csr " + application + " " + csr + " " + upn));
            icc.getConnectionSetter().setChecker((token, title, message, start, end, grace, enforced, password) ->
                    heard.add("reauth " + token + " " + title));
        }
    }

    @Test
    public void authDelegation() throws Exception {
        icc.getSession().sendMessage(peer.packageName);
        final IccRequest request = peer.receive(IccMessageType.CON_REQ);
        assertEquals(Boolean.TRUE, request.annotations.get("authorize"));

        final GTContainerCrypto crypto = IccPeer.agree(new GTContainerCrypto(), request.annotations.get("serverPublic"));
        final String authKey = Base64.encodeToString("vault key".getBytes(), Base64.NO_WRAP);
        peer.send(IccMessageType.CON_RESP, request.targetAppId, "clientPublic", crypto.getPublicKey(),
                "securePackage", IccPeer.seal(crypto, "{\"authKey\":\"" + authKey + "\"}"),
                "authEnterpriseUserMatch", true, "featureSet", "");

        assertEquals("auth key vault key from " + peer.packageName, IccPeer.await(heard::poll));
    }

    @Test
    public void activationDelegation() throws Exception {
        icc.getEventSink().sendStatus(peer.packageName, "com.example.print", "Print", "1.0", "com.hp.app", "nonce-1");
        final IccRequest request = peer.receive(IccMessageType.ACT_REQ);
        assertEquals("nonce-1", request.annotations.get("nonce"));

        final GTContainerCrypto crypto = IccPeer.agree(new GTContainerCrypto(), request.annotations.get("serverPublic"));
        peer.send(IccMessageType.ACT_RESP, request.targetAppId, "clientPublic", crypto.getPublicKey(),
                "securePackage", IccPeer.seal(crypto, "{\"code\":0,\"provID\":\"prov-7\",\"pin\":\"2468\"}"));

        assertEquals("activated 0 prov-7 2468 true", IccPeer.await(heard::poll));
    }

    @Test
    public void certificateRequestDelegation() throws Exception {
        final GTContainerCrypto crypto = new GTContainerCrypto();
        peer.send(IccMessageType.CSR_REQ, peer.target(), "serverPublic", crypto.getPublicKey(), "appID", "com.example.vault",
                "appName", "Vault", "appVersion", "2.0", "appLocalAddress", peer.packageName + ".Vault",
                "reqcsr", "CSR-DATA", "upn", "user@example.com", "csrtoken", "token-1");
        assertEquals("csr " + peer.packageName + " CSR-DATA user@example.com", IccPeer.await(heard::poll));

        icc.getSecurityHandler().send(peer.packageName, 0, "CERT-PEM");
        final JSONObject reply = IccPeer.open(crypto, peer.receive(IccMessageType.CSR_RESP));
        assertEquals(0, reply.getInt("code"));
        assertEquals("CERT-PEM", reply.getString("certificate"));
    }

    @Test
    public void reauthDelegation() throws Exception {
        final GTContainerCrypto crypto = new GTContainerCrypto();
        peer.send(IccMessageType.REAUTH_REQ, peer.target(), "serverPublic", crypto.getPublicKey(), "reAuthToken", "reauth-1",
                "reAuthTitle", "Confirm", "reAuthMessage", "Unlock the vault", "reAuthStartTime", 1L, "reAuthEndTime", 2L,
                "reAuthGracePeriod", 30, "reAuthEnforced", true, "reAuthRequirePassword", false,
                "enterpriseUserNumber", IccPeer.userNumber());
        assertEquals("reauth reauth-1 Confirm", IccPeer.await(heard::poll));

        icc.getConnectionSetter().send("reauth-1", 1, 2);
        final IccRequest response = peer.receive(IccMessageType.REAUTH_RESP);
        final JSONObject reply = IccPeer.open(crypto, response);
        assertEquals("reauth-1", reply.getString("reAuthToken"));
        assertEquals(1, reply.getInt("reAuthResultCode"));
        assertArrayEquals(("key for " + peer.packageName).getBytes(), Base64.decode(reply.getString("authKey"), Base64.DEFAULT));
        assertEquals(Boolean.TRUE, response.annotations.get("authEnterpriseUserMatch"));
    }
}
