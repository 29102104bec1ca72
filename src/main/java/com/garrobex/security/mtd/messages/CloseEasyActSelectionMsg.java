/*
 * Immutable single close-request flag; toString returns a fixed label.
 */
package com.garrobex.security.mtd.messages;

public final class CloseEasyActSelectionMsg {
	/**
	 * The default is always overwritten by the only constructor.
	 */
	private boolean closeRequested = false;

	public CloseEasyActSelectionMsg(boolean closeRequested) {
		this.closeRequested = closeRequested;
	}
	
	public final boolean getCloseRequested() {
		return this.closeRequested;
	}
	
	@Override
	public final String toString() {
		return "CloseEasyActSelectionMsg";
	}
}
