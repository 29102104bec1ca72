/*
 * Screens are tracked in UiRegistry, and the SDK's ScreenHostActivity redraws from it. showUI and
 * closeUI always update the registry first and only then ask the host to show whatever is on top.
 * deliver routes a ResponseMessage either to its channel or, through the host, as a status.
 */
package com.solmetro.gd.ndkproxy.ui;

import android.content.Context;
import android.content.Intent;

import com.garrobex.security.mtd.state.ResponseMessage;
import com.garrobex.security.mtd.ui.BaseUI;
import com.garrobex.security.mtd.ui.ComponentUI;
import com.garrobex.security.mtd.ui.ViewState;
import com.solmetro.gd.ui.GDInternalActivity;
import com.solmetro.gd.ui_control.ScreenHostActivity;
import com.solmetro.gd.utils.DelegatingContextHolder;

/**
 * Where the native side shows and closes its screens. A shown screen goes on top of the
 * UiRegistry and into the SDK's activity, which is started for a screen with a view when none is
 * there.
 */
public final class CoreUI {

    private CoreUI() {
    }

    public static void showUI(BaseUI ui) {
        // Registered before showTop so the host finds the new screen on top.
        UiRegistry.getInstance().add(ui);
        ScreenHostActivity host = ScreenHostActivity.getHost();
        if (host != null) {
            host.showTop();
        } else if (ui instanceof ComponentUI) {
            Context context = DelegatingContextHolder.getInstance().getContext();
            // NEW_TASK is required when starting from a non-activity context; SINGLE_TOP keeps a
            // second host from being stacked on one already on top.
            context.startActivity(new Intent(context, GDInternalActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    public static void closeUI(long handle) {
        BaseUI ui = UiRegistry.getInstance().remove(handle);
        // An unknown or already-closed handle is ignored, so closing twice does nothing.
        if (ui == null) {
            return;
        }
        // Marked destroyed after removal, so the host's redraw can no longer pick it.
        ui.setState(ViewState.STATE_DESTROYED);
        ScreenHostActivity host = ScreenHostActivity.getHost();
        if (host != null) {
            host.showTop();
        }
    }

    /**
     * A message goes to its UI; a status goes to the screen that shows its UI.
     */
    public static void deliver(ResponseMessage response) {
        // A response with a message goes only to its channel; its status is not passed on.
        if (response.getMessage() != null) {
            response.getChannel().onMessage(response.getMessage(), response.getPayload());
            return;
        }
        ScreenHostActivity host = ScreenHostActivity.getHost();
        // With no host, a status is dropped.
        if (host != null) {
            host.onStatus(response.getChannel(), response.getStatus());
        }
    }
}
