/*
 * Base activity that passes each lifecycle callback it overrides to a LifecycleController, so
 * subclasses get that handling just by extending it.
 */
package com.solmetro.gd;

import android.os.Bundle;

import com.solmetro.gd.ui_control.LifecycleController;

public class Activity
    extends android.app.Activity
{
    private LifecycleController controller;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Built only after the platform onCreate; every later override uses it and relies on
        // Android always calling onCreate first.
        controller = new LifecycleController( this );
        controller.onCreate();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        controller.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        controller.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        controller.onPause();
    }

    @Override
    protected void onResume()
    {
        // The controller runs before super here, as in onDestroy and onUserInteraction; the other
        // callbacks call super first.
        controller.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onUserInteraction()
    {
        controller.onUserInteraction();
        super.onUserInteraction();
    }
}
