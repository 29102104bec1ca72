/*
 * Plays another container application at the ICC level for tests. The constructor registers that
 * package's GDIccService in the shadow package manager with ICC version metadata and the command
 * intent filter, so this application finds it as a peer. send() encodes a command URL and starts
 * this application's GDIccService with it directly. receive() picks from this application's
 * started services the intents sent to the peer's package and parses them. acceptConnection() and
 * connect() combine those exchanges with ShadowIccConnection.Peer sockets, and the static helpers
 * handle key agreement, sealing and polling for the tests that use the peer.
 */
package com.solmetro.gt.icc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.service.GDIccService;
import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import stubs.gt.ShadowIccConnection;

/**
 * Another container application, played by a test: its package is known to the package manager
 * with an ICC service of version 2.2; it sends this application's GDIccService the commands its
 * ICC engine would, reads the ones this application sends it, and holds its end of an ICC socket
 * (ShadowIccConnection.Peer).
 */
public final class IccPeer {

    public static final String SERVICE = "com.solmetro.gd.service.GDIccService";

    public final String packageName;
    public final byte[] certificate;
    private final Application application;

    public IccPeer(Application application, String packageName) {
        this.application = application;
        this.packageName = packageName;
        // The certificate is made from the package name, so it is the same on every run and
        // different for each peer.
        this.certificate = ("certificate of " + packageName).getBytes();
        final Bundle metaData = new Bundle();
        metaData.putFloat("GD_ICC_VERSION", 2.2f);
        final ComponentName service = new ComponentName(packageName, SERVICE);
        // The ServiceInfo returned for the component is given metadata and then stored again with
        // addOrUpdateService, so lookups see version 2.2, the same version send() encodes.
        final ServiceInfo info = shadowOf(application.getPackageManager()).addServiceIfNotPresent(service);
        info.metaData = metaData;
        shadowOf(application.getPackageManager()).addOrUpdateService(info);
        shadowOf(application.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.solmetro.gd.intent.action.ACTION_ICC_COMMAND"));
    }

    /** The enterprise user number that this application's engine gives, from its configuration. */
    public static int userNumber() {
        // Hashes the configured userId string into the user number; if the configuration has no
        // userId, the call throws a NullPointerException.
        return GDAndroid.getInstance().getApplicationConfig().get("userId").hashCode();
    }

    /** This application's GDIccService, as the peer addresses it. */
    public String target() {
        return application.getPackageName() + "." + SERVICE;
    }

    /** Starts this application's GDIccService with a command to the address, as the peer's engine does. */
    public void send(IccMessageType type, String address, Object... keysAndValues) {
        final Map<String, Object> annotations = new HashMap<>();
        // Arguments are read in key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            annotations.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The address goes in EXTRA_TITLE, and the peer's package and service name go in EXTRA_CC
        // and EXTRA_BCC, next to the command URL held as data.
        final Intent intent = IccIntents.createCommandIntent()
                .setData(Uri.parse(IccIntents.buildUrl(address, "sc2", type, IccVersion.V2_2, annotations)))
                .setClassName(application, SERVICE)
                .putExtra(Intent.EXTRA_TITLE, address)
                .putExtra(Intent.EXTRA_CC, packageName)
                .putExtra(Intent.EXTRA_BCC, SERVICE);
        // Each send builds a fresh service instance and runs onStartCommand synchronously with
        // startId 1.
        Robolectric.buildService(GDIccService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for the next command that this application sends the peer. */
    public IccRequest receive() {
        final Intent intent = await(() -> {
            // Started-service intents are taken off the queue in order, and those for other
            // packages are thrown away, not put back, so this poll loses them.
            for (Intent started; (started = shadowOf(application).getNextStartedService()) != null; ) {
                if (packageName.equals(started.getPackage())) {
                    return started;
                }
            }
            return null;
        });
        return IccIntents.parseReceivedIntent(intent, null);
    }

    public IccRequest receive(IccMessageType type) {
        final IccRequest command = receive();
        // If the type does not match, the failure message shows the annotations.
        assertEquals(command.annotations.toString(), type, command.messageType);
        return command;
    }

    /**
     * Answers this application's connect request: listens, sends the port back in CON_RESP and
     * returns the socket, which the application connects to.
     */
    public ShadowIccConnection.Peer acceptConnection() throws IOException {
        final IccRequest request = receive(IccMessageType.CON_REQ);
        // The socket listens with the peer's certificate. CON_RESP echoes the request's requestId
        // and sends the port, so this application can tie the answer to its request and connect.
        final ShadowIccConnection.Peer socket = ShadowIccConnection.Peer.listen(certificate);
        send(IccMessageType.CON_RESP, request.targetAppId, "requestId", request.annotations.get("requestId"),
                "serverCert", certificate, "port", socket.getPort(), "enterpriseUserMatch", true,
                "strictEnterpriseUserMatch", true);
        return socket;
    }

    /** Connects to this application's services: CON_REQ, CON_RESP, then the socket. */
    public ShadowIccConnection.Peer connect() throws IOException {
        // The request id is fixed per package, and the peer sends userNumber() so its enterprise
        // user matches this application's.
        send(IccMessageType.CON_REQ, target(), "requestId", "connect-" + packageName, "connect", true,
                "authorize", false, "clientCert", certificate, "enterpriseUserNumber", userNumber());
        final IccRequest response = receive(IccMessageType.CON_RESP);
        // The port this application put in CON_RESP comes back as an Integer annotation.
        return ShadowIccConnection.Peer.connect((Integer) response.annotations.get("port"), certificate);
    }

    /** The peer's half of a Diffie-Hellman exchange with this application's public key. */
    public static GTContainerCrypto agree(GTContainerCrypto crypto, Object publicKey) throws Exception {
        // Sets this application's public key as the remote key and returns the same crypto object
        // for chaining; the derived key depends on this call.
        crypto.setRemotePublicKey2((byte[]) publicKey);
        return crypto;
    }

    public static byte[] seal(GTContainerCrypto crypto, String json) {
        return crypto.encryptDataUsingDerivedKey(json.getBytes(), crypto.getDerivedKey());
    }

    /** Opens the "securePackage" of this application's reply to a request made with crypto's public key. */
    public static JSONObject open(GTContainerCrypto crypto, IccRequest reply) throws Exception {
        // Agrees on the reply's clientPublic first, because decrypting with the derived key needs
        // the remote key already set.
        agree(crypto, reply.annotations.get("clientPublic"));
        return new JSONObject(new String(crypto.decryptDataUsingDerivedKey(
                (byte[]) reply.annotations.get("securePackage"), crypto.getDerivedKey())));
    }

    /** Waits until the supplier gives a value, running what the ICC threads post to the main thread. */
    public static <T> T await(Supplier<T> supplier) {
        // Up to 500 tries with 20 ms sleeps, about ten seconds in all. Both null and Boolean.FALSE
        // count as not ready, so boolean suppliers can be polled too.
        for (int i = 0; i < 500; i++) {
            final T value = supplier.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // Runs work the ICC threads posted to the main thread, which the supplier's value
            // often waits on.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the loop early and leads to the timeout failure.
                break;
            }
        }
        fail("timed out");
        // fail throws, so this return is never reached.
        return null;
    }
}
