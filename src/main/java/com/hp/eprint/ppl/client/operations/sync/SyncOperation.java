/*
 * Describes a GET request to the sync path on the server named by ServerInfo, answered with a
 * SyncEnvelope and sent without a body. getUrl lists the given services in a services parameter as
 * directory-and-id pairs. It then appends latitude and longitude when they are set, choosing the
 * separator by whether a query string has already been opened.
 */
package com.hp.eprint.ppl.client.operations.sync;

import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.NameValuePair;
import com.solmetro.gd.apache.http.message.BasicNameValuePair;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.data.service.Service;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;
import com.hp.eprint.ppl.client.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class SyncOperation extends OperationBase<SyncEnvelope> {

	
	private String latitude = null;
	private String longitude = null;
	private ArrayList<Service> services;
	
	public SyncOperation(ServerInfo serverInfo, ArrayList<Service> services) {
		this.serverInfo = serverInfo;
		this.services = services;
	}
	
	@Override
	public OperationMethod getMethod() {
		return OperationMethod.GET;
	}

	@Override
	public String getUrl() {
		
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("/sync/");
		
		// Each service becomes "directoryId-id", and the pairs are joined by commas, so two
		// services with directory ids 1 and 2 and ids a and b give "/sync/?services=1-a,2-b". A
		// null or empty list adds nothing.
		if(this.services != null && this.services.size() > 0) {
			urlBuffer.append("?services=");
			urlBuffer.append(this.services.get(0).getDirectoryId() + "-" + this.services.get(0).getId());
			for(int i=1; i< this.services.size(); i++) {
				urlBuffer.append(',');
				urlBuffer.append(this.services.get(i).getDirectoryId() + "-" + this.services.get(i).getId());
			}
		}
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();	
		
		if(latitude != null) {
			list.add(new BasicNameValuePair("latitude", latitude));
		}
		if(this.getLongitude() != null) {
			list.add(new BasicNameValuePair("longitude", this.getLongitude()));
		}
		
		// With no services and only latitude set, the coordinates open the query with "?", as in
		// "/sync/?" plus the encoded pair. With services present, the coordinates follow after
		// "&".
		if(list.size() > 0) {
			// the services parameter may already have opened the query string
			urlBuffer.append((urlBuffer.indexOf("?") < 0 ? "?" : "&") + HttpUtil.encodeParameters(list));
		}
		
		return urlBuffer.toString();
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
