/*
 * Builds a POST to /auth/activate/ that sends the activation code only in headers, with no body.
 * Call setActivationCode before the request is sent.
 */
package com.hp.eprint.ppl.client.operations.authentication;

import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.message.BasicNameValuePair;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;
import com.hp.eprint.ppl.client.util.Base64;

public class OperationUserTagActivate extends OperationBase<Envelope> {
	
	public OperationUserTagActivate(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}
	
	@Override
	public OperationMethod getMethod() {
		return OperationMethod.POST;
	}

	/**
	 * The Authorization value is the Base64 of "userTag:activationCode", with no scheme prefix.
	 * For example, user tag "u1" and code "123" give the Base64 of "u1:123". Each call appends to
	 * the shared headers list, so a second call adds a second Authorization entry.
	 */
	public void setActivationCode(final String activationCode, final String password){
		final String userTagPlusActivationCode = serverInfo.getUserTag() + ":" + activationCode;
		final String base64EncodedCredentials = new String(Base64.encode(userTagPlusActivationCode));
		headers.add(new BasicNameValuePair("Authorization", base64EncodedCredentials));
		// The password header is sent only when the password is non-null and non-empty.
		if(password != null && password.length() > 0){
			headers.add(new BasicNameValuePair("password", password));
		}
	}
	
	@Override
	public HttpEntity getRequestEntity() {
		return null;
	}

	@Override
	public String getUrl() {
		return "/auth/activate/";
	}

}
