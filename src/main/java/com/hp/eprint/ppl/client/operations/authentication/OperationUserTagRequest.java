/*
 * Builds a PUT to /auth/ with no request body.
 */
package com.hp.eprint.ppl.client.operations.authentication;

import com.solmetro.gd.apache.http.HttpEntity;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;

public class OperationUserTagRequest extends OperationBase<Envelope> {
	
	public OperationUserTagRequest(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}
	
	@Override
	public OperationMethod getMethod() {
		return OperationMethod.PUT;
	}

	/**
	 * Returns null because this operation sends no body. The request is defined by its method and
	 * path.
	 */
	@Override
	public HttpEntity getRequestEntity() {
		return null;
	}

	@Override
	public String getUrl() {		
		return "/auth/";
	}	
}
