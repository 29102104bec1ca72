/*
 * Builds a POST to /auth/rollover/ whose form body names a pending new user tag. getHeaders adds a
 * form Content-Type when none is already present.
 */
package com.hp.eprint.ppl.client.operations.authentication;

import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.NameValuePair;
import com.solmetro.gd.apache.http.entity.StringEntity;
import com.solmetro.gd.apache.http.message.BasicNameValuePair;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class OperationUserTagRollover extends OperationBase<Envelope> {
	/**
	 * The tag is placed into the body exactly as given, without URL-encoding.
	 */
	private String pendingNewUsertag;
	
	public OperationUserTagRollover(ServerInfo serverInfo, String pending) {
		this.serverInfo = serverInfo;
		this.pendingNewUsertag = pending;
	}
	
	@Override
	public OperationMethod getMethod() {
		return OperationMethod.POST;
	}

	/**
	 * The body is "usertag=" followed by the pending tag, for example "usertag=abc". If the entity
	 * cannot be built, null is returned.
	 */
	@Override
	public HttpEntity getRequestEntity() {
		HttpEntity userTagReq = null;
		try {
			userTagReq = new StringEntity("usertag=" + pendingNewUsertag);
		} catch (UnsupportedEncodingException e) {
			Log.e(Constants.LOG_TAG,"OperationUserTagRequestFastEnrollment:getRequestEntity " + e.getMessage());
		}
		return userTagReq;
	}

	/**
	 * The header check ignores case and runs before each add, so repeated calls leave a single
	 * Content-Type.
	 */
	@Override
	public List<NameValuePair> getHeaders() {
		boolean isHeaderAlreadyExists = false;
		for (NameValuePair header : this.headers) {
			if(header.getName().equalsIgnoreCase("Content-Type")){
				isHeaderAlreadyExists = true;
			}
		}
		if(!isHeaderAlreadyExists){
			this.headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"));
		}
		return this.headers;
	}

	@Override
	public String getUrl() {
		return "/auth/rollover/";
	}	
}
