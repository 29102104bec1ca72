/*
 * Component screen whose final createView always builds an ActionView bound to this object;
 * subclasses supply only the screen type, the native handle and isActionEnabled.
 */
package com.garrobex.security.mtd.ui;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.ActionView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

public abstract class ActionBaseUI extends ComponentUI {

	public ActionBaseUI( UiScreen type, long uiData ) {
		super( type, uiData );
	}

	@Override
	public final BaseView createView( Context context, UiController uiHandler ) {
		return new ActionView( context, uiHandler, this );
	}
	
	public abstract boolean isActionEnabled();
}
