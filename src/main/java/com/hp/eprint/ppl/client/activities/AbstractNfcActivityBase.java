/*
 * Sends NFC intents for screens that accept HPAC tags. When the intent carries a tag and at least
 * one NDEF message, and the settings have HPAC on, the first message's bytes go to the subclass as
 * an NfcResult. Every other intent falls through to ActivityBase's own handling, which shows its
 * HPAC dialogs. The class also offers an OK-only dialog kept in the base's shared dialog field.
 */
package com.hp.eprint.ppl.client.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.ttstarlib.nfc.NfcHandler;
import com.hp.ttstarlib.nfc.NfcResult;

/**
 * Base for the screens that take HPAC tags: with HPAC enabled, the message of a tag the screen
 * gets is handed to the subclass; otherwise the base shows its HPAC dialogs.
 */
public abstract class AbstractNfcActivityBase extends ActivityBase {

    protected AbstractNfcActivityBase(int contentViewId, boolean checkForPendingAuth) {
        super(contentViewId, checkForPendingAuth);
    }

    protected abstract void onNfcTagParseSuccess(NfcResult nfcResult);

    @Override
    protected void handleNfcEvent(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (NfcHandler.getNfcExtraTag(intent) != null && messages != null && messages.length > 0
                && ApplicationData.getInstance().getApplicationSettings().isHPACEnabled()) {
            // Only the first NDEF message is used; any further messages in the same intent are
            // ignored.
            onNfcTagParseSuccess(new NfcResult(((NdefMessage) messages[0]).toByteArray()));
        } else {
            super.handleNfcEvent(intent);
        }
    }

    /**
     * Shows a message with an OK button only; msgResId and imageResId may be null.
     */
    protected void showMessageDialog(int titleResId, Integer msgResId, Integer imageResId) {
        // The dialog is stored in the base's mBaseActivityNfcAlertDialog field, so each call
        // replaces the reference to an earlier one. The null OK listener simply dismisses.
        mBaseActivityNfcAlertDialog = new AlertDialog.Builder(this)
                .setView(getCenteredMessageDialogView(titleResId, msgResId, imageResId))
                .setPositiveButton(R.string.ok, null)
                .create();
        mBaseActivityNfcAlertDialog.show();
    }
}
