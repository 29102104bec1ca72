/*
 * Each test acts as the peer application "com.example.vault". It sends an ICC request that carries
 * the public key of a fresh GTContainerCrypto. Where a user answer is needed, it waits for the SDK
 * screen and answers it. It then receives the matching response type and opens the response's
 * secured JSON with that same crypto object. setUp leaves the container unlocked under a known
 * password. Results are compared with GDContainer's auth key and with the authority kept by
 * ShadowGDEIccDelegate.
 */
package com.garrobex.security.mtd.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static com.solmetro.gd.ui.SdkScreens.awaitHost;
import static com.solmetro.gd.ui.SdkScreens.click;
import static com.solmetro.gd.ui.SdkScreens.text;
import static com.solmetro.gd.ui.SdkScreens.unlock;

import android.app.Application;
import android.os.SystemClock;
import android.util.Base64;

import com.solmetro.gd.R;
import com.solmetro.gd.utils.GDInit;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccPeer;
import com.solmetro.gt.icc.IccRequest;
import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import stubs.gd.GDContainer;
import stubs.gd.ShadowGDEIccDelegate;

/**
 * S8: a peer application's auth, activation, certificate request and re-auth delegation to this
 * one, answered by the container's side that the program hands the ICC engine, with the user's
 * answer on the SDK's screens. (This application's own activation by another: SdkScreensTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IccDelegationTest {

    /**
     * Rebuilt in setUp, so each test talks over a new peer.
     */
    private IccPeer peer;

    @Before
    public void setUp() {
        final Application app = RuntimeEnvironment.getApplication();
        GDInit.initialize(app, GDInit.Mode.UI);
        GDContainer.setUnlocked();
        // This is the password the tests later type through unlock on the SDK screens.
        GDContainer.setPassword("secret1");
        peer = new IccPeer(app, "com.example.vault");
    }

    @Test
    public void authDelegationGivesTheContainersAuthKey() throws Exception {
        // The reply is opened with this same instance, whose public key is sent as serverPublic.
        final GTContainerCrypto crypto = new GTContainerCrypto();
        // The arguments after the type and target are key/value pairs. This test never waits for a
        // screen, so the auth request is answered without a user step.
        peer.send(IccMessageType.CON_REQ, peer.target(), "requestId", "auth-1", "connect", false, "authorize", true,
                "serverPublic", crypto.getPublicKey(), "enterpriseUserNumber", IccPeer.userNumber());
        final IccRequest response = peer.receive(IccMessageType.CON_RESP);
        final JSONObject secure = IccPeer.open(crypto, response);
        assertArrayEquals(GDContainer.authKey(), Base64.decode(secure.getString("authKey"), Base64.DEFAULT));
        // The enterpriseUserNumber sent equals IccPeer.userNumber(), and the response marks that
        // match as true.
        assertEquals(Boolean.TRUE, response.annotations.get("authEnterpriseUserMatch"));
    }

    @Test
    public void activationRequestIsApprovedWithThePasswordOrDenied() throws Exception {
        // actRequest returns with the approval screen already shown.
        GTContainerCrypto crypto = actRequest();
        assertEquals("Vault", text(R.id.reqAppNameText));
        assertEquals("Vault asks to be activated.", text(R.id.details));
        // Approving with the right password gives code 0 together with the provisioning ID and
        // pin.
        unlock("secret1");
        JSONObject reply = IccPeer.open(crypto, peer.receive(IccMessageType.ACT_RESP));
        assertEquals(0, reply.getInt("code"));
        assertEquals("user@example.com", reply.getString("provID"));
        assertEquals("K7QM2-XR4TD-9WPLB", reply.getString("pin"));

        // A second request with its own crypto object; cancelling it gives code 403 and an empty
        // pin.
        crypto = actRequest();
        click(R.id.gd_cancel_button1);
        reply = IccPeer.open(crypto, peer.receive(IccMessageType.ACT_RESP));
        assertEquals(403, reply.getInt("code"));
        assertEquals("", reply.getString("pin"));
    }

    @Test
    public void certificateRequestIsIssuedByTheEnterpriseOnApproval() throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        final KeyPair key = generator.generateKeyPair();
        // The test builds its own PKCS#10 request, signed with SHA256withRSA by a fresh 2048-bit
        // RSA key and Base64-encoded without line breaks.
        final String csr = Base64.encodeToString(new PKCS10CertificationRequest("SHA256withRSA",
                new X500Principal("CN=user@example.com"), key.getPublic(), null, key.getPrivate(), null).getEncoded(),
                Base64.NO_WRAP);
        final GTContainerCrypto crypto = new GTContainerCrypto();
        peer.send(IccMessageType.CSR_REQ, peer.target(), "serverPublic", crypto.getPublicKey(), "appID", "com.example.vault",
                "appName", "Vault", "appVersion", "2.0", "appLocalAddress", peer.packageName + ".Vault",
                "reqcsr", csr, "upn", "user@example.com", "csrtoken", "token-1");
        // awaitHost waits for the SDK's screen before its text is read.
        awaitHost();
        assertEquals("Vault asks for a certificate for user@example.com.", text(R.id.details));
        unlock("secret1");

        final JSONObject reply = IccPeer.open(crypto, peer.receive(IccMessageType.CSR_RESP));
        assertEquals(0, reply.getInt("code"));
        final X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(reply.getString("certificate").getBytes()));
        // verify throws unless the delegate's authority signed the certificate. The next two
        // checks show that the CSR's key and subject were carried over.
        certificate.verify(ShadowGDEIccDelegate.authority().getPublic());
        assertEquals(key.getPublic(), certificate.getPublicKey());
        assertEquals(new X500Principal("CN=user@example.com"), certificate.getSubjectX500Principal());
    }

    @Test
    public void reauthenticationWithThePasswordGivesTheTokenResultAndAuthKey() throws Exception {
        final GTContainerCrypto crypto = new GTContainerCrypto();
        // The re-auth window is given in elapsed-realtime milliseconds: it starts now and ends
        // 30000 ms later.
        final long now = SystemClock.elapsedRealtime();
        peer.send(IccMessageType.REAUTH_REQ, peer.target(), "serverPublic", crypto.getPublicKey(), "reAuthToken", "reauth-1",
                "reAuthTitle", "Confirm", "reAuthMessage", "Unlock the vault", "reAuthStartTime", now,
                "reAuthEndTime", now + 30000, "reAuthGracePeriod", 30, "reAuthEnforced", true,
                "reAuthRequirePassword", true, "enterpriseUserNumber", IccPeer.userNumber());
        awaitHost();
        assertEquals("Confirm", text(R.id.title));
        unlock("secret1");

        final IccRequest response = peer.receive(IccMessageType.REAUTH_RESP);
        final JSONObject reply = IccPeer.open(crypto, response);
        assertEquals("reauth-1", reply.getString("reAuthToken"));
        // After a password unlock, both the result code and the type code are expected to be 1.
        assertEquals(1, reply.getInt("reAuthResultCode"));
        assertEquals(1, reply.getInt("reAuthTypeCode"));
        // As with auth delegation, a successful re-auth returns the container's auth key in
        // Base64.
        assertArrayEquals(GDContainer.authKey(), Base64.decode(reply.getString("authKey"), Base64.DEFAULT));
        assertEquals(Boolean.TRUE, response.annotations.get("authEnterpriseUserMatch"));
    }

    /** The peer asks to be activated; the approval screen is shown. */
    private GTContainerCrypto actRequest() {
        // Each call makes a fresh crypto object and returns it, so the caller can open the
        // ACT_RESP that answers this request.
        final GTContainerCrypto crypto = new GTContainerCrypto();
        peer.send(IccMessageType.ACT_REQ, peer.target(), "serverPublic", crypto.getPublicKey(), "appID", "com.example.vault",
                "appName", "Vault", "appVersion", "2.0", "appLocalAddress", peer.packageName + ".Vault", "nonce", "nonce-1");
        awaitHost();
        return crypto;
    }
}
