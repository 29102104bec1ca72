/*
 * Static wrappers around the device's NfcAdapter, fetched anew on every call. When the device has
 * no adapter they do nothing, or report nfc_not_available. Screens check the status, send tags to
 * themselves while in front, take the tag from the delivered intent, and can open the system NFC
 * settings when NFC is off.
 */
package com.hp.ttstarlib.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.provider.Settings;

/**
 * NFC for the screens: whether the device has it, tags sent to the screen in front, and the tag
 * an intent carries. Every call works on a device without NFC.
 */
public class NfcHandler {

    public enum NfcStatus {
        nfc_not_available, nfc_disabled, nfc_enabled
    }

    private NfcHandler() {
    }

    public static NfcStatus checkNfcStatus(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter == null) {
            return NfcStatus.nfc_not_available;
        }
        return adapter.isEnabled() ? NfcStatus.nfc_enabled : NfcStatus.nfc_disabled;
    }

    /** Sends the tags the device reads to this activity while it is in front. */
    public static void enableForegroundDispatch(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null && adapter.isEnabled()) {
            // SINGLE_TOP makes a tag reach the running activity through onNewIntent instead of
            // starting another copy of it, and null filters and tech lists send every tag here.
            // Android requires this call while the activity is resumed, so pair it with
            // disableForgroundDispatch before the activity pauses.
            Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            adapter.enableForegroundDispatch(activity, PendingIntent.getActivity(activity, 0, intent, 0), null, null);
        }
    }

    public static void disableForgroundDispatch(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null && adapter.isEnabled()) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    /** The tag the intent carries, or null. */
    public static Tag getNfcExtraTag(Intent intent) {
        return intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }

    public static Intent getIntentToLaunchNfcSettings() {
        return new Intent(Settings.ACTION_NFC_SETTINGS);
    }
}
