/*
 * Builds a GET that asks the server to start activation for an email address. The URL path carries
 * the address, URL-encoded. For servers of type ENTERPRISE, getUrl also appends a
 * verificationTemplate query built from the application scheme held in ApplicationData.
 */
package com.hp.eprint.ppl.client.operations.authentication;

import com.solmetro.gd.apache.http.HttpEntity;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OperationUserTagActivationRequest extends OperationBase<Envelope> {
	
	private String email = null;

	public OperationUserTagActivationRequest(ServerInfo serverInfo, String email) {
		this.serverInfo = serverInfo;
		this.email = email;
	}
	
	@Override
	public OperationMethod getMethod() {
		return OperationMethod.GET;
	}

	@Override
	public String getUrl() {
		String url = "";
		String encodedEmail = null;
		
		try {
		  encodedEmail = URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		  Log.e(Constants.LOG_TAG,"OperationUserTagActivationRequest:getUrl " + e.getMessage());
		}
		
		// add the encoded email
		url = "/auth/activate/" + encodedEmail;
		
		// see if you need to add package name info to the uri
		if (serverInfo.getType().equalsIgnoreCase("ENTERPRISE")) 
			url = setPackageName(url);
		
		return url;
	}
	
	/**
	 * The template is added only when both the scheme and the package name are non-null. Otherwise
	 * the URL is returned unchanged and an error is logged.
	 */
	private String setPackageName(String url) {
		
		String appPackageName = ApplicationData.getInstance().getPackageName();
		String appPackageScheme = ApplicationData.getInstance().getScheme();
		
		if (appPackageScheme != null && appPackageName != null) {
			// The "://", "=" and "%" characters are written percent-encoded so that the whole
			// template stays one query value.
			url = url.concat("?verificationTemplate=" + appPackageScheme + "%3A%2F%2Fcom.hp.eprint%2F" + 
					"?" + Constants.AUTHENTICATION_CODE + "%3D" + "%25" + Constants.ACTIVATION_CODE + "%25");
		}
		
		else { 
			Log.e(Constants.LOG_TAG,"OperationUserTagActivationRequest:setPackageName appPackageName is NULL");
		}
				
		return url;
	}
	
	@Override
	public HttpEntity getRequestEntity() {
		return null;
	}

}
