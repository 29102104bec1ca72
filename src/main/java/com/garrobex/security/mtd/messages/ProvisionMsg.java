/*
 * Mutable username and password holder with an extra field that the constructor leaves null.
 */
package com.garrobex.security.mtd.messages;

public final class ProvisionMsg {

	public String username = null;
	public String password = null;
	public String extra = null;

	public ProvisionMsg(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * Returns the same fixed text for every instance.
	 */
	@Override
	public final String toString() {
		// does not include any of the fields
		return "ProvisionMsg";
	}
}
