/*
 * Supplies GoodServiceSender with connect, listener registration and the IccDispatcher; connect
 * precedes every getClient.
 */
package com.garrobex.security.mtd.bridge2;

import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.gt.icc.IccDispatcher;

public interface ServiceProvider {
	
	void connect();
	
	void setListener( GDServiceListener listener );
	
	IccDispatcher getClient();
	
}
