/*
 * Serves as the process-wide entry point that moves inter-device messages through two background
 * handler threads, one for sending and one for receiving. Outgoing requests and replies are
 * encoded to JSON and wrapped in a SendDataTask on the send thread. Received data is wrapped in a
 * DataReceiveTask on the receive thread. Each task captures the callbacks current when it is
 * created, so the callbacks must be set before traffic starts. One pending request can be held
 * until a connection is ready: sendPendingRequest sends it, or notifyConnectionFailure reports it
 * failed, and both clear it.
 */
package com.garrobex.security.mtd.interdevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccDataSender;
import com.solmetro.gt.icc.IccManager;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccSendApi;
import com.solmetro.gt.icc.IccVersionListener;
import com.solmetro.gt.interdevice_icc.InterDeviceConnection;
import com.solmetro.gt.interdevice_icc.MessengerTaskSender;
import com.solmetro.gt.ndkproxy.icc.IccJsonMessageCodec;
import com.solmetro.gt.ndkproxy.util.GTLog;

import org.json.JSONException;

public class InterDeviceTransport {

    private static final String TAG = InterDeviceTransport.class.getSimpleName();
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static InterDeviceTransport instance;
    private SideChannelSender config;
    private Messenger txMessenger;
    private Messenger rxMessenger;
    private IccSendApi fileCallback;
    private IccDataSender replyCallback;
    private InterDeviceSupport.RequestFields pendingRequest;
    private HandlerThread txThread;
    private HandlerThread rxThread;
    private IccVersionListener statusCallback;
    /**
     * Passed as the priority of both handler threads.
     */
    private static final int NDK_THREAD_PRIORITY_BACKGROUND = 10;

    /**
     * Never reset, so ids stay distinct within one instance; pre-increment makes the first id end
     * in 1.
     */
    private int requestCounter;

    private int nextRequestId() {
        return ++requestCounter;
    }

    /**
     * Both threads are started before their loopers are read, because getLooper needs a running
     * thread to return its looper.
     */
    private InterDeviceTransport(SideChannelSender sideChannelProxy) {
        txThread = new HandlerThread("InterDeviceDataTxThread", NDK_THREAD_PRIORITY_BACKGROUND);
        txThread.start();
        Looper txLooper = txThread.getLooper();
        txMessenger = new Messenger(new MessageHandler(txLooper));
        rxThread = new HandlerThread("InterDeviceDataRxThread", NDK_THREAD_PRIORITY_BACKGROUND);
        rxThread.start();
        Looper rxLooper = rxThread.getLooper();
        rxMessenger = new Messenger(new MessageHandler(rxLooper));
        config = sideChannelProxy;
    }

    /**
     * Only the first call uses its argument; later calls return the existing instance and ignore
     * the side-channel sender they pass.
     */
    public static InterDeviceTransport getInstance(SideChannelSender sideChannelProxy) {
        if (instance == null) {
            instance = new InterDeviceTransport(sideChannelProxy);
        }
        return instance;
    }

    public final void setReplyCallback(IccDataSender replyCallback) {
        this.replyCallback = replyCallback;
    }

    /**
     * Holds a single request; setting a new one replaces an unsent one without reporting it.
     */
    public final void setPendingRequest(InterDeviceSupport.RequestFields pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    public final boolean hasPendingRequest() {
        return pendingRequest != null;
    }

    public final void sendPendingRequest(final InterDeviceConnection device) {
        InterDeviceSupport.RequestFields mRequest = pendingRequest;
        // The request is cleared before sending, so a failure is reported through the reply
        // callback and the request is never sent again.
        pendingRequest = null;
        try {
            this.sendRequestTo2(device, mRequest.requestId.getValue(), mRequest.address, mRequest.service.getValue(), mRequest.version.getValue(),
                    mRequest.method.getValue(), mRequest.paramBundle, mRequest.headerValues, mRequest.priority);
        } catch (ICCException gte) {
            gte.printStackTrace();
            if (replyCallback != null) {
                replyCallback.sendIntentWithData(mRequest.address, 500, "Failure sending request to remote device", mRequest.requestId.getValue());
            }
        }
    }

    public final void notifyConnectionFailure() {
        // The request is cleared only when it was reported, so with no reply callback set it stays
        // pending and can still be sent later.
        if (pendingRequest != null && replyCallback != null) {
            replyCallback.sendIntentWithData(pendingRequest.address, 500, "Failure Connecting to remote device", pendingRequest.requestId.getValue());
            pendingRequest = null;
        }
    }

    public final void setFileCallback(IccSendApi fileCallback) {
        this.fileCallback = fileCallback;
    }

    public final void setStatusCallback(IccVersionListener statusCallback) {
        this.statusCallback = statusCallback;
    }

    /**
     * Example: origin appA, service svc and a counter at 0 give appA_svc_1; the next call gives
     * appA_svc_2.
     */
    public final String createRequestId(String origFrom, String service) {
        final String id = String.format("%s_%s_%d", origFrom, service, this.nextRequestId());
        GTLog.logTagged(
                16,
                TAG,
                "sendRequestTo requestID: " + id + "\n");
        return id;
    }

    /**
     * Returns the id as soon as the task is queued; sending happens later on the send thread, so
     * send failures there do not reach this caller. Only the GDBundlePayLoad entry of the bundle
     * is sent, and a JSON encoding failure becomes SERVICES_INVALID_PARAMS.
     */
    private synchronized String sendRequestTo2(
            final InterDeviceConnection device,
            final String id,
            final String origFrom,
            final String toService,
            final String toApi,
            final String jsonParamData,
            final Bundle complexParamObject,
            final String[] headerValues,
            final IccManager.ForegroundPreference priority) throws ICCException {
        final Object linkObj = complexParamObject != null ? complexParamObject.get("GDBundlePayLoad") : null;
        String jsonString;
        try {
            jsonString = IccJsonMessageCodec.buildRequest(id,
                    toService, toApi, jsonParamData, linkObj).toString();
        } catch (JSONException je) {
            GTLog.logTagged(
                    12,
                    TAG,
                    "sendRequestTo() caught JSON exception" + je.getMessage() + "\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_INVALID_PARAMS);
        }
        GTLog.logTagged(
                16,
                TAG,
                "sendRequestTo jsonString: " + jsonString + "\n");
        // Requests pass true as the last argument and replies pass false; everything else is built
        // the same way.
        final SendDataTask task = new SendDataTask(origFrom, IccMessageType.INTER_DEVICE_DATA, id,
                jsonString, headerValues, config, replyCallback, fileCallback, device, priority.ordinal(), true);
        MessengerTaskSender.sendTask(txMessenger, task);
        return id;
    }

    /**
     * Encodes a result for messageId with the bundle's GDBundlePayLoad entry as its payload and
     * queues it on the send thread. It fails only when the JSON cannot be built.
     */
    public final void replyTo2(
            final InterDeviceConnection device,
            final String fromApp,
            final Bundle cObj,
            final IccManager.ForegroundPreference priority,
            final String[] headerValues,
            final String messageId) throws ICCException {
        GTLog.logTagged(
                16,
                TAG,
                "replyTo requestID: " + messageId + "\n");

        final Object linkObj = cObj != null ? cObj.get("GDBundlePayLoad") : null;
        String jsonString;
        try {
            jsonString = IccJsonMessageCodec.buildResult(messageId, linkObj).toString();
        } catch (JSONException je) {
            GTLog.logTagged(
                    12,
                    TAG,
                    "replyTo() caught JSON exception" + je.getMessage() + "\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_INVALID_PARAMS);
        }
        GTLog.logTagged(
                16,
                TAG,
                "replyTo jsonString: " + jsonString + "\n");
        final SendDataTask task = new SendDataTask(fromApp, IccMessageType.INTER_DEVICE_DATA, messageId,
                jsonString, headerValues, config, replyCallback, fileCallback, device, priority.ordinal(), false);
        MessengerTaskSender.sendTask(txMessenger, task);

    }


    /**
     * The task is built here with the callbacks current at posting time, so a callback changed
     * later does not affect data already posted. The message type is always INTER_DEVICE_DATA.
     */
    public final void postReceivedData(
            final InterDeviceConnection device,
            final String address,
            final String sourceId,
            final String encodedData,
            final int flags,
            final String fileName,
            final int priority) {
        final DataReceiveTask task = new DataReceiveTask(address, IccMessageType.INTER_DEVICE_DATA, sourceId, encodedData, flags,
                fileName, fileCallback, replyCallback, statusCallback, device, priority);
        MessengerTaskSender.sendTask(rxMessenger, task);
    }


    /**
     * Runs each message's Runnable on its looper's thread, one at a time in posting order, so the
     * blocks of a group are processed in the order they were received.
     */
    static final class MessageHandler extends Handler {

        public MessageHandler(Looper l) {
            super(l);
        }

        @Override
        public final void handleMessage(final Message m) {
            GTLog.logTagged(
                    16,
                    TAG,
                    " handleMessage: " + m + "\n");
            // Messages with no Runnable attached are logged and otherwise ignored.
            if (m.obj != null && m.obj instanceof Runnable) {
                ((Runnable) m.obj).run();
            }
        }
    }
}
