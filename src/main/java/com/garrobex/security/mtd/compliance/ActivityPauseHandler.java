/*
 * Base for UI screens that are always modal. Subclasses decide how to handle an Activity in
 * setActivityState, and pause moves the view to the paused state.
 */
package com.garrobex.security.mtd.compliance;

import android.app.Activity;

import com.garrobex.security.mtd.ui.BaseUI;
import com.garrobex.security.mtd.ui.ViewState;
import com.solmetro.gd.ndkproxy.ui.UiScreen;

public abstract class ActivityPauseHandler extends BaseUI {

    public ActivityPauseHandler(UiScreen uiscreen, long l) {
        super(uiscreen, l);
    }

    @Override
    public final boolean isModal() {
        return true;
    }

    public abstract boolean setActivityState(Activity activity);

    public final void pause() {
        this.setState(ViewState.STATE_PAUSED);
    }

}
