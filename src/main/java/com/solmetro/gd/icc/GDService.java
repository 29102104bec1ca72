package com.solmetro.gd.icc;

/**
 * This application's side of the inter-container services: the listener that receives the
 * requests of other applications, and the replies to them.
 */
public final class GDService {

    private static GDServiceListener serviceListener;

    /**
     * @throws GDServiceException with GDServicesErrorInvalidParams for a null listener
     */
    public static synchronized void setServiceListener(final GDServiceListener listener) throws GDServiceException {
        if (listener == null) {
            throw GDServiceErrorHandler.GDServiceException(GDServiceErrorCode.GDServicesErrorInvalidParams, null);
        }
        serviceListener = listener;
    }

    /**
     * Sends a reply (a result, a GDServiceError, or null for an acknowledgement) to the
     * application that sent the request.
     *
     * @throws GDServiceException with GDServicesErrorInvalidParams for a missing application or
     *         request, GDServicesErrorNullConnection while there is no ICC connection to hand on to
     */
    public static void replyTo(final String application, final Object params, final GDICCForegroundOptions option,
                               final String[] attachments, final String requestID) throws GDServiceException {
        if (application == null || requestID == null) {
            throw GDServiceErrorHandler.GDServiceException(GDServiceErrorCode.GDServicesErrorInvalidParams, null);
        }
        // The ICC engine (com.solmetro.gt) takes the reply from here once it is joined.
        throw GDServiceErrorHandler.GDServiceException(GDServiceErrorCode.GDServicesErrorNullConnection, null);
    }

    private GDService() {}
}
