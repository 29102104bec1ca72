/*
 * Routes certificate add and remove notifications to the CertificateHandler singleton through
 * inherited helper methods. One eagerly created bridge is returned by getInstance, and its
 * instance methods take only the certificate, supplying the handler themselves.
 */
package com.solmetro.gd.ndkproxy.native2javabridges.pki;

import com.solmetro.gd.ndkproxy.pki.BaseCertificate;
import com.solmetro.gd.pki.CertificateHandler;

final class CertificateHandlerBridge extends com.solmetro.gd.pki.CertificateHandler.CertificateHandlerHelper {
    private static final CertificateHandlerBridge instance = new CertificateHandlerBridge();

    private static CertificateHandlerBridge getInstance()
    {
        return instance;
    }

    private void notifyCertificateAdded( BaseCertificate certificate )
    {
        // The handler is looked up on each call rather than cached.
        notifyCertificateAdded(CertificateHandler.getInstance(), certificate);
    }

    private void notifyCertificateRemoved( BaseCertificate certificate )
    {
        notifyCertificateRemoved(CertificateHandler.getInstance(), certificate);
    }

}
