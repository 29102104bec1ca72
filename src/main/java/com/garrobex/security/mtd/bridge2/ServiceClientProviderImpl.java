/*
 * Adapts the ICC request sender to GoodServiceClient. The constructor registers this object as the
 * sender's data sender; from then on the engine calls back here for replies, errors, delivery
 * confirmations, attachment chunks and endpoint checks. Messages go to the listener set through
 * setListener and are dropped while it is null. Attachment bytes and identity go through
 * IccAttachments and IccServices, which ServiceProviderImpl shares.
 */
package com.garrobex.security.mtd.bridge2;

import android.os.Bundle;

import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gt.icc.IccDataSender;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.icc.IccIntValue;
import com.solmetro.gt.icc.IccManager;
import com.solmetro.gt.icc.IccRequestSender;
import com.solmetro.gt.util.GrowableByteBuffer;

/**
 * GoodServiceClient's provider over the ICC engine's request sender: the engine hands the replies
 * to this application's requests to the GDServiceClientListener through it.
 */
final class ServiceClientProviderImpl implements ServiceClientProvider, IccDataSender {

    private final IccManager controller;

    private GDServiceClientListener listener;

    ServiceClientProviderImpl(IccManager controller) {
        this.controller = controller;
        try {
            // Registering in the constructor means a second instance on the same engine fails
            // here, and the failure is reported as IllegalStateException.
            controller.getRequestSender().setDataSender(this);
        } catch (IccGeneralException e) {
            throw new IllegalStateException("ICC client listener already set", e);
        }
    }

    @Override
    public final void connect() {
        // Fetching the request sender is the whole connect step; the result is not kept.
        controller.getRequestSender();
    }

    @Override
    public final void setListener(GDServiceClientListener listener) {
        this.listener = listener;
    }

    @Override
    public final IccRequestSender getClient() {
        return controller.getRequestSender();
    }

    /** The count of attachments that a reply brings; each then arrives through sendLong. */
    @Override
    public final void sendIntent(String application, int attachmentCount, String requestId) {
    }

    @Override
    public final void sendIntentWithData(String application, int code, String message, String requestId) {
        if (listener != null) {
            // The numeric code and message reach the listener as an error reply, with no
            // attachments.
            listener.onReceiveMessage(application, new GDServiceError(GDServiceErrorCode.fromValue(code), message), null, requestId);
        }
    }

    @Override
    public final void sendBundle(String application, Bundle params, String[] attachments, String requestId) {
        if (listener != null) {
            // toParams unwraps the reply bundle, so the listener gets either the payload or a
            // GDServiceError.
            listener.onReceiveMessage(application, IccServices.toParams(params), attachments, requestId);
        }
    }

    @Override
    public final void sendLong(String application, String path, long size, String requestId) {
        // Each attachment of a reply starts as an empty file at its path; its bytes then arrive
        // through verifySignature.
        IccAttachments.create(path);
    }

    @Override
    public final void sendArray(String application, String requestId, String[] attachments) {
        if (listener != null) {
            // Confirms to the listener that a request and its attachments were sent.
            listener.onMessageSent(application, requestId, attachments);
        }
    }

    @Override
    public final boolean verifyEndpoints(String application, GrowableByteBuffer certificate, GrowableByteBuffer unused,
                                         IccIntValue userNumber) {
        // Fills in this application's certificate and user number for the engine's handshake; the
        // second buffer is left untouched.
        return IccServices.writeIdentity(certificate, userNumber);
    }

    /** A certificate saved from an earlier connection may be pushed back instead of a new request. */
    @Override
    public final boolean verifyData(byte[] savedCertificate) {
        // Any non-empty saved certificate is accepted, and null or empty is refused.
        return savedCertificate != null && savedCertificate.length > 0;
    }

    @Override
    public final boolean verifySignature(byte[] data, int count, String path, boolean last) {
        // A received attachment chunk: count bytes of data are appended to the file at path.
        return IccAttachments.write(path, data, count);
    }

    @Override
    public final boolean verifyDetached(byte[] buffer, IccIntValue count, String path, IccIntValue size, boolean first) {
        // An outgoing attachment chunk is read into buffer; count and size are returned through
        // the IccIntValue holders.
        return IccAttachments.read(path, buffer, count, size, first);
    }

    @Override
    public final boolean verifyBytes(byte[] peerCertificate, byte[] expectedCertificate, boolean sameEnterpriseUser) {
        // The result is the enterprise-user comparison that the engine passes in.
        return sameEnterpriseUser;
    }
}
