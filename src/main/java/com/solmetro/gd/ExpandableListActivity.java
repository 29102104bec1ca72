/*
 * Gives screens built on android.app.ExpandableListActivity the same LifecycleController hooks as
 * the plain Activity base, so both kinds of screen behave alike.
 */
package com.solmetro.gd;

import android.os.Bundle;

import com.solmetro.gd.ui_control.LifecycleController;

/**
 * Forwards lifecycle callbacks to a LifecycleController, in the same order as
 * com.solmetro.gd.Activity.
 */
public class ExpandableListActivity
    extends android.app.ExpandableListActivity
{
    private LifecycleController controller;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The controller exists only from here on; the other overrides assume onCreate has already
        // run, which the Android lifecycle ensures.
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
        // Controller before super on resume, destroy and user interaction; elsewhere super goes
        // first, so the controller sees start, pause and stop after the framework has handled
        // them.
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
