package com.solmetro.gd.ui_control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Interface which provides contract between Activity and Host
 */
public interface ActivityHost {
    /**
     * Finish activity.
     */
    void finishActivity();

    /**
     * Gets the activity.
     *
     * @return the activity
     */
    Activity getActivity();

    /**
     * Gets the arguments.
     *
     * @return the arguments bundle
     */
    Bundle getArguments();

    /**
     * Checks if is recreating.
     *
     * @return <code>true</code> - if is recreating in progress
     */
    boolean isRecreating();

    /**
     * Intent handler.
     *
     * @param intent the intent to handle
     */
    void handleIntent(Intent intent);
}
