/*
 * Builds and shows an alert dialog in the constructor. A MessageCode gives the text resource, the
 * priority and whether a Cancel button is added; the text constructor never adds one. Button
 * presses and cancelling go to overridable methods. OK calls only onClickOK, while Cancel and back
 * both end in cancel, so a subclass that needs one hook for every non-OK exit overrides cancel.
 */
package com.hp.eprint.ppl.client.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.hp.eprint.ppl.client.common.R;

/**
 * A message dialog, shown as soon as it is made. Questions (the REMOVE_* codes) have an OK and a
 * Cancel button, the other messages only OK. Subclasses override the callbacks they need.
 */
public class UserMessage {

    /**
     * Only INFO changes the icon; WARNING and ERROR both get the alert icon.
     */
    public enum MessageCodePriorityLevel {
        ERROR, WARNING, INFO
    }

    public enum MessageCode {
        PENDING_AUTHENTICATION(R.string.message_pending_authentication, MessageCodePriorityLevel.INFO),
        URL_INVALID(R.string.message_url_invalid, MessageCodePriorityLevel.ERROR),
        REQUEST_ACTIVATION_ERROR(R.string.message_request_activation_error, MessageCodePriorityLevel.ERROR),
        ENTERPRISE_USER_DISABLED(R.string.message_enterprise_user_disabled, MessageCodePriorityLevel.ERROR),
        REQUEST_ACTIVATION_NOT_CORRECT(R.string.message_request_activation_not_correct, MessageCodePriorityLevel.ERROR),
        REQUEST_ACTIVATION_INVALID_KEY(R.string.message_request_activation_invalid_key, MessageCodePriorityLevel.ERROR),
        REQUEST_USERTAG_FAIL(R.string.message_request_usertag_fail, MessageCodePriorityLevel.ERROR),
        REQUEST_USERTAG_FAIL_FROMTERMSOFUSE(R.string.message_request_usertag_fail_fromtermsofuse, MessageCodePriorityLevel.ERROR),
        REQUEST_USERTAG_FAIL_ENTERPRISE(R.string.message_request_usertag_fail_enterprise, MessageCodePriorityLevel.ERROR),
        USERTAG_ALREADY_ACTIVATED(R.string.message_usertag_already_activated, MessageCodePriorityLevel.INFO),
        EMAIL_PRINTER_INVALID(R.string.message_email_printer_invalid, MessageCodePriorityLevel.ERROR),
        EMAIL_INVALID(R.string.message_email_invalid, MessageCodePriorityLevel.ERROR),
        CODE_EMPTY(R.string.message_code_empty, MessageCodePriorityLevel.ERROR),
        GENERIC_ERROR(R.string.message_generic_error, MessageCodePriorityLevel.ERROR),
        REMOVE_PPL(R.string.message_remove_ppl, MessageCodePriorityLevel.WARNING),
        REMOVE_HPAC(R.string.message_remove_hpac, MessageCodePriorityLevel.WARNING),
        REMOVE_ENTERPRISE(R.string.message_remove_enterprise, MessageCodePriorityLevel.WARNING),
        SUCCESS(R.string.message_success, MessageCodePriorityLevel.INFO);

        private final int textId;
        private final MessageCodePriorityLevel level;

        MessageCode(int textId, MessageCodePriorityLevel level) {
            this.textId = textId;
            this.level = level;
        }

        public int getTextId() {
            return textId;
        }

        /**
         * The REMOVE codes are the only WARNING codes and the only questions; a new code that
         * should ask a question has to be added here.
         */
        boolean isQuestion() {
            return this == REMOVE_PPL || this == REMOVE_HPAC || this == REMOVE_ENTERPRISE;
        }
    }

    public UserMessage(MessageCode code, Context context) {
        // code.level is read directly, which works because the enum is nested in this class.
        this(context.getString(code.getTextId()), context, code.level, code.isQuestion());
    }

    public UserMessage(String text, Context context, MessageCodePriorityLevel level) {
        this(text, context, level, false);
    }

    /**
     * The listeners call the overridable methods at click time, after any subclass constructor has
     * finished, so subclass fields are already set when the callbacks run. The context must be one
     * that can show a dialog, such as an Activity.
     */
    private UserMessage(String text, Context context, MessageCodePriorityLevel level, boolean question) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setIcon(level == MessageCodePriorityLevel.INFO ? android.R.drawable.ic_dialog_info
                        : android.R.drawable.ic_dialog_alert)
                .setMessage(text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        onClickOK();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface d) {
                        UserMessage.this.onCancel();
                    }
                });
        if (question) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    onClickCancel();
                }
            });
        }
        // Shown at once; no constructor builds the dialog without showing it.
        builder.show();
    }

    /** Called when the user presses OK. */
    public void onClickOK() {
    }

    /** Called when the user presses Cancel. */
    public void onClickCancel() {
        // An override of onClickCancel that does not call super skips cancel.
        cancel();
    }

    /** Called when the dialog is dismissed with the back key. */
    public void onCancel() {
        cancel();
    }

    /** Called on every way out of the dialog but OK. */
    public void cancel() {
    }
}
