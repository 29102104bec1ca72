/*
 * Sends certificate signing requests to an ICC manager, holding them in a first-in, first-out
 * queue while no manager is set. A request that arrives before setIccManager waits in
 * pendingRequests, and setIccManager registers the string listener and then sends every waiting
 * request in arrival order. A failed queued send is reported by passing its common name to the
 * listener, while a failed direct send is logged and rethrown to the caller. The listener can be
 * set before or after the manager, and is registered with the manager once both exist.
 */
package com.garrobex.security.mtd.bridge;

import com.garrobex.security.mtd.gms.ExceptionLogger;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.icc.IccProcessor;
import com.solmetro.gt.icc.IccStringListener;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.LinkedList;

/**
 * This class provides the CSR method. CSRs sent before an ICC handler is set
 * are queued. This class handles queuing up of CSRs if needed.
 */

public class CsrClient implements IccProcessor {

    private static final String TAG = CsrClient.class.getSimpleName();

    /**
     * Stays null until setIccManager is called, and while it is null every call to process queues
     * its request.
     */
    private IccManager iccManager = null;
    /**
     * Filled by process and emptied by setIccManager; both methods are synchronized, so a request
     * is never added while the queue is being drained.
     */
    private LinkedList<QueuedRequest> pendingRequests;
    /**
     * Set at most once; a second call to setStringListener throws before the field changes.
     */
    private IccStringListener listener = null;

    /**
     * Constructor.
     */
    public CsrClient() {
        GTLog.logTagged(16, TAG, "CertificateSigningRequestClientImpl IN\n");
        pendingRequests = new LinkedList<QueuedRequest>();
        GTLog.logTagged(16, TAG, "CertificateSigningRequestClientImpl OUT\n");
    }

    /**
     * Sends at once when a manager is set and rethrows its failure; otherwise it stores all eight
     * fields, returns normally and reports nothing until the manager arrives.
     */
    @Override
    public final synchronized void process(String commonName,
                              String organization,
                              String organizationalUnit,
                              String locality,
                              String state,
                              String country,
                              String email,
                              String challenge) throws ICCException {

        GTLog.logTagged(16, TAG, "sendCSRRequest( " + commonName + " ) IN\n");
        // If we have an ICC handler, process the CSR request
        if (iccManager != null) {
            GTLog.logTagged(16, TAG, " sendCSRRequest() processing right away\n");
            try {
                iccManager.sendCsrRequest(commonName, organization, organizationalUnit, locality, state,
                        country, email, challenge);
            } catch (ICCException gte) {
                GTLog.logTagged(12, TAG, " sendCSRRequest() GTServicesException:\n");
                ExceptionLogger.logException(gte);
                throw gte;
            }
        }

        // Otherwise, queue the request until we have a handler
        else {
            GTLog.logTagged(16, TAG, " sendCSRRequest() saving for later processing\n");
            // Requests are only held in memory, and nothing limits how many can wait here.
            pendingRequests.add(new QueuedRequest(commonName, organization, organizationalUnit,
                locality, state, country, email, challenge));
        }

        GTLog.logTagged(16, TAG, "sendCSRRequest() OUT\n");
    }


    /**
     * Throws IccGeneralException if a listener is already set. Otherwise it stores the listener
     * and registers it now if a manager exists; if not, setIccManager registers it later.
     */
    @Override
    public final void setStringListener(IccStringListener listener) throws IccGeneralException {
        GTLog.logTagged(16, TAG, "setListener(" + listener + ")\n");
        if (this.listener != null) {
            throw new IccGeneralException();
        }
        this.listener = listener;
        if (iccManager != null) {
            try {
                iccManager.setCsrClientListener(this.listener);
            } catch (IccGeneralException ignore) {
                GTLog.logTagged(12, TAG, "setListener setIccManager() exception " + ignore.getMessage() + "\n");
                // Ignore the exception.
            }
        }
    }

    /**
     * Set the ICCHandler in the CsrClient.
     * The listener is registered and any pending requests are processed at this point.
     * @param iccManager - the ICCHandler.
     */
    public synchronized final void setIccManager(IccManager iccManager) {
        GTLog.logTagged(16, TAG, "setIccManager(" + iccManager + ") IN\n");
        // The manager is stored before the queue is drained, so a process call waiting on this
        // lock sends directly instead of queueing behind requests already sent.
        this.iccManager = iccManager;
        try {
            // A null listener is passed as it stands when none has been set yet, and a
            // registration failure is only logged, so draining still goes ahead.
            this.iccManager.setCsrClientListener(listener);
        } catch (IccGeneralException ignore) {
            GTLog.logTagged(12, TAG, " setIccManager() exception " + ignore.getMessage() + "\n");
            // Ignore the exception.
        }
        // Process queued CSR requests.
        while (!pendingRequests.isEmpty()) {
            // Each request is removed before it is sent, so a request that fails is dropped rather
            // than retried.
            QueuedRequest req = pendingRequests.remove();
            GTLog.logTagged(16, TAG, " setIccManager() processing queued CSR req: " + req.commonName + "\n");
            try {
                iccManager.sendCsrRequest(req.commonName, req.organization,
                        req.organizationalUnit, req.locality, req.state,
                        req.country, req.email, req.challenge);
            } catch (ICCException gte ) {
                // The exception is not rethrown, so one failed request does not stop the remaining
                // ones from being sent.
                GTLog.logTagged(12, TAG, "setIccManager() Exception: " + gte.getMessage() + "\n");
                if (listener != null) {
                    // The listener receives only the common name of the failed request, with no
                    // error details.
                    listener.accept(req.commonName);
                }
            }
        }
        GTLog.logTagged(16, TAG, "setIccManager() OUT\n");
    }

    /**
     * Holds the fields of a queued CSR request.
     */
    private final class QueuedRequest {
        /**
         * The fields keep the argument order of process, and setIccManager passes them back to
         * sendCsrRequest in that same order.
         */
        public final String commonName;
        public final String organization;
        public final String organizationalUnit;
        public final String locality;
        public final String state;
        public final String country;
        public final String email;
        public final String challenge;

        public QueuedRequest(String cn, String o, String ou, String l, String st, String c, String e, String ch) {
            this.commonName = cn;
            this.organization = o;
            this.organizationalUnit = ou;
            this.locality = l;
            this.state = st;
            this.country = c;
            this.email = e;
            this.challenge = ch;
        }
    }

}
