/*
 * Receives the outcome of an SSL verification. VerifySslTypeAsyncTask calls it on the UI thread
 * when it finishes.
 */
package com.hp.epe.security.network;

public interface SslConsultant {
    /**
     *
     * @param sslType     scheme + ssl constraints, ranging from ssl trusted to http.
     *                    SslType.could_not_connect means one or more connectivity issues.
     */
    public void onPostSslVerification(SslType sslType);
}
