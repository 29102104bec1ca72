/*
 * Component screen whose title and body are fixed at construction and returned as given; note that
 * the constructor takes the handle before the screen type.
 */
package com.garrobex.security.mtd.ui;

import com.solmetro.gd.ndkproxy.ui.UiScreen;

public abstract class TitledBaseUI extends ComponentUI {

	private String title;
	private String message;

	public TitledBaseUI( long handler, UiScreen uiType, String title, String message ) {
		super( uiType, handler );
		this.title = title;
		this.message = message;
	}

	public final String getTitleText() {
		return title;
	}

	public final String getBody() {
		return message;
	}
}
