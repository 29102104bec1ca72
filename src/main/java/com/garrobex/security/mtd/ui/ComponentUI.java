package com.garrobex.security.mtd.ui;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * Base for UIs that build their own view. All of them are non-modal, and subclasses cannot
 * override isModal.
 */
public abstract class ComponentUI extends BaseUI {

	public ComponentUI( UiScreen type, long uiData ) {
		super( type, uiData );
	}

	/**
	 * Create BBD component UI view.
	 *
	 * Should be implemented by overriding classes
	 */
	public abstract BaseView createView( Context context,
						UiController uiHandler );

	@Override
	public final boolean isModal() {
		return false;
	}
}
