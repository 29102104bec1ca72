/*
 * Password stored as a char array reference, so the caller's array and this field are the same
 * object.
 */
package com.garrobex.security.mtd.messages;

public final class LoginMsg {
	public char[] password = null;

	public boolean rememberMe = false;

	public LoginMsg(char[] password) {
		this.password = password;
		// Remember-me stays false after construction until a caller sets the public field.
		this.rememberMe = false;
	}

	@Override
	public final String toString() {
		// does not include the password
		return "LoginMsg";
	}
}
