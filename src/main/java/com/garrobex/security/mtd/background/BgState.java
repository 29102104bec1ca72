/*
 * Values for background, foreground or unknown visibility state.
 */
package com.garrobex.security.mtd.background;

public enum BgState {

	BACKGROUND,
	FOREGROUND,
	UNKNOWN;

}
