/*
 * Writes an exception's toString and then each stack frame, prefixed by its index, as separate
 * GTLog messages at level 12.
 */
package com.garrobex.security.mtd.gms;

import com.solmetro.gt.ndkproxy.util.GTLog;

public final class ExceptionLogger {

	public static void logException(final Exception ex) {

		GTLog.logMessage(12, "Exception occurred " + ex.toString());
		GTLog.logMessage(12, "stack: trace:");
		final StackTraceElement[] st = ex.getStackTrace();
		for (int i = 0; i < st.length; i++) {
			GTLog.logMessage(12, i + ": " + st[i].toString());
		}

	}
}
