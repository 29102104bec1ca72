/*
 * Adds a user line and a countdown bar of the UI's remaining time to the password unlock. The
 * countdown starts when the view is attached to the window and stops when it is detached.
 */
package com.solmetro.gd.ui;

import android.content.Context;
import android.widget.ProgressBar;

import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.ui.data.ReauthUnlock;
import com.solmetro.gd.ui_control.UiController;

/**
 * Re-authentication: the user (with the domain) confirms with the password before the time runs
 * out; the bar, full when the screen shows, empties as the time left runs out.
 */
public final class ReauthUnlockView extends UnlockView {

    private static final long TICK = 1000;

    private final ReauthUnlock reauth;
    private final ProgressBar timeout;

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // Polls the UI once a second; the last run sets 0 or less and posts no further run.
            long remaining = reauth.getRemainingTime();
            timeout.setProgress((int) remaining);
            if (remaining > 0) {
                postDelayed(this, TICK);
            }
        }
    };

    public ReauthUnlockView(Context context, UiController controller, ReauthUnlock ui) {
        super(context, controller, ui, R.layout.bbd_reauth_unlock_view);
        reauth = ui;
        String domain = ui.getDomain();
        setText(R.id.userText, domain == null || domain.isEmpty() ? ui.getUsername() : domain + "\\" + ui.getUsername());
        timeout = findViewById(R.id.timeoutProgress);
        // The maximum is the time left at construction, so the bar starts full.
        timeout.setMax((int) ui.getRemainingTime());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        countdown.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback stops the reposting once the view leaves the window.
        removeCallbacks(countdown);
        super.onDetachedFromWindow();
    }
}
