/*
 * Declares binding of one server name or a list of them, with an Android Context on each call.
 */
package com.solmetro.gd;

import android.content.Context;

import java.util.List;

public interface NameBinder {
	public void bindName(String iamServerName, Context context);
	public void bindNames(List<String> iamServerNames, Context context);
}
