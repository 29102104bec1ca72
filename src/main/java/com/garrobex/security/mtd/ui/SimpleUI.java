package com.garrobex.security.mtd.ui;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.BBDUI_UI_TYPE;
import com.solmetro.gd.ui.SimpleView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UIHandler;

/**
 * Concrete component UI with no extra behaviour, rendered as a SimpleView.
 */
public class SimpleUI extends ComponentUI {

	public SimpleUI( BBDUI_UI_TYPE type, long uiData ) {
		super( type, uiData );
	}

	@Override
	public final BaseView createView( Context context, UIHandler uiHandler ) {
		return new SimpleView( context, uiHandler, this );
	}
}
