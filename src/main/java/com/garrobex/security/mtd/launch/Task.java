/*
 * Defines work run with a Context whose outcome is passed to a Callback as a result and an
 * exception.
 */
package com.garrobex.security.mtd.launch;

import android.content.Context;

public interface Task<T> {

    void execute(Callback<T> callback, Context context);

    interface Callback<T> {

        void onResult(T t, Exception error);
    }
}
