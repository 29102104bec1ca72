package com.garrobex.security.mtd.bridge2;

import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gt.icc.ifq;

/**
 * Supplies the client GoodServiceClient uses. connect is called before every getClient.
 */
public interface ServiceClientProvider {
	
	void connect();
	
	void setListener( GDServiceClientListener listener );
	
	ifq getClient();
	
}
