/*
 * Checks inter-app messaging in both directions, with an IccPeer registered as com.example.scanner
 * playing a second installed application. The peer's request, with an attachment, reaches the
 * GDServiceListener, and the reply made inside that listener returns over the same connection. A
 * GDServiceClient request with an attachment reaches the peer, and the peer's result comes back
 * through the GDServiceClientListener. Bring-to-front messages travel both ways. Each test relies
 * on the setup order: GDInit in UI mode, then an unlocked container, then the peer.
 */
package com.solmetro.gd.icc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;
import com.solmetro.gd.utils.GDInit;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccPeer;
import com.solmetro.gt.ndkproxy.icc.IccActivity;
import com.solmetro.gt.ndkproxy.icc.IccJsonMessageCodec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.gd.GDContainer;
import stubs.gt.ShadowIccConnection;

/** S7: a peer application's request reaches GDService's listener and the reply goes back; a request to the peer gets its reply; bring to front. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GDServiceTest {

    private Application application;
    private IccPeer peer;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        GDInit.initialize(application, GDInit.Mode.UI);
        GDContainer.setUnlocked();
        peer = new IccPeer(application, "com.example.scanner");
    }

    @Test
    public void peerRequestReachesTheListenerAndTheReplyGoesBack() throws Exception {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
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
                // Records the caller, service, method, params and the content of the first
                // attachment. The attachment arrives as a path readable through this package's
                // FileInputStream, so the check also covers where it was stored.
                received.add(application + " " + service + " " + method + " " + data + " " + read(dataKeys[0]));
                try {
                    // The reply is sent from inside the callback, so by the time the peer receives
                    // it the line above is already queued and the single poll below finds it.
                    GDService.replyTo(application, "printed " + data, GDICCForegroundOptions.NoForegroundPreference, null, requestID);
                } catch (GDServiceException e) {
                    // An exception is queued as text instead of escaping the listener.
                    received.add(e.toString());
                }
            }

            @Override
            public void onMessageSent(String application, String requestID, String[] attachments) {
            }
        });

        try (ShadowIccConnection.Peer socket = peer.connect()) {
            // The request carries id 7 and one attachment named report.pdf, and the reply must
            // echo that id.
            socket.send(IccJsonMessageCodec.buildRequest("7", "com.example.print", "1.0.0.0", "printFile", "report.pdf").toString(),
                    Collections.singletonMap("report.pdf", "%PDF-1.4 report".getBytes()));
            final JSONObject reply = new JSONObject(socket.receive().json);

            assertEquals("com.example.scanner com.example.print printFile report.pdf %PDF-1.4 report", received.poll());
            assertEquals("7", reply.getString("id"));
            assertEquals("printed report.pdf", reply.getString("result"));
        }
    }

    @Test
    public void requestToThePeerGetsItsReply() throws Exception {
        final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
        GDServiceClient.setServiceClientListener(new GDServiceClientListener() {
            @Override
            public void onReceiveMessage(String application, Object params, String[] attachments, String requestID) {
                replies.add(new Object[] {application, params, requestID});
            }

            @Override
            public void onMessageSent(String application, String requestID, String[] attachments) {
            }
        });

        // The attachment is written through the secure FileOutputStream first, since sendTo is
        // given only its path.
        try (FileOutputStream out = new FileOutputStream("/page1.png")) {
            out.write("PNG page 1".getBytes());
        }
        final String requestId = GDServiceClient.sendTo(peer.packageName, "com.example.scan", "1.0.0.0", "scan", "page 1",
                new String[] {"/page1.png"}, GDICCForegroundOptions.NoForegroundPreference);
        try (ShadowIccConnection.Peer socket = peer.acceptConnection()) {
            final ShadowIccConnection.Message message = socket.receive();
            // The peer sees the attachment under its file name, without the leading slash of the
            // path.
            assertEquals("PNG page 1", new String(message.attachments.get("page1.png")));
            final JSONObject request = new JSONObject(message.json);
            assertEquals(requestId, request.getString("id"));
            assertEquals("scan", request.getString("method"));
            assertEquals("page 1", request.getString("params"));
            socket.send(IccJsonMessageCodec.buildResult(requestId, "scanned").toString(), Collections.emptyMap());

            // replies::poll yields null until the listener has added the reply, so it is handed to
            // IccPeer.await instead of being called once.
            final Object[] reply = IccPeer.await(replies::poll);
            assertEquals(peer.packageName, reply[0]);
            assertEquals("scanned", reply[1]);
            assertEquals(requestId, reply[2]);
        }
    }

    /**
     * Returns the exception text instead of throwing, so a missing attachment shows up as a
     * mismatch in the compared string.
     */
    private static String read(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return new String(in.readAllBytes());
        } catch (IOException e) {
            return e.toString();
        }
    }

    @Test
    public void bringToFrontBothWays() throws Exception {
        // Outgoing direction: the peer expects a FRONT message from this application.
        GDServiceClient.bringToFront(peer.packageName);
        peer.receive(IccMessageType.FRONT);

        // Incoming direction: a FRONT message addressed to this application makes it start
        // IccActivity with the FRONT command extra set.
        peer.send(IccMessageType.FRONT, peer.target(), "requestId", "front");
        final Intent front = IccPeer.await(() -> shadowOf(application).getNextStartedActivity());
        assertEquals(IccActivity.class.getName(), front.getComponent().getClassName());
        assertTrue(front.getBooleanExtra("ICC_activity_FRONT_command", false));
    }
}
