/*
 * Builds a GET for a directory's print settings. The directory id and print bitmask from the
 * constructor form the URL path.
 */
package com.hp.eprint.ppl.client.operations.directory;

import com.solmetro.gd.apache.http.HttpEntity;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;

public class PrintSettingsGetOperation extends OperationBase<PrintSettingsEnvelope> {

	String directoryId;
	/**
	 * Written into the path in decimal form, unchanged.
	 */
	int printBitmask;
	
	public PrintSettingsGetOperation(ServerInfo serverInfo, String directoryId, int printBitmask) {
		this.directoryId = directoryId;
		this.printBitmask = printBitmask;
		this.serverInfo = serverInfo;
	}
	
	/**
	 * Directory "42" with bitmask 5 gives "/directory/42/settings/5". A null directory id is
	 * replaced by "0".
	 */
	@Override
	public String getUrl() {
		
		/**
		 * GET /directory/{directoryId}/settings/{printBitmask}
		 */
		
		String url = "/directory/" + (directoryId != null ? directoryId : "0") + "/settings/" + printBitmask;
		return url;
	}
	
	@Override
	public OperationMethod getMethod() {
		return OperationMethod.GET;
	}

	@Override
	public HttpEntity getRequestEntity() {
		return null;
	}

}
