/*
 * Handles one received inter-device data block on the receive thread, in four steps: base64-decode
 * it, decrypt it through the connection, then parse it as a message or pass it on as a file block.
 * A block flagged as message parameters is parsed as JSON. If it is also flagged last in its group
 * it is delivered at once; otherwise it is stored on the connection as the current
 * ReceivedMessage. A file block goes to the file or message callback, chosen by the type of that
 * stored message. When a later last-in-group block carries no parameters, the stored message is
 * delivered and then cleared, so blocks of one group share state through the connection and must
 * arrive in order.
 */
package com.garrobex.security.mtd.interdevice;

import android.os.Bundle;
import android.util.Base64;

import com.solmetro.gt.icc.IccDataSender;
import com.solmetro.gt.icc.IccManager;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccSendApi;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.icc.IccVersionListener;
import com.solmetro.gt.interdevice_icc.InterDeviceConnection;
import com.solmetro.gt.interdevice_icc.InterDeviceUtils;
import com.solmetro.gt.ndkproxy.icc.IccHelper;
import com.solmetro.gt.ndkproxy.icc.IccJsonMessageCodec;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public final class DataReceiveTask implements Runnable {

    private static final String TAG = DataReceiveTask.class.getSimpleName();

    private String address;
    private IccMessageType type;
    private String encodedData;
    private String sourceId;
    /**
     * A bit set: 1 marks message parameters, 4 marks the final file block, and 8 marks the last
     * block of the group.
     */
    private int flags;
    private String fileName;
    private IccSendApi fileCallback;
    private IccDataSender messageCallback;
    private IccVersionListener statusCallback;
    private InterDeviceConnection device;
    /**
     * Converted to IccManager.ForegroundPreference after delivery; it decides whether the peer's
     * version is reported.
     */
    private int priority;

    public DataReceiveTask(String address, IccMessageType type, String sourceId, String encodedData, int flags,
                           String fileName, IccSendApi fileCallback, IccDataSender msgCallback,
                           IccVersionListener statusCallback, InterDeviceConnection device, int priority) {
        this.address = address;
        this.type = type;
        this.encodedData = encodedData;
        this.sourceId = sourceId;
        this.flags = flags;
        this.fileName = fileName;
        this.fileCallback = fileCallback;
        this.messageCallback = msgCallback;
        this.statusCallback = statusCallback;
        this.device = device;
        this.priority = priority;
    }

    @Override
    public final void run() {
        GTLog.logTagged(
                16,
                TAG,
                " Receive ICC Data \n");
        // Any other message type is acknowledged with an error string on the file callback, when
        // one is set, and is then dropped without being decoded.
        if (type != IccMessageType.INTER_DEVICE_DATA) {
            GTLog.logTagged(
                    16,
                    TAG,
                    " Error - Non Data Command Received\n");
            if (this.fileCallback != null) {
                this.fileCallback.acknowledge(" Error - Non Data Command Received");
            }
            return;
        }
        byte[] encryptedPayload = Base64.decode(encodedData, Base64.DEFAULT);
        byte[] decryptedData = device.decryptReceivedData(encryptedPayload);
        InterDeviceSupport.RequestFields params = null;
        // Bit 1 marks message parameters, otherwise the data is a file block
        if ((this.flags & 1) == 1) {
            params = parseParams(decryptedData);
            if (params == null) {
                GTLog.logTagged(
                        16,
                        TAG,
                        " Error - Parameters couldn't be parsed\n");
                if (this.fileCallback != null) {
                    this.fileCallback.acknowledge(" Error - Parameters couldn't be parsed");
                }
                return;
            }
        } else {
            // On a file block params stays null, so the branch below either delivers the stored
            // message or does nothing.
            sendReceivedFileData(decryptedData, flags);
        }
        final boolean lastMsgInGroup = (this.flags & 8) == 8;
        if (lastMsgInGroup) {
            // A null argument tells sendReceivedMessage to use the message stored on the
            // connection.
            sendReceivedMessage(params);
        } else if (params != null) {
            ReceivedMessage msg = new ReceivedMessage();
            msg.setParams(params);
            msg.setName(this.sourceId);
            // Storing replaces any earlier message on the connection, and the file blocks that
            // follow choose their callback from this message's type.
            device.setCurrentRXDataMessage2(msg);
        }
    }


    /**
     * Returns null when data is null, is not valid UTF-8, or fails JSON parsing; the caller treats
     * every one of these as an unparsable message.
     */
    private static InterDeviceSupport.RequestFields parseParams(byte[] data) {
        GTLog.logTagged(
                16,
                TAG,
                "processparams\n");

        if (data == null) {
            GTLog.logTagged(
                    16,
                    TAG,
                    "processparams - null data received\n");
            return null;
        }
        InterDeviceSupport.RequestFields item = new InterDeviceSupport.RequestFields();
        String inbound;
        try {
            inbound = new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException ignore) {
            return null;
        }
        try {
            // The codec writes its results into the holder fields of item in place, so item is
            // returned as it was filled.
            IccJsonMessageCodec.parseMessageObject(inbound, item.service, item.requestId,
                    item.version, item.errorMessage, item.method, item.payload, item.errorCode,
                    item.customError);
        } catch (JSONException je) {
            GTLog.logTagged(
                    12,
                    TAG,
                    "onReceiveMessage() caught JSONException in parsing: "
                            + je.getMessage() + "\n");
            return null;
        }
        return item;
    }

    /**
     * Delivers a received message to the registered callbacks.
     */
    private void sendReceivedMessage(InterDeviceSupport.RequestFields userData) {
        GTLog.logTagged(
                16,
                TAG,
                " sendReceivedMessage\n");
        int msgType;
        String[] headerValues = null;
        InterDeviceSupport.RequestFields params = userData;
		/*
		 * When called with null user data, the params, header values and
		 * message type are taken from the message held by the connection.
		 */
        if (userData == null) {
            // Header values exist only on this path; parameters delivered directly are sent with
            // null header values.
            final ReceivedMessage msg = device.getCurrentRXDataMessage2();
            params = msg.getParams();
            final Object[] values = msg.getHeaderValues().toArray();
            headerValues = Arrays.copyOf(values, values.length, String[].class);
            msgType = msg.getType();
            // Clearing the stored message ends the group, so the next group starts with no
            // message.
            device.setCurrentRXDataMessage2((ReceivedMessage)null);
        } else {
            // An error code of Integer.MIN_VALUE means that no error code is set.
            if (params.errorCode.getValue().intValue() != Integer.MIN_VALUE) {
                msgType = InterDeviceSupport.StateConstants.ERROR;
            } else if (params.service.getValue() != null) {
                msgType = InterDeviceSupport.StateConstants.REQUEST;
            } else {
                msgType = InterDeviceSupport.StateConstants.RESULT;
            }
        }

        if (msgType == InterDeviceSupport.StateConstants.ERROR) {
            final Bundle errorBundle = new Bundle();
            final Serializable result = IccHelper.toSerializable(params.payload);
            errorBundle.putString("GDServicesBundleTypeKey", "GDBundleTypeError");
            errorBundle.putString("GDServicesErrorMessageKey", params.errorMessage.getValue());
            errorBundle.putSerializable("GDBundleErrorCode", params.errorCode.getValue());
            errorBundle.putSerializable("GDBundleCustomError", params.customError.getValue());
            // The payload is added only when it converts to a Serializable; the error message,
            // code and custom error are always added.
            if (result != null) {
                errorBundle.putSerializable("GDBundlePayLoad", result);
            }
            this.messageCallback.sendBundle(this.address, errorBundle, headerValues, params.requestId.getValue());
        } else {
            final Serializable result = IccHelper.toSerializable(params.payload);
            Bundle resultBundle = null;
            // With no payload, the result bundle stays null and null is passed to the callback.
            if (result != null) {
                resultBundle = new Bundle();
                resultBundle.putString("GDServicesBundleTypeKey", "GDBundleTypeObject");
                resultBundle.putSerializable("GDBundlePayLoad", result);
            }
            if (msgType == InterDeviceSupport.StateConstants.REQUEST) {
                this.fileCallback.notifyFull(this.address, params.service.getValue(),
                        params.version.getValue(), params.method.getValue(), resultBundle, headerValues, params.requestId.getValue());
            } else {
                this.messageCallback.sendBundle(this.address, resultBundle, headerValues, params.requestId.getValue());
            }
        }
        // Only PreferPeerInForeground reports a version; a version string that IccVersion cannot
        // parse is reported as V1.
        final IccManager.ForegroundPreference prio = IccManager.ForegroundPreference.fromValue(priority);
        if (prio.equals(IccManager.ForegroundPreference.PreferPeerInForeground)) {
            IccVersion deviceStatus = IccVersion.fromString(params.version.getValue());
            if (deviceStatus == null) {
                deviceStatus = IccVersion.V1;
            }
            this.statusCallback.onVersion(deviceStatus);
        }

    }

    /**
     * Bit 4 of flags marks the block as the final one. A file name that resolves outside its inbox
     * folder drops the block, with only a log line.
     */
    private void sendReceivedFileData(final byte[] fileData, final int flags) {
        GTLog.logTagged(
                16,
                TAG,
                " sendReceivedFileData\n");
        boolean finalBlock = (flags & 4) == 4;
        String attachmentPath = proccessFileAttachmentPath(this.fileName);
        if (attachmentPath == null) {
            GTLog.logTagged(
                    12,
                    TAG,
                    " sendReceivedFileData invalid file name\n");
            return;
        }
        boolean isVerified;
        // This relies on a message already stored on the connection by an earlier parameters block
        // of the same group.
        if (device.getCurrentRXDataMessage2().getType() == InterDeviceSupport.StateConstants.REQUEST) {
            isVerified = this.fileCallback.verifyBytes(fileData, fileData.length, attachmentPath, finalBlock);
        } else {
            isVerified = this.messageCallback.verifySignature(fileData, fileData.length, attachmentPath, finalBlock);
        }
        GTLog.logTagged(
                16,
                TAG,
                " sendReceivedFileData final block = " + finalBlock + " ok = " + isVerified + "\n");
    }

    /**
     * The path is cached per original name on the connection, so every block of one file goes to
     * the same path. The first block builds Inbox/<generic address>/<timestamp with
     * milliseconds>/<name> and caches it; a name that lands outside that folder gives null and is
     * not cached.
     */
    private String proccessFileAttachmentPath(String originalName) {
        String result = this.device.getCurrentRXDataMessageFileAttachment2(originalName);
        if (result == null) {
            Date d = Calendar.getInstance().getTime();
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(d);
            String folder = "Inbox/" + InterDeviceUtils.createGenericAddress(this.address) + "/" + timeStamp;
            result = folder + "/" + originalName;
            // A name such as ../x resolves to a path outside the timestamp folder and is rejected
            // here.
            if (!isInsideFolder(folder, result)) {
                return null;
            }
            this.device.setCurrentRXDataMessageFileAttachment2(originalName, result);
        }
        return result;
    }

    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so that a sibling such as Inbox/a/t1x does not count as
            // inside Inbox/a/t1; a path equal to the folder itself is rejected too.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // Any failure to resolve a canonical path is treated as outside the folder.
            return false;
        }
    }

}
