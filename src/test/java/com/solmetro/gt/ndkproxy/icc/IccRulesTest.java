/*
 * Tests the inter-container communication engine from both ends: the app under test calls
 * GDServiceClient and GDService, while IccPeer plays a remote application speaking the wire
 * protocol through shadowed connections. setUp initialises in UI mode, unlocks the container and
 * installs a client listener that queues every reply it receives; tests poll that queue through
 * IccPeer.await. The cases cover commands held while the container is locked, a request to an
 * application that is not installed, errors going in both directions, an error from one peer
 * dropping only that peer's request, a response with no session, and an activation request naming
 * a different application.
 */
package com.solmetro.gt.ndkproxy.icc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.gd.utils.GDInit;
import com.solmetro.gt.icc.IccManagerFactory;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccPeer;
import com.solmetro.gt.icc.IccRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.gd.GDContainer;
import stubs.gt.ShadowIccConnection;

/** The ICC engine's rules and error paths, seen from the applications at both ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IccRulesTest {

    /**
     * Each entry is {peer, params, requestID}: index 1 holds the payload, a GDServiceError when
     * the request failed, and index 2 the request id used to match it.
     */
    private final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Initialisation comes before unlocking and before the listener is installed, so every
        // test starts from an unlocked, initialised container.
        GDInit.initialize(application, GDInit.Mode.UI);
        GDContainer.setUnlocked();
        GDServiceClient.setServiceClientListener(new GDServiceClientListener() {
            @Override
            public void onReceiveMessage(String peer, Object params, String[] attachments, String requestID) {
                replies.add(new Object[] {peer, params, requestID});
            }

            @Override
            public void onMessageSent(String peer, String requestID, String[] attachments) {
            }
        });
    }

    /**
     * Sends a fixed service, version and method with no parameters or attachments; the returned
     * request id is what replies are matched against.
     */
    private String sendTo(IccPeer peer) throws GDServiceException {
        return GDServiceClient.sendTo(peer.packageName, "com.example.svc", "1.0.0.0", "run", null, null,
                GDICCForegroundOptions.NoForegroundPreference);
    }

    @Test
    public void commandsWaitWhileTheContainerIsLocked() throws Exception {
        final IccPeer peer = new IccPeer(application, "com.example.locked");
        // With the container locked, the connection request is held: the engine's state number is
        // expected to read 9 and no response goes out yet.
        GDContainer.lock();
        peer.send(IccMessageType.CON_REQ, peer.target(), "requestId", "r1", "connect", true, "authorize", false,
                "clientCert", peer.certificate, "enterpriseUserNumber", IccPeer.userNumber());
        assertEquals(9, IccManagerFactory.getInstance(null).getState().getState());

        GDContainer.setUnlocked();
        // Unlocking releases the held command, and the connection response carries back the
        // request id r1.
        assertEquals("r1", peer.receive(IccMessageType.CON_RESP).annotations.get("requestId"));
    }

    @Test
    public void requestToAnApplicationThatIsNotInstalledFails() {
        try {
            // The target package is not installed, so sendTo must throw at once with
            // ApplicationNotFound; fail() catches a call that returns.
            GDServiceClient.sendTo("com.example.absent", "com.example.svc", "1.0.0.0", "run", null, null,
                    GDICCForegroundOptions.NoForegroundPreference);
            fail();
        } catch (GDServiceException e) {
            assertEquals(GDServiceErrorCode.GDServicesErrorApplicationNotFound, e.errorCode());
        }
    }

    @Test
    public void errorsGoBothWaysAsServiceErrors() throws Exception {
        final IccPeer peer = new IccPeer(application, "com.example.errors");
        final String requestId = sendTo(peer);
        try (ShadowIccConnection.Peer socket = peer.acceptConnection()) {
            // Consumes the outgoing request before answering it with an error frame flagged as
            // custom with code 42.
            socket.receive();
            socket.send(IccJsonMessageCodec.buildError(requestId, 42, true, "paper jam", null).toString(), Collections.emptyMap());
            // A custom error arrives as GDServicesErrorCustom, with 42 as its custom code and the
            // text as its message.
            final GDServiceError error = (GDServiceError) IccPeer.await(replies::poll)[1];
            assertEquals(GDServiceErrorCode.GDServicesErrorCustom, error.getErrorCode());
            assertEquals(42, error.getCustomErrorCode());
            assertEquals("paper jam", error.getMessage());
        }

        // The service side answers every incoming request with ServiceNotFound, so the peer's
        // request for an unknown service tests the outgoing error format.
        GDService.setServiceListener(new GDServiceListener() {
            @Override
            public void onReceivingAttachments(String application, int expectedSize, String service) {
            }

            @Override
            public void onReceivingAttachmentFile(String application, String service, long size, String path) {
            }

            @Override
            public void onReceiveMessage(String application, String service, String version, String method,
                                         Object data, String[] dataKeys, String requestID) {
                try {
                    GDService.replyTo(application, new GDServiceError(GDServiceErrorCode.GDServicesErrorServiceNotFound),
                            GDICCForegroundOptions.NoForegroundPreference, null, requestID);
                } catch (GDServiceException ignored) {
                }
            }

            @Override
            public void onMessageSent(String application, String requestID, String[] attachments) {
            }
        });
        try (ShadowIccConnection.Peer socket = peer.connect()) {
            socket.send(IccJsonMessageCodec.buildRequest("9", "com.example.unknown", "1.0.0.0", "run", null).toString(),
                    Collections.emptyMap());
            // A non-custom error goes on the wire with the enum's numeric value as code and custom
            // set to false.
            final JSONObject error = new JSONObject(socket.receive().json).getJSONObject("error");
            assertEquals(GDServiceErrorCode.GDServicesErrorServiceNotFound.getValue(), error.getInt("code"));
            assertEquals(false, error.getBoolean("custom"));
        }
    }

    @Test
    public void anErrorFromOnePeerDropsOnlyItsPendingRequests() throws Exception {
        final IccPeer wiped = new IccPeer(application, "com.example.wiped");
        final IccPeer other = new IccPeer(application, "com.example.other");
        final String refused = sendTo(wiped);
        final IccRequest connect = wiped.receive(IccMessageType.CON_REQ);
        // The second request goes to another peer, so both are pending when the first peer fails.
        final String waiting = sendTo(other);

        // The first peer answers the connection request with an ERROR frame, code 510, naming only
        // the refused request id.
        wiped.send(IccMessageType.ERROR, connect.targetAppId, "code", 510, "message", "Application wiped", "requestId", refused);
        final Object[] reply = IccPeer.await(replies::poll);
        assertEquals(refused, reply[2]);
        // Code 510 reaches the client as GDServicesErrorNotAllowed, attached to the refused
        // request.
        assertEquals(GDServiceErrorCode.GDServicesErrorNotAllowed, ((GDServiceError) reply[1]).getErrorCode());

        // The other peer's request survives the error: the first frame on its connection carries
        // the waiting request id.
        try (ShadowIccConnection.Peer socket = other.acceptConnection()) {
            assertEquals(waiting, new JSONObject(socket.receive().json).getString("id"));
        }
    }

    @Test
    public void aResponseWithNoSessionToAnswerLeavesTheEngineFree() throws Exception {
        final IccPeer peer = new IccPeer(application, "com.example.nosession");
        // Sends a response to a peer that has no session open; the engine's state number must
        // return to 0 instead of staying busy.
        IccManager.getInstance().sendResponse(peer.packageName, new HashMap<String, Object>(), IccMessageType.CSR_RESP, false, null);
        IccPeer.await(() -> IccManagerFactory.getInstance(null).getState().getState() == 0);
    }

    @Test
    public void activationForAnotherApplicationIsAnsweredWith507() throws Exception {
        final IccPeer peer = new IccPeer(application, "com.example.impostor");
        final GTContainerCrypto crypto = new GTContainerCrypto();
        // The peer asks for activation under another application's id; the public key lets the
        // peer open the encrypted reply.
        peer.send(IccMessageType.ACT_REQ, peer.target(), "serverPublic", crypto.getPublicKey(), "appID", "com.example.bank",
                "appName", "Bank", "appVersion", "1.0", "appLocalAddress", "com.example.bank.Main", "nonce", "n");

        final JSONObject reply = IccPeer.open(crypto, peer.receive(IccMessageType.ACT_RESP));
        // The reply must carry code 507 and an empty provID.
        assertEquals(507, reply.getInt("code"));
        assertTrue(reply.getString("provID").isEmpty());
    }
}
