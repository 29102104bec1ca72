package com.garrobex.security.mtd.ui;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.BBDUI_UI_TYPE;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UIHandler;

/**
 * Base for UIs that build their own view. All of them are non-modal, and subclasses cannot
 * override isModal.
 */
public abstract class ComponentUI extends BaseUI {

	public ComponentUI( BBDUI_UI_TYPE type, long uiData ) {
		super( type, uiData );
	}

	/**
	 * Create BBD component UI view.
	 *
	 * Should be implemented by overriding classes
	 */
	public abstract BaseView createView( Context context,
						UIHandler uiHandler );

	@Override
	public final boolean isModal() {
		return false;
	}
}
