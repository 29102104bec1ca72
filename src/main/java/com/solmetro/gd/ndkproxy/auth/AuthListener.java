/*
 * Declares the single callback fired when an authentication operation completes.
 */
package com.solmetro.gd.ndkproxy.auth;

public interface AuthListener {

    void onComplete();
}
