/*
 * Shows the disclaimer screen. The constructor binds UI_DISCLAIMER to the native id, createView
 * builds a DisclaimerView over this object, and the text comes from GDDisclaimerHelper through a
 * static getter that needs no instance.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.enterprise.GDDisclaimerHelper;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.DisclaimerView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * UI displaying disclaimer text.
 */
public final class DisclaimerUI extends ComponentUI
{
    public DisclaimerUI(long id)
    {
        super(UiScreen.UI_DISCLAIMER, id);
    }

    @Override
    public final BaseView createView(Context context, UiController controller)
    {
        return new DisclaimerView(context, controller, this);
    }
    
    /**
     * Gets text to be displayed on this screen. 
     * 
     * @return String containing disclaimer text.
     */
    public static String getDisclaimerText()
    {
        // Nothing is cached here, so each call goes to the helper again.
        return GDDisclaimerHelper.getDisclaimerText();
    }
}
