/*
 * Immutable pair of enabled and unlocked flags with read-only getters.
 */
package com.garrobex.security.mtd.messages;

public final class AuthFlagsMsg {
	private boolean unlocked;
	private boolean enabled;
	
	/**
	 * The arguments come in the order enabled, then unlocked, the reverse of the field order.
	 */
	public AuthFlagsMsg(boolean enabled,boolean unlocked) {
		this.unlocked = unlocked;
		this.enabled = enabled;
	}
	
	public final boolean getUnlocked() {
		return this.unlocked;
	}
	
	public final boolean getEnabled() {
		return this.enabled;
	}
}
