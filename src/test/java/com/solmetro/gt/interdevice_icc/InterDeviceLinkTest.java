/*
 * Tests the watch link between two devices. The phone side is the program's own container and ICC
 * stack, started in setUp with an activated, unlocked container. The watch side is the nested
 * Watch class: it feeds messages in through GTWearInterDeviceControl.receive and reads what the
 * phone sends from library.sent. pair() runs activation messages 0, 2 and 3 around the approval
 * screen and gives the link key; connect() and open() build the link from that key and a sequence
 * number; control(), reply() and open(Message) then carry control and data over it. Each test must
 * pair before it connects, because link is only set by connect().
 */
package com.solmetro.gt.interdevice_icc;

import static com.solmetro.gt.icc.IccPeer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.solmetro.gd.ui.SdkScreens.awaitHost;
import static com.solmetro.gd.ui.SdkScreens.click;
import static com.solmetro.gd.ui.SdkScreens.host;
import static com.solmetro.gd.ui.SdkScreens.text;
import static com.solmetro.gd.ui.SdkScreens.unlock;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ListView;

import com.garrobex.security.mtd.bridge2.IccServices;
import com.solmetro.gd.R;
import com.solmetro.gd.file.FileOutputStream;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.utils.GDInit;
import com.solmetro.gt.icc.IccIntents;
import com.solmetro.gt.icc.IccManager;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.ndkproxy.icc.IccJsonMessageCodec;
import com.solmetro.gt.ndkproxy.icc.InterDeviceSSPProtocol;
import com.solmetro.gt.wearsupport.GTWearInterDeviceControl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.gd.GDContainer;
import stubs.gd.ShadowGDEInterDeviceContainer;

/**
 * S9: a watch paired with this device through the validation code, which the user approves on the
 * phone, its connection, the control messages and a data request with an attachment, between the
 * two sides. The watch, running the same application, is played by the test over the wearable
 * library's stand-in; the phone's container side is the program's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterDeviceLinkTest {

    /** The watch's GD library is this one's. */
    private static final String VERSION = ShadowGDEInterDeviceContainer.VERSION;
    /**
     * The policy stored in the container, which the phone is expected to return as
     * interd_subcontainer_policy in the secure package.
     */
    private static final String POLICY = "{\"wearable\":true}";
    /**
     * Used to set and unlock the container, and typed again on the approval screen to approve
     * pairing.
     */
    private static final String PASSWORD = "secret1";

    private IccManager icc;

    private Application app;
    private Watch watch;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GDInit.initialize(app, GDInit.Mode.UI);
        // The container is activated and unlocked before ICC starts; the third test locks it for a
        // while to show that controls need it unlocked.
        GDContainer.setPolicy(POLICY);
        GDContainer.activate("user@example.com");
        GDContainer.setPassword(PASSWORD);
        GDContainer.unlock(PASSWORD);
        icc = IccServices.start();
        // The watch is built last; its constructor empties library.sent, so messages from earlier
        // set-up are not read as the phone's.
        watch = new Watch(app.getPackageName());
    }

    @Test
    public void pairConnectControlAndDataRequestWithAttachment() throws Exception {
        // A plain text send to the watch address is expected to reach the watch as control type
        // 400 with the text as its prompt string.
        icc.getInterDeviceSession().sendData(watch.address, "Pair your watch");
        final Bundle prompt = watch.receive(IccMessageType.INTER_DEVICE_CONTROL).bundle;
        assertEquals(400, prompt.getInt("interd_Control_Message_Type"));
        assertEquals("Pair your watch", prompt.getString("interd_Control_Message_PromptString"));

        final String linkKey = watch.pair(true);

        // the connect is signed with the link key: the phone stored it
        final JSONObject secure = watch.open(watch.connect(linkKey, 1), linkKey, 1);
        // The secure package holds the container's auth key in Base64, the policy and, echoed
        // back, the library version the watch sent.
        assertArrayEquals(GDContainer.authKey(), Base64.decode(secure.getString("authKey"), Base64.DEFAULT));
        assertEquals(POLICY, secure.getString("interd_subcontainer_policy"));
        assertEquals(VERSION, secure.getString("clientLibraryKey"));

        // A 401 control carrying this link's container signature is answered with 402; the third
        // test shows a payload from another link getting 403.
        watch.control(401, watch.link.getContainerSignature());
        assertEquals(402, watch.receive(IccMessageType.INTER_DEVICE_CONTROL).bundle.getInt("interd_Control_Message_Type"));

        final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
        // Both callbacks feed one queue: received messages as application, params and request id,
        // and send completion as "sent", request id and first attachment.
        GDServiceClient.setServiceClientListener(new GDServiceClientListener() {
            @Override
            public void onReceiveMessage(String application, Object params, String[] attachments, String requestID) {
                replies.add(new Object[] {application, params, requestID});
            }

            @Override
            public void onMessageSent(String application, String requestID, String[] attachments) {
                replies.add(new Object[] {"sent", requestID, attachments[0]});
            }
        });
        // 10000 bytes made of 8192 '1's followed by 1808 '2's, so chunks out of order or split in
        // the wrong place fail the byte comparison.
        final byte[] agenda = new byte[10000];
        Arrays.fill(agenda, 0, 8192, (byte) '1');
        Arrays.fill(agenda, 8192, agenda.length, (byte) '2');
        // Written through the library's FileOutputStream at the path that the request then names
        // as its attachment.
        try (FileOutputStream out = new FileOutputStream("/agenda.txt")) {
            out.write(agenda);
        }
        final String requestId = GDServiceClient.sendTo(watch.address, "com.example.notes", "1.0.0.0", "showNote",
                "Meeting", new String[] {"/agenda.txt"}, GDICCForegroundOptions.NoForegroundPreference);

        // Before sending data, the phone checks the link with its own 401 control and signature;
        // the watch verifies it and must answer 402 before any data arrives.
        final Bundle ensure = watch.receive(IccMessageType.INTER_DEVICE_CONTROL).bundle;
        assertEquals(401, ensure.getInt("interd_Control_Message_Type"));
        assertTrue(watch.link.verifyRemoteContainerSignature2(ensure.getString("interd_Control_Message_Payload")));
        watch.control(402, null);

        // Message type 1 carries the encrypted JSON request, then type 2 carries a chunk and type
        // 14 the last chunk, which also names the file.
        final GTWearInterDeviceControl.Message parameters = watch.receive(IccMessageType.INTER_DEVICE_DATA);
        assertEquals(1, parameters.bundle.getInt("interd_message_type"));
        final JSONObject request = new JSONObject(new String(watch.open(parameters)));
        assertEquals(requestId, request.getString("id"));
        assertEquals("com.example.notes", request.getString("service-id"));
        assertEquals("showNote", request.getString("method"));
        assertEquals("Meeting", request.getString("params"));
        final GTWearInterDeviceControl.Message chunk = watch.receive(IccMessageType.INTER_DEVICE_DATA);
        final GTWearInterDeviceControl.Message lastChunk = watch.receive(IccMessageType.INTER_DEVICE_DATA);
        assertEquals(2, chunk.bundle.getInt("interd_message_type"));
        assertEquals(14, lastChunk.bundle.getInt("interd_message_type"));
        assertEquals("/agenda.txt", lastChunk.bundle.getString("interd_data_filename"));
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Chunks are decrypted and appended in the order they were received, then compared with
        // the original bytes.
        received.writeBytes(watch.open(chunk));
        received.writeBytes(watch.open(lastChunk));
        assertArrayEquals(agenda, received.toByteArray());
        // The sent callback is expected only after the last chunk has gone.
        assertArrayEquals(new Object[] {"sent", requestId, "/agenda.txt"}, await(replies::poll));

        // The listener is expected to report the result with the watch's address as the
        // application and the same request id.
        watch.reply(IccJsonMessageCodec.buildResult(requestId, "shown").toString());
        assertArrayEquals(new Object[] {watch.address, "shown", requestId}, await(replies::poll));
    }

    @Test
    public void pairingTheUserDeniesIsRefused() throws Exception {
        watch.pair(false);
        // After a denial the phone is expected to send activation message 4 with error 107 and
        // show the failure screen listing that error.
        final Map<String, Object> error = watch.receiveCommand(IccMessageType.INTER_DEVICE_ACT);
        assertEquals(4, error.get("interd_activation_messID"));
        assertEquals(107, error.get("interd_error"));
        awaitHost();
        assertEquals("Pairing Failed", text(R.id.title));
        assertEquals("The watch was not paired (error 107).", ((ListView) host().findViewById(R.id.items_list)).getAdapter().getItem(0));
    }

    @Test
    public void controlOffTheLinkAndReplayedConnectionAreRefused() throws Exception {
        final String linkKey = watch.pair(true);
        // Connects with sequence number 5, which is the number the replay at the end goes below.
        watch.open(watch.connect(linkKey, 5), linkKey, 5);

        GDContainer.lock();
        // Together, this locked-container control and the next foreign-link control must produce
        // exactly one message, 403, before the valid control's 402 is read.
        watch.control(401, watch.link.getContainerSignature());
        GDContainer.unlock(PASSWORD);
        // The payload is the Base64 of unrelated bytes, not this link's container signature.
        watch.control(401, Base64.encodeToString("another link".getBytes(), Base64.DEFAULT));
        assertEquals(403, watch.receive(IccMessageType.INTER_DEVICE_CONTROL).bundle.getInt("interd_Control_Message_Type"));
        watch.control(401, watch.link.getContainerSignature());
        assertEquals(402, watch.receive(IccMessageType.INTER_DEVICE_CONTROL).bundle.getInt("interd_Control_Message_Type"));

        // Reconnecting with sequence number 4, below the 5 already used, is answered with code
        // 403.
        assertEquals(403, watch.connect(linkKey, 4).get("code"));
    }

    /**
     * The user checks on the phone's approval screen that the watch shows the code, and approves
     * with the container password or denies.
     */
    private static void confirmOnThePhone(String code, boolean approve) {
        // The approval screen is expected to show the application label and the watch's validation
        // code. Approval enters the container password through the unlock helper; denial clicks
        // cancel.
        awaitHost();
        final Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), text(R.id.reqAppNameText));
        assertEquals("Check that your watch shows " + code + ", then enter your password to approve.", text(R.id.details));
        if (approve) {
            unlock(PASSWORD);
        } else {
            click(R.id.gd_cancel_button1);
        }
    }

    /** The watch: the same application on the other device, with its half of the pairing and the link. */
    static final class Watch {
        /**
         * Every message read by receive() must be addressed to this node, and every message sent
         * names it as the sender.
         */
        static final String NODE = "watch-node";
        final String packageName;
        final String address;
        /**
         * library.sent collects what the phone sends to the watch; receive() polls it.
         */
        final GTWearInterDeviceControl library = GTWearInterDeviceControl.createInstance();
        InterDeviceConnection link;

        Watch(String packageName) {
            this.packageName = packageName;
            this.address = InterDeviceUtils.createSpecificNodeGDWearAddress(packageName, NODE);
            library.sent.clear();
        }

        GTWearInterDeviceControl.Message receive(IccMessageType type) {
            // Checks that the message is addressed to this node and has the expected wire type
            // before handing it back.
            final GTWearInterDeviceControl.Message message = await(library.sent::poll);
            assertEquals(NODE, message.node);
            assertEquals(type.getWireName(), message.type);
            return message;
        }

        Map<String, Object> receiveCommand(IccMessageType type) {
            // The command URL is wrapped in an intent with the watch address as title, so
            // IccIntents can parse it as a received command.
            final Intent intent = new Intent().setData(Uri.parse(receive(type).command)).putExtra(Intent.EXTRA_TITLE, address);
            return IccIntents.parseReceivedIntent(intent, null).annotations;
        }

        void send(IccMessageType type, Object... keysAndValues) {
            final Map<String, Object> annotations = new HashMap<>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                annotations.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            // The node fields are added after the caller's pairs, so they replace any keys of the
            // same name.
            annotations.put("interd_sending_node", NODE);
            annotations.put("interd_sending_node_name", "Watch");
            // Addressed to the phone's local node and encoded as IccVersion.V2, unlike IccPeer,
            // which uses V2_2.
            final String target = InterDeviceUtils.createSpecificNodeGDWearAddress(packageName, GTWearInterDeviceControl.LOCAL_NODE);
            library.receive(NODE, IccIntents.buildUrl(target, "sc2", type, IccVersion.V2, annotations), "!!GDWEAR!!" + packageName);
        }

        /**
         * Starts the pairing as the watch does, confirms the phone's commitment and shows the same
         * validation code; the user approves the code on the phone or denies it.
         *
         * @return the link key
         */
        String pair(boolean accept) throws Exception {
            // Each receiveCommand takes the phone's next activation message, so the steps must
            // keep this order. The watch sends its public key, gets the phone's key and then its
            // commitment, sends its nonce, gets the phone's nonce, checks the commitment and
            // computes the validation code.
            final InterDeviceSSPProtocol protocol = new InterDeviceSSPProtocol();
            protocol.createDHContainer();
            protocol.generateLocalNonce();
            send(IccMessageType.INTER_DEVICE_ACT, "interd_activation_messID", 0, "serverPublic", protocol.getLocalDHPublicKey());
            protocol.setRemoteDHPublicKey((String) receiveCommand(IccMessageType.INTER_DEVICE_ACT).get("serverPublic"));
            protocol.setLocalDeviceId(NODE);
            protocol.setRemoteDeviceId(GTWearInterDeviceControl.LOCAL_NODE);
            protocol.setRemoteCommitment((String) receiveCommand(IccMessageType.INTER_DEVICE_ACT).get("interd_commitment"));
            send(IccMessageType.INTER_DEVICE_ACT, "interd_activation_messID", 2, "interd_nonce", protocol.getLocalNonce());
            protocol.setRemoteActivationRandomNonce((String) receiveCommand(IccMessageType.INTER_DEVICE_ACT).get("interd_nonce"));
            assertTrue(protocol.confirmCommitment());
            protocol.calculateValidationCode(true);

            confirmOnThePhone(protocol.getValidationCode(), accept);
            // A denied pairing stops before the DH commitment exchange, so there is no link key
            // and null is returned.
            if (!accept) {
                return null;
            }
            // After approval the phone sends its DH commitment and the watch answers with message
            // 3. Both commitments are checked before the link key is worked out.
            protocol.setRemoteDHCommitment((String) receiveCommand(IccMessageType.INTER_DEVICE_ACT).get("interd_dh_commitment"));
            protocol.computeDHCommitment();
            send(IccMessageType.INTER_DEVICE_ACT, "interd_activation_messID", 3, "interd_dh_commitment", protocol.getDHCommitment());
            assertTrue(protocol.confirmDHCommitment());
            protocol.calculateLinkKey(true);
            return protocol.getLinkKey();
        }

        /**
         * Connects with the link key, as the watch's container asks this one for its authorization.
         *
         * @return the phone's answer
         */
        Map<String, Object> connect(String linkKey, int sequenceNumber) {
            // Each call replaces link, so open() has to be given the answer to the most recent
            // connect.
            link = new InterDeviceConnection("!!GDWEAR!!" + packageName, true);
            link.createContainer();
            link.setRemoteDeviceId(GTWearInterDeviceControl.LOCAL_NODE);
            // The public key, sequence number and library version are each sent with a signature
            // made with the link key, which lets the phone check that the watch holds the paired
            // key.
            send(IccMessageType.INTER_DEVICE_CON_REQ, "authorize", true, "serverPublic", link.getContainer(),
                    "serverPublicHash", link.getLocalPublicKeySignature(linkKey), "sequenceNumberKey", sequenceNumber,
                    "sequenceNumberHashKey", link.getSequenceNumberSignature2(linkKey, sequenceNumber),
                    "clientLibraryKey", VERSION, "clientLibraryHashKey", link.getClientLibraryVersionSignature(linkKey, VERSION));
            return receiveCommand(IccMessageType.INTER_DEVICE_CON_RESP);
        }

        /** Checks the phone's answer to the connection and opens its secure package. */
        JSONObject open(Map<String, Object> response, String linkKey, int sequenceNumber) throws Exception {
            final byte[] phonePublic = (byte[]) response.get("clientPublic");
            // The phone's signatures over its public key and the sequence number are checked
            // before the key is accepted and the secure package is decrypted.
            assertTrue(link.verifyRemotePublicKeySignature2((String) response.get("clientPublicHash"), phonePublic, linkKey));
            assertTrue(link.verifySequenceNumberSignature2(sequenceNumber, (String) response.get("sequenceNumberHashKey"), linkKey));
            assertTrue(link.setRemotePublicKey(phonePublic));
            return new JSONObject(new String(link.decryptReceivedData((byte[]) response.get("securePackage"))));
        }

        void control(int type, String payload) {
            final Bundle bundle = new Bundle();
            bundle.putInt("interd_Control_Message_Type", type);
            bundle.putString("interd_Control_Message_Payload", payload);
            // Controls bypass the command URL: the wire name and bundle go to the library
            // directly.
            library.receive(NODE, IccMessageType.INTER_DEVICE_CONTROL.getWireName(), bundle);
        }

        byte[] open(GTWearInterDeviceControl.Message data) {
            // Data bodies travel in Base64 and are decrypted with the current link's key.
            return link.decryptReceivedData(Base64.decode(data.bundle.getString("interd_data_body"), Base64.DEFAULT));
        }

        /** Sends the phone a reply that is all in one piece (parameters, last of its group). */
        void reply(String json) {
            final Bundle bundle = new Bundle();
            // The JSON is encrypted with the link, Base64-encoded and sent as message type 9.
            bundle.putString("interd_data_body", Base64.encodeToString(link.encryptDataToSend2(json.getBytes()), Base64.DEFAULT));
            bundle.putInt("interd_message_type", 9);
            library.receive(NODE, IccMessageType.INTER_DEVICE_DATA.getWireName(), bundle);
        }
    }
}
