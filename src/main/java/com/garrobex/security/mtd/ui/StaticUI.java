/*
 * Non-component screen that always reports itself as non-modal and full-screen, with both answers
 * final.
 */
package com.garrobex.security.mtd.ui;

import com.solmetro.gd.ndkproxy.ui.UiScreen;

public class StaticUI extends BaseUI {

	public StaticUI( UiScreen type, long uiData ) {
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
