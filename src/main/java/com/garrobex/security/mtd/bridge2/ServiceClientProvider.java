/*
 * Supplies GoodServiceClient with a connect step, listener registration and the IccRequestSender;
 * connect is called before every getClient.
 */
package com.garrobex.security.mtd.bridge2;

import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gt.icc.IccRequestSender;

public interface ServiceClientProvider {
	
	void connect();
	
	void setListener( GDServiceClientListener listener );
	
	IccRequestSender getClient();
	
}
