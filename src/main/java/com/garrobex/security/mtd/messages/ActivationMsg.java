/*
 * Mutable pair of an activation code and an email address whose toString returns a fixed label
 * rather than the values.
 */
package com.garrobex.security.mtd.messages;

public final class ActivationMsg {
	public String activationCode = null;
	public String email = null;

	/**
	 * guid is stored as activationCode and sspid as email.
	 */
	public ActivationMsg(String guid, String sspid) {
		this.activationCode = guid;
		this.email = sspid;
	}

	@Override
	public final String toString() {
		return "ActivationMsg";
	}
}
