/*
 * Four public string fields, null until assigned; toString returns a fixed label instead of their
 * values.
 */
package com.garrobex.security.mtd.messages;

public final class CsrMsg {
	public String challenge;
	public String token;
	public String subject;
	public String extra;

	@Override
	public final String toString() {
		return "CSRMsg";
	}
}
