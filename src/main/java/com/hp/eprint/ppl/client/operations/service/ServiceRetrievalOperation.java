/*
 * Describes a GET request that looks up one service in a directory, answered with a
 * ServiceRetrievalEnvelope and sent without a body. getUrl joins the directory id and the service
 * id, so directory "d1" and service "s2" give "/service/search/d1/s2".
 */
package com.hp.eprint.ppl.client.operations.service;

import com.solmetro.gd.apache.http.HttpEntity;
import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.data.service.Service;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;

public class ServiceRetrievalOperation extends OperationBase<ServiceRetrievalEnvelope> {

	private String serviceId;
	
	public ServiceRetrievalOperation(Directory directory, String serviceId) {
		this.directory = directory;
		this.serviceId = serviceId;
	}

	@Override
	public String getUrl() {
		return "/service/search/" + this.directory.getId() + "/" + serviceId;
	}

	@Override
	public HttpEntity getRequestEntity() {
		return null;
	}

	@Override
	public OperationMethod getMethod() {
		return OperationMethod.GET;
	}

	/**
	 * This stores only the inherited service field; the URL still uses the service id passed to
	 * the constructor.
	 */
	public void setService(Service service) {
		this.service = service;
	}
	
	public Service getService() {
		return this.service;
	}

	@Override
	public Directory getDirectory() {
		return this.directory;
	}
	
}
