/*
 * Screen for a log upload, built from the LogUploadUI the native side supplies. It fills the title
 * and status text once and binds the button to MSG_UI_CANCEL. On each later status it updates the
 * status and byte-count texts before the base view handles that status.
 */
package com.garrobex.security.mtd.logupload;

import android.content.Context;

import com.garrobex.security.mtd.state.StatusResult;
import com.garrobex.security.mtd.state.UiMessage;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.ui.data.LogUploadUI;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * The upload of the logs: the state the native side reports (its message) and how much is sent
 * (its detail). The button stops the upload, or closes the screen once it is done.
 */
public final class LogUploadView extends BaseView {

    public LogUploadView(Context context, UiController controller, LogUploadUI ui) {
        super(context, controller, ui, R.layout.bbd_logs_upload_view);
        setText(R.id.title, ui.getTitle());
        setText(R.id.bbd_tv_log_uploader_status, ui.getMessage());
        bindButton(R.id.bbd_btn_cancel_upload_logs, UiMessage.MSG_UI_CANCEL);
    }

    @Override
    public void onStatus(StatusResult status) {
        // A failed status leaves the texts as they were; every status, failed or not, still
        // reaches the base view.
        if (status.isSuccess()) {
            setText(R.id.bbd_tv_log_uploader_status, status.getMessage());
            setText(R.id.bbd_tv_bytes_progress, status.getDetail());
        }
        super.onStatus(status);
    }
}
