/*
 * Adapts the ICC dispatcher to GoodServiceSender. The constructor registers this object as the
 * dispatcher's send API. It then receives incoming service requests, attachment notices and send
 * confirmations and passes them to the GDServiceListener. Like the client side, it serves chunk
 * and identity calls through IccAttachments and IccServices. With no listener set, messages are
 * dropped, but attachment files are still created and written.
 */
package com.garrobex.security.mtd.bridge2;

import android.os.Bundle;

import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.gt.icc.IccDispatcher;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.icc.IccIntValue;
import com.solmetro.gt.icc.IccManager;
import com.solmetro.gt.icc.IccSendApi;
import com.solmetro.gt.util.GrowableByteBuffer;

/**
 * GoodServiceSender's provider over the ICC engine's dispatcher: the engine hands this
 * application's service requests to the GDServiceListener through it.
 */
final class ServiceProviderImpl implements ServiceProvider, IccSendApi {

    private final IccManager controller;

    private GDServiceListener listener;

    ServiceProviderImpl(IccManager controller) {
        this.controller = controller;
        try {
            // A second provider on the same engine fails here, and the failure is reported as
            // IllegalStateException.
            controller.getRemoteAccess().setSendApi(this);
        } catch (IccGeneralException e) {
            throw new IllegalStateException("ICC service listener already set", e);
        }
    }

    @Override
    public final void connect() {
        // Connecting only fetches the dispatcher; nothing is kept.
        controller.getRemoteAccess();
    }

    @Override
    public final void setListener(GDServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public final IccDispatcher getClient() {
        return controller.getRemoteAccess();
    }

    @Override
    public final void notifyIntResult(String application, int attachmentCount, String requestId) {
        if (listener != null) {
            // Tells the listener how many attachments a request brings, with null as the third
            // argument; the request id is not passed on.
            listener.onReceivingAttachments(application, attachmentCount, null);
        }
    }

    @Override
    public final void notifyLongResult(String application, String path, long size, String requestId) {
        // The file is emptied before the listener hears of it, so its chunks, which arrive through
        // verifyBytes, start from zero.
        IccAttachments.create(path);
        if (listener != null) {
            listener.onReceivingAttachmentFile(application, null, size, path);
        }
    }

    @Override
    public final void notifyFull(String application, String service, String version, String method, Bundle params,
                                 String[] attachments, String requestId) {
        if (listener != null) {
            // Service, version and method identify the call; toParams unwraps the params bundle.
            listener.onReceiveMessage(application, service, version, method, IccServices.toParams(params), attachments, requestId);
        }
    }

    @Override
    public final void notifyArray(String application, String requestId, String[] attachments) {
        if (listener != null) {
            listener.onMessageSent(application, requestId, attachments);
        }
    }

    @Override
    public final boolean verifyEndpoints(String application, GrowableByteBuffer certificate, GrowableByteBuffer unused,
                                         IccIntValue userNumber) {
        // Fills in this application's certificate and user number for the engine's handshake.
        return IccServices.writeIdentity(certificate, userNumber);
    }

    @Override
    public final boolean verifyBytes(byte[] data, int count, String path, boolean last) {
        // A received attachment chunk, appended to the file at path.
        return IccAttachments.write(path, data, count);
    }

    @Override
    public final boolean verifyBytesDetailed(byte[] buffer, IccIntValue count, String path, IccIntValue size, boolean first) {
        // An outgoing attachment chunk; count and size come back through the IccIntValue holders.
        return IccAttachments.read(path, buffer, count, size, first);
    }

    @Override
    public final boolean verifyPair(byte[] peerCertificate, byte[] expectedCertificate, boolean sameEnterpriseUser) {
        // The result is the enterprise-user comparison that the engine passes in.
        return sameEnterpriseUser;
    }

    /**
     * Acknowledgements need no action here.
     */
    @Override
    public final void acknowledge(String requestId) {
    }
}
