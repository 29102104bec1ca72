/*
 * Concrete component screen whose final createView always builds a SimpleView bound to it; all
 * other behaviour comes from BaseUI.
 */
package com.garrobex.security.mtd.ui;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.SimpleView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

public class SimpleUI extends ComponentUI {

	public SimpleUI( UiScreen type, long uiData ) {
		super( type, uiData );
	}

	@Override
	public final BaseView createView( Context context, UiController uiHandler ) {
		return new SimpleView( context, uiHandler, this );
	}
}
