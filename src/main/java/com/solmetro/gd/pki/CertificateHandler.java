/*
 * The container's certificate list is held in Java and updated by the native library through
 * CertificateHandlerHelper. Updates and reads share the handler's lock, so a reader's copy is
 * always a consistent snapshot.
 */
package com.solmetro.gd.pki;

import com.solmetro.gd.ndkproxy.pki.BaseCertificate;

import java.util.ArrayList;
import java.util.List;

/**
 * The certificates of the container: the native library tells of each one added or removed
 * (through CertificateHandlerHelper).
 */
public final class CertificateHandler {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final CertificateHandler instance = new CertificateHandler();

    /**
     * Guarded by the handler's own lock, which is the same lock getCertificates holds.
     */
    private final List<BaseCertificate> certificates = new ArrayList<>();

    public static CertificateHandler getInstance() {
        return instance;
    }

    /**
     * @return a copy of the certificates the container holds now
     */
    public synchronized List<BaseCertificate> getCertificates() {
        // Returns a copy, so later adds and removes do not change a list a caller is iterating.
        return new ArrayList<>(certificates);
    }

    public static class CertificateHandlerHelper {

        protected void notifyCertificateAdded(final CertificateHandler handler, final BaseCertificate certificate) {
            synchronized (handler) {
                // Duplicates are kept; adding the same certificate twice lists it twice.
                handler.certificates.add(certificate);
            }
        }

        protected void notifyCertificateRemoved(final CertificateHandler handler, final BaseCertificate certificate) {
            synchronized (handler) {
                // Removes the first equal entry only; a certificate not in the list is ignored.
                handler.certificates.remove(certificate);
            }
        }
    }

    private CertificateHandler() {}
}
