/*
 * Base for every SDK screen: it inflates a layout into itself, binds button ids to UI messages,
 * and routes each click through onButton to the controller together with its UI. Subclasses
 * override onButton to attach a payload or to act first, then call send or the base onButton to
 * deliver the message.
 */
package com.solmetro.gd.ui.base_ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrobex.security.mtd.state.StatusResult;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.BaseUI;
import com.solmetro.gd.ui_control.UiController;

/**
 * View of one SDK screen. It shows its UI's texts, sends what the user asks for to the controller,
 * and shows the statuses that come back for its UI.
 */
public abstract class BaseView extends FrameLayout {

    protected final UiController controller;
    protected final BaseUI ui;

    protected BaseView(Context context, UiController controller, BaseUI ui, int layout) {
        super(context);
        this.controller = controller;
        this.ui = ui;
        // Layout 0 means the subclass builds its content in code, as the starting window does, so
        // nothing is inflated.
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, this, true);
        }
    }

    protected final void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * A click on the view with this id sends message.
     */
    protected final View bindButton(int id, final UiMessage message) {
        // The view must exist in the inflated layout. It is returned so that callers can set its
        // visibility or enabled state in the same statement.
        View button = findViewById(id);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches through onButton, so a subclass override decides the payload.
                onButton(message);
            }
        });
        return button;
    }

    /**
     * Sends message with what the screen has gathered; views with input give a payload.
     */
    protected void onButton(UiMessage message) {
        send(message, null);
    }

    protected final void send(UiMessage message, Object payload) {
        controller.onMessage(ui, message, payload);
    }

    /**
     * A failure that says something is shown in a dialog, its message as the title.
     */
    public void onStatus(StatusResult status) {
        // Successes, and failures with neither a message nor a detail, show nothing.
        if (!status.isSuccess() && status.hasMessageOrDetail()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(status.getMessage())
                    .setMessage(status.getDetail())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
