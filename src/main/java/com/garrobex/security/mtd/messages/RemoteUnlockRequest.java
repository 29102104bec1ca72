/*
 * Holds passcode, nonce and extra as char array references taken from the caller without copying.
 */
package com.garrobex.security.mtd.messages;

public final class RemoteUnlockRequest {
	public char[] nonce;
	public char[] extra;
	public char[] passcode;

	/**
	 * The parameter order is passcode, nonce, extra, which differs from the field declaration
	 * order.
	 */
	public RemoteUnlockRequest(char[] passcode, char[] nonce, char[] extra) {
		this.passcode = passcode;
		this.nonce = nonce;
		this.extra = extra;
	}

	@Override
	public final String toString() {
		// will not show nonce or passcode
		return "RemoteUnlockRequest";
	}
}
