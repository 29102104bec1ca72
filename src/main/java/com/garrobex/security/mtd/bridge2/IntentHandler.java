/*
 * Lets an implementation report whether it accepts an Intent and process one, which may throw
 * GDServiceException.
 */
package com.garrobex.security.mtd.bridge2;

import android.content.Intent;

import com.solmetro.gd.icc.GDServiceException;

public interface IntentHandler {
	
	boolean accepts( Intent intent );
	
	boolean handleIntent( Intent intent ) throws GDServiceException;
	
}
