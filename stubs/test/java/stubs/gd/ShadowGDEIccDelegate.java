package stubs.gd;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.garrobex.security.mtd.bridge2.IccServices;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.ndkproxy.enterprise.GDEIccDelegate;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccIntValue;
import com.solmetro.gt.icc.IccManager;
import com.solmetro.gt.util.GrowableByteBuffer;

import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.Objects;

import javax.security.auth.x500.X500Principal;

/**
 * Stand-in for GDEIccDelegate's natives (the GD native library): the container's answers to the
 * delegation requests of other applications. A peer that it authorizes gets the container's auth
 * key (GDContainer) while the container is unlocked. Another application's activation or
 * certificate request waits on the approval screen, its re-authentication on the
 * re-authentication screen (GDScreens, shown on the main thread); the user's answer goes back
 * through the ICC engine: the user ID and access key that the server gave the user
 * (activation.json), a certificate for the request that the enterprise's certificate authority
 * (an RSA key of this stand-in) issues, or the re-authentication's result (1 done, with the
 * password as type 1 or the fingerprint as type 2; 0 not done). A denied request is answered with
 * code 403. This application's own request to be activated by another goes out here too, and the
 * answer activates it.
 */
@Implements(GDEIccDelegate.class)
public class ShadowGDEIccDelegate {

    private static final int DENIED = 403;

    private static final SecureRandom random = new SecureRandom();
    private static KeyPair authority;

    private interface Reply {
        void send(IccManager engine) throws ICCException;
    }

    @Implementation
    protected boolean handle(String application, GrowableByteBuffer authKey, IccIntValue userNumber,
                             IccIntValue otherUserNumber) {
        if (!GDContainer.isUnlocked()) {
            return false;
        }
        final byte[] key = GDContainer.authKey();
        authKey.append(key, key.length);
        userNumber.setValue(Objects.hashCode(GDAndroid.getInstance().getApplicationConfig().get("userId")));
        return true;
    }

    @Implementation
    protected boolean verifyPeer(String application, String appId, String appName, String appVersion,
                                 String address, String nonce) {
        onMain(() -> GDScreens.requestApproval(appName, appName + " asks to be activated.", false, answer -> {
            final String[] key = answer != 0 ? GDScreens.accessKey() : new String[] {"", ""};
            reply(engine -> engine.getHandlerSetter().send(application, answer != 0 ? 0 : DENIED, key[0], key[1]));
        }));
        return true;
    }

    @Implementation
    protected boolean check(String application, String appId, String appName, String appVersion,
                            String address, String csr, String upn, String token) {
        onMain(() -> GDScreens.requestApproval(appName, appName + " asks for a certificate for " + upn + ".", true,
                answer -> reply(engine -> engine.getSecurityHandler().send(application, answer != 0 ? 0 : DENIED,
                        answer != 0 ? issue(csr) : ""))));
        return true;
    }

    @Implementation
    protected boolean verifyConnection(String token, String title, String message, long startTime, long endTime,
                                       int gracePeriod, boolean enforced, boolean requirePassword) {
        onMain(() -> GDScreens.requestReauthentication(title, message, startTime, endTime,
                answer -> reply(engine -> engine.getConnectionSetter().send(token, answer != 0 ? 1 : 0, answer))));
        return true;
    }

    @Implementation
    protected void onActivationResult(int code, String provisionId, String pin, String address, String application,
                                      boolean received) {
        onMain(() -> GDScreens.delegatedActivation(received && code == 0 ? provisionId : null, pin));
    }

    /**
     * Asks the application at the address, through the ICC engine, to activate this one.
     */
    static void requestActivation(String address) {
        final Application application = RuntimeEnvironment.getApplication();
        final PackageInfo info;
        try {
            info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        reply(engine -> engine.getEventSink().sendStatus(address, info.packageName,
                info.applicationInfo.loadLabel(application.getPackageManager()).toString(), info.versionName,
                info.packageName, Long.toHexString(random.nextLong())));
    }

    /**
     * The certificate that the enterprise's authority issues for a request (PKCS#10, Base64), in
     * PEM form, once the request's signature shows that it holds the key.
     */
    private static String issue(String csr) {
        try {
            final PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.getDecoder().decode(csr));
            final CertificationRequestInfo info = request.getCertificationRequestInfo();
            final PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(info.getSubjectPublicKeyInfo().getEncoded()));
            if (!request.verify(key, null)) {
                throw new GeneralSecurityException("the request is not signed with its key");
            }
            final X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
            generator.setSerialNumber(BigInteger.valueOf(random.nextInt() & Integer.MAX_VALUE));
            generator.setIssuerDN(new X500Principal("CN=Enterprise CA"));
            generator.setSubjectDN(new X500Principal(info.getSubject().getEncoded()));
            generator.setNotBefore(new Date());
            generator.setNotAfter(new Date(System.currentTimeMillis() + 365 * 86400000L));
            generator.setPublicKey(key);
            generator.setSignatureAlgorithm("SHA256withRSA");
            return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(
                    generator.generate(authority().getPrivate()).getEncoded()) + "\n-----END CERTIFICATE-----\n";
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            throw new IllegalArgumentException("certificate request: " + e.getMessage(), e);
        }
    }

    /**
     * The enterprise's certificate authority.
     */
    public static synchronized KeyPair authority() throws GeneralSecurityException {
        if (authority == null) {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            authority = generator.generateKeyPair();
        }
        return authority;
    }

    /** Shows a screen from the engine's thread on the main one, as the UI layer needs. */
    static void onMain(Runnable screen) {
        new Handler(Looper.getMainLooper()).post(screen);
    }

    private static void reply(Reply reply) {
        try {
            reply.send(IccServices.start());
        } catch (ICCException e) {
            throw new IllegalStateException(e);
        }
    }
}
