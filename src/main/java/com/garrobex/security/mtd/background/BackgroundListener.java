/*
 * Callbacks a detector backend invokes on background and foreground transitions.
 */
package com.garrobex.security.mtd.background;

public interface BackgroundListener {

	void onBackgroundEntering();
	void onForegroundEntering();

}
