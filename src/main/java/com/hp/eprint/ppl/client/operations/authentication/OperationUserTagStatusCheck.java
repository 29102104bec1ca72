/*
 * Builds a GET to /auth/check/ with no request body.
 */
package com.hp.eprint.ppl.client.operations.authentication;

import com.solmetro.gd.apache.http.HttpEntity;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;

public class OperationUserTagStatusCheck extends OperationBase<Envelope> {
	
	public OperationUserTagStatusCheck(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}
	
	@Override
	public OperationMethod getMethod() {
		return OperationMethod.GET;
	}

	/**
	 * Returns null because a GET sends no body. The request is defined by its method and path.
	 */
	@Override
	public HttpEntity getRequestEntity() {
		return null;
	}

	@Override
	public String getUrl() {		
		return "/auth/check/";
	}	
}
