package com.solmetro.gd.icc;

import com.garrobex.security.mtd.bridge2.GoodServiceSender;

/**
 * This application's side of the inter-container services: the listener that receives the
 * requests of other applications, and the replies to them.
 */
public final class GDService {

    /**
     * @throws GDServiceException with GDServicesErrorInvalidParams for a null listener
     */
    public static synchronized void setServiceListener(final GDServiceListener listener) throws GDServiceException {
        if (listener == null) {
            throw GDServiceErrorHandler.GDServiceException(GDServiceErrorCode.GDServicesErrorInvalidParams, null);
        }
        GoodServiceSender.getInstance().setListener(listener);
    }

    /**
     * Sends a reply (a result, a GDServiceError, or null for an acknowledgement) to the
     * application that sent the request.
     *
     * @throws GDServiceException with GDServicesErrorInvalidParams for a missing application or
     *         request, or the ICC engine's error when the reply cannot be sent
     */
    public static void replyTo(final String application, final Object params, final GDICCForegroundOptions option,
                               final String[] attachments, final String requestID) throws GDServiceException {
        if (application == null || requestID == null) {
            throw GDServiceErrorHandler.GDServiceException(GDServiceErrorCode.GDServicesErrorInvalidParams, null);
        }
        GoodServiceSender.getInstance().sendMessage(application, params, option, attachments, requestID);
    }

    private GDService() {}
}
