/*
 * Builds the fingerprint dialog view from a layout and switches its icon area between default,
 * success and error looks. show inflates a new view, caches colours and drawable ids, and binds
 * texts, buttons and listeners from a FingerprintDialogConfig; reset, showSuccess, showError and
 * showErrorWithText then route through updateDialog. The Activity is held weakly, so show returns
 * false once it has been collected, and each update method needs a prior successful show because
 * the views are only looked up there.
 */
package com.garrobex.security.mtd.fingerprint;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmetro.gd.R;
import com.solmetro.gd.utils.GDLocalizer;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class FingerprintDialog {

    private WeakReference<Activity> activityRef;

    private View dialogView;

    private RelativeLayout iconFrame;

    private TextView messageText;

    private TextView titleText;

    private FrameLayout iconBackground;

    private ImageView icon;

    private TextView iconText;

    private Button secondaryButton;

    /**
     * The Background and Icon fields hold drawable resource ids, while the Color fields hold
     * colour values resolved from resources in show.
     */
    private int errorBackground;

    private int okBackground;

    private int defaultBackground;

    private int errorColor;

    private int okColor;

    private int defaultColor;

    private int lightGreyColor;

    private int buttonTextColor;

    private int highPriorityIcon;

    private int checkIcon;

    private int defaultIcon;

    public FingerprintDialog(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Each call inflates a fresh view and rebinds every view field, so getView must be read again
     * after show; the view is inflated with no parent, leaving the caller to attach it.
     */
    public final boolean show(FingerprintDialogConfig config) {

        Activity act = getActivity();

        if (act == null) {
            return false;
        }

        dialogView = act.getLayoutInflater().inflate(R.layout.bbd_fingerprint_dialog_container, null, false);

        buttonTextColor = act.getResources().getColor(R.color.bbd_fingerprint_alert_button_text_color);
        lightGreyColor = act.getResources().getColor(R.color.bbd_light_grey);
        errorColor = act.getResources().getColor(R.color.bbd_fingerprint_status_error);
        okColor = act.getResources().getColor(R.color.bbd_fingerprint_status_ok);
        defaultColor = act.getResources().getColor(R.color.bbd_fingerprint_status_default);

        errorBackground = R.drawable.gd_fingerprint_background_error;
        okBackground = R.drawable.gd_fingerprint_background_ok;
        defaultBackground = R.drawable.gd_fingerprint_background_default;
        highPriorityIcon = R.drawable.gd_priority_high_white;
        checkIcon = R.drawable.gd_check_white;
        defaultIcon = R.drawable.gd_fingerprint_white;


        bindViews(config);
        return true;
    }

    /**
     * Button texts are upper-cased in the default locale, and the primary text must localize to a
     * non-null string or toUpperCase throws NullPointerException.
     */
    private void bindViews(FingerprintDialogConfig dialogConfig) {
        titleText = (TextView) dialogView.findViewById(R.id.fingerprint_title);
        titleText.setText(GDLocalizer.getLocalizedString(dialogConfig.getTitle()));

        messageText = (TextView) dialogView.findViewById(R.id.fingerprint_text);
        messageText.setText(GDLocalizer.getLocalizedString(dialogConfig.getMessage()));

        iconFrame = (RelativeLayout) dialogView.findViewById(R.id.fingerprint_icon_frame);
        iconBackground = (FrameLayout) dialogView.findViewById(R.id.fingerprint_icon_background);
        icon = (ImageView) dialogView.findViewById(R.id.fingerprint_icon);
        iconText = (TextView) dialogView.findViewById(R.id.fingerprint_icon_text);
        iconText.setText(GDLocalizer.getLocalizedString("Touch sensor"));

        // A config without an icon hides the whole icon frame, including the Touch sensor label
        // set just above.
        if (dialogConfig.getIcon() == null) {
            iconFrame.setVisibility(View.GONE);

        }

        Button primaryButton = (Button) dialogView.findViewById(android.R.id.button1);
        secondaryButton = (Button) dialogView.findViewById(android.R.id.button2);

        String primary = GDLocalizer.getLocalizedString(dialogConfig.getPrimaryText());
        String secondary = GDLocalizer.getLocalizedString(dialogConfig.getCancelText());

        // Without cancel text only one button is visible: button1 turns INVISIBLE, keeping its
        // space, and button2 shows the primary text and runs the primary listener, so the
        // secondary listener goes unused.
        if (secondary != null) {
            primaryButton.setText(primary.toUpperCase(Locale.getDefault()));
            primaryButton.setOnClickListener(dialogConfig.getPrimaryListener());


            secondaryButton.setText(secondary.toUpperCase(Locale.getDefault()));
            secondaryButton.setOnClickListener(dialogConfig.getSecondaryListener());
        } else {
            primaryButton.setVisibility(View.INVISIBLE);
            secondaryButton.setText(primary.toUpperCase(Locale.getDefault()));
            secondaryButton.setOnClickListener(dialogConfig.getPrimaryListener());
        }
    }

    public final View getView() {
        return dialogView;
    }

    /**
     * Passing a non-null icon text makes updateDialog show the icon frame again with the default
     * background, fingerprint icon and colour.
     */
    public final void reset() {
        updateDialog(null, null, defaultBackground, defaultIcon, GDLocalizer.getLocalizedString("Touch sensor"), defaultColor);

        iconText.setText(GDLocalizer.getLocalizedString("Touch sensor"));
    }

    public final void showSuccess(String message) {
        updateDialog(null, null, okBackground, checkIcon, message, okColor);
    }

    public final void showError(String message) {
        updateDialog(null, null, errorBackground, highPriorityIcon, message, errorColor);
    }

    /**
     * The message goes to the title and icon_text to the body; with a null icon text the icon
     * frame is hidden, so the error background and icon are not applied.
     */
    public final void showErrorWithText(String message, String icon_text) {
        updateDialog(message, icon_text, errorBackground, highPriorityIcon, null, errorColor);
    }


    /**
     * A null title or message leaves the current text in place; a null icon text hides the icon
     * frame and ignores the background, icon and colour arguments.
     */
    private void updateDialog(String titleTextstr, String messageTextStr, int backgroundRes, int iconRes, String iconTextStr, int iconTextColor) {
        if (messageTextStr != null) {
            messageText.setText(messageTextStr);
        }

        if (titleTextstr != null) {
            titleText.setText(titleTextstr);
        }
        if (iconTextStr != null) {
            iconFrame.setVisibility(View.VISIBLE);
            iconBackground.setBackgroundResource(backgroundRes);
            icon.setImageResource(iconRes);
            iconText.setTextColor(iconTextColor);
            iconText.setText(iconTextStr);
        } else {
            iconFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null once the Activity has been garbage collected.
     */
    private Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }
}
