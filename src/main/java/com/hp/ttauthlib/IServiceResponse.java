/*
 * The error view shared by every server answer, parcelable so it can pass between components.
 */
package com.hp.ttauthlib;

import android.os.Parcelable;

/**
 * An answer of an access-control server; the error fields are null when it succeeded.
 */
public interface IServiceResponse extends Parcelable {

    String getErrorId();

    String getErrorMessage();
}
