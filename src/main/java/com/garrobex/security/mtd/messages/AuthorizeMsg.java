/*
 * Mutable holder for credentials, domain, server URL and a flag; fields start null or false and
 * toString shows none of them.
 */
package com.garrobex.security.mtd.messages;

public final class AuthorizeMsg {
	public String username = null;
	public String password = null;
	public String domain = null;
	public String serverUrl = null;
	public boolean flag = false;

	@Override
	public final String toString() {
		// will not print the password
		return "AuthorizeMsg";
	}
}
