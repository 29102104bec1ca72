/*
 * Shows a certificate-sharing request and reports the user's answer to the controller. OK is
 * disabled whenever the sharing is not valid, so accept can run only on a valid sharing.
 */
package com.solmetro.gd.ui;

import android.content.Context;

import com.garrobex.security.mtd.state.UiMessage;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.ui.data.CertificateSharing;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * Asks the user to share an identity certificate (the sharing id shown); a sharing without its id
 * and secret cannot be accepted.
 */
public final class CertificateSharingView extends BaseView {

    private final CertificateSharing sharing;

    public CertificateSharingView(Context context, UiController controller, CertificateSharing ui) {
        super(context, controller, ui, R.layout.bbd_identity_sharing_view);
        sharing = ui;
        setText(R.id.title, ui.getTitle());
        setText(R.id.info_text, ui.getMessage());
        setText(R.id.details, ui.getSharingId());
        bindButton(R.id.gd_ok_button, UiMessage.MSG_UI_OK).setEnabled(ui.isSharingValid());
        bindButton(R.id.gd_cancel_button1, UiMessage.MSG_UI_CANCEL);
    }

    @Override
    protected void onButton(UiMessage message) {
        if (message == UiMessage.MSG_UI_OK) {
            // The sharing is accepted first, and the OK message is sent afterwards through the
            // base path, so the controller sees it after the acceptance; cancel only sends its
            // message.
            sharing.accept();
        }
        super.onButton(message);
    }
}
