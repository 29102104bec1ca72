/*
 * Holds what the re-authentication screen shows (username, domain, start time and whether unlock
 * is required) plus the deadline used to compute the time left. Login requests are passed, with
 * this screen's native handle, to the password-unlock handler; other messages fall through to
 * ComponentUI. Each time the screen becomes active it dispatches a DONE status with success true,
 * and each pause dispatches one with success false, both without a target screen.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;
import android.os.SystemClock;

import com.garrobex.security.mtd.state.StateDispatcher;
import com.garrobex.security.mtd.state.StateCode;
import com.garrobex.security.mtd.state.StatusBuilder;
import com.garrobex.security.mtd.state.StatusResult;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.messages.LoginMsg;
import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.enterprise.GDEPasswordUnlock;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.ReauthUnlockView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

public final class ReauthUnlock extends ComponentUI {

    /**
     * Milliseconds on the SystemClock.elapsedRealtime time base, because getRemainingTime
     * subtracts that clock from it. A wall-clock time here would give wrong results.
     */
    private long endTime;

    private String username;
    private String domain;
    /**
     * Only stored and returned; getRemainingTime does not use it.
     */
    private long startTime;
    private boolean unlockRequired;

    public ReauthUnlock(long handle, String username, String domain, boolean unlockRequired, long startTime, long endTime) {
        super(UiScreen.UI_REAUTH_UNLOCK, handle);
        this.username = username;
        this.domain = domain;
        this.startTime = startTime;
        this.endTime = endTime;
        this.unlockRequired = unlockRequired;
    }

    @Override
    public final BaseView createView(Context context, UiController controller) {
        return new ReauthUnlockView(context, controller, this);
    }

    @Override
    public final void onMessage(UiMessage uiMessage, Object o) {
        switch (uiMessage) {
            case MSG_UI_LOGIN_REQUEST:
                // The payload must be a LoginMsg; any other type makes this cast throw
                // ClassCastException.
                GDEPasswordUnlock.getInstance().handleClientUnlockRequest(getNativeHandle(), (LoginMsg) o);
                break;
            default:
                super.onMessage(uiMessage, o);
                break;
        }
    }

    public final String getUsername() {
        return username;
    }

    public final String getDomain() {
        return domain;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final boolean isUnlockRequired() {
        return unlockRequired;
    }

    /**
     * The milliseconds left until the end time, by the device's clock (elapsed realtime, which
     * every application on the device shares); none once it has passed.
     */
    public final long getRemainingTime() {
        // With endTime 10000 and the clock at 7500 this gives 2500. At 12000 the difference is
        // -2000, which is clamped to 0.
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    @Override
    public final void onActive() {
        super.onActive();
        sendUnlockState(true);
    }

    @Override
    public final void onPaused() {
        super.onPaused();
        sendUnlockState(false);
    }

    /**
     * Static, because the status carries no data from this instance: just the DONE code and the
     * success flag, with no message and no target.
     */
    private static void sendUnlockState(boolean success) {
        StatusResult result = new StatusBuilder(StateCode.DONE)
                .withSuccess(success)
                .build();

        StateDispatcher.dispatch(result);
    }
}
