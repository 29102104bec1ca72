/*
 * Registers the application's service listener and sends replies to the requests it received.
 * setServiceListener validates the listener, starts the ICC engine, installs the listener in the
 * GoodServiceSender singleton and then resets the engine. replyTo hands a validated reply to that
 * same sender singleton.
 */
package com.solmetro.gd.icc;

import com.garrobex.security.mtd.bridge2.GoodServiceSender;
import com.garrobex.security.mtd.bridge2.IccServices;
import com.solmetro.gt.icc.IccManager;

/**
 * This application's side of the inter-container services: the listener that receives the
 * requests of other applications, and the replies to them.
 */
public final class GDService {

    /**
     * Starts the ICC engine if need be; requests held while the application was not authorized
     * are then delivered to the listener.
     *
     * @throws GDServiceException with GDServicesErrorInvalidParams for a null listener
     */
    public static synchronized void setServiceListener(final GDServiceListener listener) throws GDServiceException {
        // Checked before the engine starts, so a null listener leaves the engine untouched.
        if (listener == null) {
            throw GDServiceErrorHandler.GDServiceException(GDServiceErrorCode.GDServicesErrorInvalidParams, null);
        }
        // The class lock keeps concurrent calls from interleaving the start, the listener change
        // and the reset.
        final IccManager engine = IccServices.start();
        // Set before reset, so the requests that reset releases reach the new listener.
        GoodServiceSender.getInstance().setListener(listener);
        engine.reset();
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
        // params may be null (an acknowledgement), and option and attachments are not checked
        // here; only the addressee and the request ID are required.
        if (application == null || requestID == null) {
            throw GDServiceErrorHandler.GDServiceException(GDServiceErrorCode.GDServicesErrorInvalidParams, null);
        }
        GoodServiceSender.getInstance().sendMessage(application, params, option, attachments, requestID);
    }

    private GDService() {}
}
