/*
 * The holder through which GD code reaches the application context; it can drop that context.
 */
package com.solmetro.gd.utils;

import android.content.Context;

public interface ContextHolder {

    void release();

    boolean isReady();

    Context getContext();
}
