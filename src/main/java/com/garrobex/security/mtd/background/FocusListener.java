/*
 * Callbacks invoked when focus is gained or lost.
 */
package com.garrobex.security.mtd.background;

public interface FocusListener {

	void onFocused();
	void onFocusLost();

}
