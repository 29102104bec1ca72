/*
 * Ties the UI_LOG_UPLOAD screen to its native handle and has createView build a LogUploadView over
 * this object. Messages are handled by ComponentUI, since onMessage is not overridden.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.logupload.LogUploadView;
import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

public final class LogUploadUI extends ComponentUI
{
    public LogUploadUI(long handle)
    {
        super(UiScreen.UI_LOG_UPLOAD, handle);
    }

    @Override
    public final BaseView createView(Context context, UiController uiController)
    {
        return new LogUploadView(context, uiController, this);
    }
}
