package com.garrobex.security.mtd.display;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * This class is used as a wrapper around ActionMode.Callback class instance.
 * It remembers the Action Mode of the last clicked action item so that it
 * can be finished on request.
 */
public final class ActionModeCallbackWrapper implements ActionMode.Callback, ActionModeFinisher {
    private final ActionMode.Callback callback;
    private ActionMode actionMode;

    public ActionModeCallbackWrapper(ActionMode.Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return callback.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return callback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The mode is remembered only once an item is clicked, so finish() does nothing before
        // that.
        actionMode = mode;
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        callback.onDestroyActionMode(mode);
        // Cleared after the delegate's teardown so a later finish() never acts on a destroyed
        // mode.
        actionMode = null;
    }

    @Override
    public void finish() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }
}
