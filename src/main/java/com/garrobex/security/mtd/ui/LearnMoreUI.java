/*
 * Learn-more screen that returns its title and help URL as the raw title and message keys read
 * from the native handle, without the GDLocalizer lookup that BaseUI.getTitle and getMessage
 * apply; the view is always a LearnMoreView.
 */
package com.garrobex.security.mtd.ui;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.BBDUIHelper;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.LearnMoreView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

public final class LearnMoreUI extends ComponentUI {

    public LearnMoreUI( long controlU )
    {
        super( UiScreen.UI_LEARN_MORE, controlU );
    }

    public final String getLearnMoreTitle() {
        return BBDUIHelper.getTitleKey( this.getNativeHandle() );
    }

    public final String getHelpUrl() {
        return BBDUIHelper.getMessageKey( getNativeHandle() );
    }

    @Override
    public final BaseView createView( Context context, UiController uihandler ) {
        return new LearnMoreView( context, uihandler, this );
    }
}
