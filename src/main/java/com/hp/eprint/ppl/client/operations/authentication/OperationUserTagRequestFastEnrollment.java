/*
 * Builds a PUT to /auth/create/{email} that sends the server token twice, Base64-encoded in an
 * Authorization header and form-encoded in the body. getHeaders makes sure a form Content-Type is
 * present. getRequestEntity adds the Authorization header, so the headers are complete only once
 * both have run.
 */
package com.hp.eprint.ppl.client.operations.authentication;

import android.util.Base64;

import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.NameValuePair;
import com.solmetro.gd.apache.http.entity.StringEntity;
import com.solmetro.gd.apache.http.message.BasicNameValuePair;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.nio.charset.UnsupportedCharsetException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

public class OperationUserTagRequestFastEnrollment extends OperationBase<Envelope> {

	public OperationUserTagRequestFastEnrollment(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
		
		// A missing server info, token or email is only logged here. Construction still succeeds.
		if(this.serverInfo == null ||
				this.serverInfo.getToken() == null || this.serverInfo.getToken().length() == 0 ||
				this.serverInfo.getUserEmail() == null || this.serverInfo.getUserEmail().length() == 0){
			Log.e(Constants.LOG_TAG,"OperationUserTagRequestFastEnrollment:OperationUserTagRequestFastEnrollment data error");
		}
	}
	
	@Override
	public OperationMethod getMethod() {
		return OperationMethod.PUT;
	}

	/**
	 * The single-argument URLEncoder.encode uses the platform default charset.
	 */
	@Override
	public String getUrl() {
		return "/auth/create/" + URLEncoder.encode(serverInfo.getUserEmail());
	}
	
	/**
	 * Each call appends another Authorization header to the shared list.
	 */
	@Override
	public HttpEntity getRequestEntity() {
		//header
		// Base64.NO_WRAP keeps the output on one line, with no trailing newline in the token value.
		String _64BaseString = Base64.encodeToString(serverInfo.getToken().getBytes(), Base64.NO_WRAP);
		// The header value is "token " followed by the Base64 of the token's default-charset
		// bytes.
		headers.add(new BasicNameValuePair("Authorization", "token " + _64BaseString));
		
		//body
		String tokenData = "token=" + URLEncoder.encode(_64BaseString);
		HttpEntity tokenReq = null;
		try {
			// The body is "token=" plus the URL-encoded Base64 string, so "+", "/" and "=" become
			// percent escapes. If the charset is rejected, null is returned and no body is sent.
			tokenReq = new StringEntity(tokenData, Charset.defaultCharset().name());
		} catch (UnsupportedCharsetException e) {
			Log.e(Constants.LOG_TAG,"OperationUserTagRequestFastEnrollment:getRequestEntity " + e.getMessage());
		}
		
		return tokenReq;
	}
	
	/**
	 * The Content-Type is added only if no header of that name exists, ignoring case. Repeated
	 * calls therefore do not duplicate it.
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
	
}
