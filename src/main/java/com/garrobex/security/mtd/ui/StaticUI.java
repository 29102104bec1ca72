package com.garrobex.security.mtd.ui;

import com.solmetro.gd.ndkproxy.ui.BBDUI_UI_TYPE;

/**
 * Full-screen, non-modal UI that builds no component view.
 */
public class StaticUI extends BaseUI {

	public StaticUI( BBDUI_UI_TYPE type, long uiData ) {
		super( type, uiData );
	}

	@Override
	public final boolean isModal() {
		return false;
	}

	@Override
	public final boolean isFullScreen() {
		return true;
	}
}
