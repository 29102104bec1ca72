package com.hp.eprint.ppl.client.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.ttstarlib.nfc.NfcHandler;

/**
 * Base fragment activity. It places the subclass layout inside masterlayout and turns NFC
 * foreground dispatch on and off with the resume and pause lifecycle.
 */
public abstract class AbstractFragmentActivityBase extends FragmentActivity {

    // Application variables
    private final int mContentViewId;

    // A constant for the display parameters of the device
    private static int mDisplayHeight = 0;
    /**
     * These are static, so they are shared by all activities and measured by the first one
     * created.
     */
    private static int mDisplayWidth = 0;
    private static int mDisplayDensityDpi = 0;

    // Fields
    private LinearLayout mLlHome;

    // Dialog shown in response to NFC events.
    protected AlertDialog mBaseActivityNfcAlertDialog;

    /**
     * Constructor
     */
    protected AbstractFragmentActivityBase(int contentViewID) {
        // A subclass must pass a positive layout resource id.
        if(contentViewID <= 0) { throw new IllegalArgumentException("AbstractFragmentActivityBase needs a content view."); }
        mContentViewId = contentViewID;
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this
     *                           Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).
     *                           Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Save the display properties.
        if(mDisplayDensityDpi == 0 || mDisplayWidth == 0 || mDisplayHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mDisplayDensityDpi = dm.densityDpi;
            mDisplayWidth = dm.widthPixels;
            mDisplayHeight = dm.heightPixels;
        }

        // masterlayout must be set before the lookup below, or the content container is not found.
        setContentView(R.layout.masterlayout);

        // Build the content view from the inflater.
        LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup contentView = (ViewGroup)findViewById(R.id.MasterLayoutContent);

        // The subclass layout is inflated without a parent and added into MasterLayoutContent.
        contentView.addView(inflater.inflate(mContentViewId, null));

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Called by the system when the activity resumes or is created.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(Constants.LOG_TAG, "AbstractFragmentActivityBase::onResume");

        // Foreground dispatch is on only while resumed. onPause must turn it off.
        NfcHandler.enableForegroundDispatch(this);
    }

    /**
     * Called by the system when the activity is exiting/pausing.
     */
    @Override
    public void onPause() {
        super.onPause();
        NfcHandler.disableForgroundDispatch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handle a possible NFC tag in the new intent.
        handleNfcEvent(intent);
    }

    protected void handleNfcEvent(Intent intent) {
        // Intents that carry no NFC tag are ignored.
        if (NfcHandler.getNfcExtraTag(intent) != null) {
            // Dismiss the dialog shown for a previous NFC event.
            if(mBaseActivityNfcAlertDialog != null && mBaseActivityNfcAlertDialog.isShowing()){
                // Dismiss any earlier NFC dialog so dialogs do not stack on repeated taps.
                mBaseActivityNfcAlertDialog.dismiss();
            }
            // Let's check if HPAC is supported. If not then prompt the user to enable HPAC.
            if (!ApplicationData.getInstance().getApplicationSettings().isHPACEnabled()) {
                showMessageDialog(R.string.hpac, R.string.must_enable_hpac, R.string.enable, HPAC.class);
            } else {
                // HPAC is enabled, show that the NFC was successful and ask to go to the homescreen.
                showMessageDialog(R.string.hpac_tts, R.string.go_to_homescreen, R.string.homescreen, Dashboard.class);
            }
        }

    }

    public void onClickHomeButton() {
        final Intent nextIntent = new Intent();
        nextIntent.setClass(this.getApplicationContext(), Dashboard.class);
        // Clear all
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(nextIntent);
    }

    /**
     * Shows a dialog whose message is centered through the xml layout, with a positive and a cancel button.
     *
     * @param title Title of the dialog.
     * @param message Text of the dialog.
     * @param positive Text that the positive button will display. Will close dialog on click.
     * @param destinationClass Destination after positive click
     */
    protected void showMessageDialog(int title, final int message, final int positive, final Class<?> destinationClass)
    {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(getCenteredMessageDialogView(title, message, null))
               .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       Intent nextIntent;
                       nextIntent = new Intent(getApplicationContext(), destinationClass);
                       // CLEAR_TOP brings an existing instance of the destination forward and
                       // closes the activities above it.
                       nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       startActivity(nextIntent);
                   }
               })
               .setNegativeButton(R.string.cancel, null);
            // The dialog is kept so the next NFC event can dismiss it.
            mBaseActivityNfcAlertDialog = builder.create();
            mBaseActivityNfcAlertDialog.show();
    }

    /**
     * Centers the message of the dialog through the centered_message_dialog xml layout.
     *
     * @param title Title of the dialog.
     * @param message Text of the dialog.
     * @param image Nullable image that will be displayed on top of the text. Can be left null.
     * @return AlertDialog View with the centered message.
     */
    protected View getCenteredMessageDialogView(int title, int message, Integer image)
    {
        View messageView = getLayoutInflater().inflate(R.layout.centered_message_dialog, null);
        final TextView messageTextView = (TextView) messageView.findViewById(R.id.centered_dialog_message);
        // title and message are string resource ids, not literal text.
        messageTextView.setText(message);

        final TextView titleTextView = (TextView) messageView.findViewById(R.id.centered_dialog_title);
        titleTextView.setText(title);

        // The image view is left untouched when no image id is given.
        if(image != null) {
            final ImageView messageImageView = (ImageView) messageView.findViewById(R.id.centered_dialog_image);
            messageImageView.setImageResource(image);
        }

        return messageView;
    }
}
