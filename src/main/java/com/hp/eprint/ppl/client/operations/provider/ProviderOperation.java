/*
 * Describes a GET request that lists directories from the server named by the given ServerInfo,
 * with the response read as a ProviderEnvelope. The constructor turns off the user tag through the
 * inherited setEnableUseUserTag. getUrl adds latitude and longitude as encoded query parameters
 * only when each has been set, so callers must set the coordinates before the URL is built.
 */
package com.hp.eprint.ppl.client.operations.provider;

import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.NameValuePair;
import com.solmetro.gd.apache.http.message.BasicNameValuePair;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;
import com.hp.eprint.ppl.client.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class ProviderOperation extends OperationBase<ProviderEnvelope> {

	
	private String latitude = null;
	private String longitude = null;
	
	public ProviderOperation(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
		this.setEnableUseUserTag(false);
	}
	
	@Override
	public OperationMethod getMethod() {
		return OperationMethod.GET;
	}

	@Override
	public String getUrl() {
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();		
	
		if(latitude != null) {
			list.add(new BasicNameValuePair("latitude", latitude));
		}
		if(longitude != null) {
			list.add(new BasicNameValuePair("longitude", longitude));
		}
		

		// With only latitude set, the result is "/directory/?" followed by the encoded latitude
		// pair. With neither coordinate set, the path stays "/directory/".
		if(list.size() > 0) {
			return "/directory/" + "?" + HttpUtil.encodeParameters(list);
		}
		
		return "/directory/";
    }
	
	@Override
	public ServerInfo getServerInfo() {
		return this.serverInfo;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	@Override
	public HttpEntity getRequestEntity() {
		return null;
	}
	
}
