/*
 * Hosts the SDK's screens: showTop reads the top of UiRegistry, shows a component screen's view as
 * the content, and attaches a modal screen to this activity over the screen below it. The
 * lifecycle callbacks move the shown screen and the modal between active and paused, and report to
 * ActivityStateTracker. The static host is set in onCreate and cleared by finish or onDestroy, and
 * only by the instance it points to. onCreate sets the window flags and the no-title feature
 * before showTop first calls setContentView.
 */
package com.solmetro.gd.ui_control;

import android.os.Bundle;
import android.view.Window;

import com.garrobex.security.mtd.compliance.ActivityPauseHandler;
import com.garrobex.security.mtd.state.StatusResult;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.BaseUI;
import com.garrobex.security.mtd.ui.ComponentUI;
import com.garrobex.security.mtd.ui.ViewState;
import com.solmetro.gd.ndkproxy.ui.UiRegistry;
import com.solmetro.gd.ndkproxy.ui.data.StartingWindow;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.utils.GDInit;
import com.solmetro.gd.utils.GdUtils;

/**
 * The activity that shows the SDK's screens: the view of the screen on top of the UiRegistry.
 * Before any screen is there it shows the starting window; it finishes once no screen with a view
 * is left, so that the app's own activity shows again. A modal screen on top (the fingerprint
 * prompt) is given this activity over the view of the screen below it.
 */
public class ScreenHostActivity extends NightModeActivity implements UiController {

    /**
     * Cleared only when it still points to this instance, so an older instance that finishes late
     * does not clear a newer one.
     */
    private static ScreenHostActivity host;

    /**
     * The non-modal screen whose view is the content, or null before the first screen and after
     * finishing; shownView is always set and cleared together with it.
     */
    private BaseUI shownUi;
    private BaseView shownView;
    /**
     * The modal attached to this activity; modalPaused is true only between onPause pausing it and
     * the next onResume.
     */
    private ActivityPauseHandler shownModal;
    private boolean modalPaused;
    /**
     * True between onResume and onPause; showComponent activates a new screen at once only while
     * this is set, and onResume activates it otherwise.
     */
    private boolean resumed;

    /**
     * The activity that shows the screens now, or null.
     */
    public static ScreenHostActivity getHost() {
        return host;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is added only when the window does not have it yet.
        if (WindowPolicy.getInstance().shouldApply(this)) {
            WindowPolicy.apply(this);
        }
        // Android accepts requestWindowFeature only before content is added, and showTop below
        // calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        GDInit.initialize(this, GDInit.Mode.UI);
        // Set before showTop, so code reached from the first screen can already find this activity
        // through getHost.
        host = this;
        showTop();
    }

    @Override
    protected void onResume() {
        // Refreshes the accessibility flag that the PIN boxes read, before the screen becomes
        // active.
        GdUtils.prepareActivity(this);
        super.onResume();
        resumed = true;
        if (shownUi != null) {
            shownUi.setState(ViewState.STATE_ACTIVE);
        }
        // A modal screen that onPause paused starts again; one that showTop started already runs.
        if (modalPaused && shownModal != null && shownModal.setActivityState(this)) {
            shownModal.setState(ViewState.STATE_ACTIVE);
        }
        // Cleared in every case, so a modal that showTop attaches later is not started a second
        // time by the next onResume.
        modalPaused = false;
        ActivityStateTracker.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (shownUi != null) {
            shownUi.setState(ViewState.STATE_PAUSED);
        }
        if (shownModal != null) {
            // The modal is flagged so that onResume restarts it through setActivityState.
            shownModal.pause();
            modalPaused = true;
        }
        ActivityStateTracker.getInstance().onActivityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (host == this) {
            host = null;
        }
        ActivityStateTracker.getInstance().onActivityDestroyed(this);
    }

    @Override
    public void finish() {
        super.finish();
        if (host == this) {
            host = null;
        }
        // Both finish and onDestroy clear host and report to the tracker, because finish runs
        // first and onDestroy follows later.
        ActivityStateTracker.getInstance().onActivityFinished();
    }

    /**
     * Back cancels a screen that may be cancelled; any other screen stays, and the task goes to
     * the background.
     */
    @Override
    public void onBackPressed() {
        // Cancelling goes through onMessage, so the screen itself decides what cancel does.
        if (shownUi != null && shownUi.isCancelable()) {
            onMessage(shownUi, UiMessage.MSG_UI_CANCEL, null);
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Shows the screen on top of the registry, unless it is the one shown already; a modal screen
     * on top starts over the screen below it.
     */
    public final void showTop() {
        BaseUI top = UiRegistry.getInstance().getTop();
        // A modal on top is not shown as the content: the view comes from the top component under
        // it.
        ActivityPauseHandler modal = top instanceof ActivityPauseHandler ? (ActivityPauseHandler) top : null;
        if (modal != null) {
            top = UiRegistry.getInstance().getTopComponent();
        }
        // showComponent may finish this activity, and then shownUi is null afterwards.
        showComponent(top);
        if (modal == null) {
            // The modal is only forgotten here; it is neither paused nor told that it has lost the
            // activity.
            shownModal = null;
        } else if (modal != shownModal && top != null) {
            shownModal = modal;
            modalPaused = false;
            // setActivityState returns whether the modal could take this activity; only then is it
            // made active.
            if (modal.setActivityState(this)) {
                modal.setState(ViewState.STATE_ACTIVE);
            }
        }
    }

    private void showComponent(BaseUI top) {
        // The starting window stands in only before anything has been shown; once a screen has
        // been shown, an empty registry finishes the activity. Example: first call with an empty
        // registry shows StartingWindow; a later call with an empty registry pauses it and
        // finishes.
        if (top == null && shownUi == null) {
            top = new StartingWindow();
        }
        // The same screen keeps its view, and its state is not changed.
        if (top == shownUi) {
            return;
        }
        if (shownUi != null) {
            shownUi.setState(ViewState.STATE_PAUSED);
        }
        // This also catches null, so the activity finishes once no component screen is left; the
        // old screen has already been paused above.
        if (!(top instanceof ComponentUI)) {
            shownUi = null;
            shownView = null;
            finish();
            return;
        }
        shownUi = top;
        // The activity is passed both as the context and as the UiController that receives the
        // view's messages.
        shownView = ((ComponentUI) top).createView(this, this);
        setContentView(shownView);
        if (top.getChain() != null) {
            // The new view is given the screen's last chain status, so it does not start blank.
            shownView.onStatus(top.getChain());
        }
        if (resumed) {
            top.setState(ViewState.STATE_ACTIVE);
        }
    }

    /**
     * A status for the UI shown goes to its view; with no UI it goes to the view shown. With no
     * status, the UI's view is made anew.
     */
    public final void onStatus(BaseUI ui, StatusResult status) {
        // A status for a screen that is not the one shown is dropped; a null ui means the status
        // is meant for whatever is shown.
        if (shownView == null || (ui != null && ui != shownUi)) {
            return;
        }
        if (status != null) {
            shownView.onStatus(status);
        } else {
            // The cast holds because shownView is only ever non-null after showComponent has set
            // shownUi to a ComponentUI.
            shownView = ((ComponentUI) shownUi).createView(this, this);
            setContentView(shownView);
        }
    }

    @Override
    public void onMessage(BaseUI ui, UiMessage message, Object payload) {
        ui.onMessage(message, payload);
    }
}
