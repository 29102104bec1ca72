/*
 * Builds a GET to /directory/ against the server info registered under type "PPL". It sets up its
 * own server info and user-tag flag in the constructor, so callers pass nothing.
 */
package com.hp.eprint.ppl.client.operations.directory;

import com.solmetro.gd.apache.http.HttpEntity;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;

public class DirectoryFetchOperation extends OperationBase<DirectoryFetchEnvelope> {

	public DirectoryFetchOperation() {
		super();
		// User-tag use is switched off through the base setter before the server info is chosen.
		setEnableUseUserTag(false);
		// The server info is looked up once, when the operation is built.
		setServerInfo(ApplicationData.getInstance().getServerInfoByType("PPL"));
		
	}
	
	@Override
	public OperationMethod getMethod() {
		return OperationMethod.GET;
	}

	@Override
	public String getUrl() {		
		return "/directory/";
	}
	@Override
	public HttpEntity getRequestEntity() {
		return null;
	}

}
