package com.garrobex.security.mtd.ui;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.BBDUI_UI_TYPE;
import com.solmetro.gd.ui.ActionView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UIHandler;

/**
 * Component UI rendered as an ActionView. Subclasses report whether its action is enabled.
 */
public abstract class ActionBaseUI extends ComponentUI {

	public ActionBaseUI( BBDUI_UI_TYPE type, long uiData ) {
		super( type, uiData );
	}

	@Override
	public final BaseView createView( Context context, UIHandler uiHandler ) {
		return new ActionView( context, uiHandler, this );
	}
	
	public abstract boolean isActionEnabled();
}
