/*
 * Describes a GET request for a graphic of a directory, addressed by the directory id and a cell
 * string. setResponse does not parse the response; it wraps the raw bytes in a
 * ServiceGraphicRetrievalEnvelope.
 */
package com.hp.eprint.ppl.client.operations.service;

import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.HttpEntity;
import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;
import com.hp.eprint.ppl.client.operations.OperationResult;

public class ServiceGraphicRetrievalOperation extends OperationBase<ServiceGraphicRetrievalEnvelope> {

	private String cell;
	
	public ServiceGraphicRetrievalOperation(Directory directory, String cell) {
		this.directory = directory;
		this.cell = cell;
	}
	
	@Override
	public String getUrl() {
    	return "/service/graphic/" + directory.getId() + "/" + this.cell;
    }

	@Override
	public HttpEntity getRequestEntity() {
		return null;
	}

	@Override
	public OperationMethod getMethod() {
		return OperationMethod.GET;
	}
	
	@Override
	public void setResponse(int httpCode, Header[] headers, byte[] bytes) {
		this.result = new OperationResult<ServiceGraphicRetrievalEnvelope>();
		this.result.setHttpCode(httpCode);
		this.result.setHeaders(headers);
		
		ServiceGraphicRetrievalEnvelope retrievalEnvelope = new ServiceGraphicRetrievalEnvelope();
		retrievalEnvelope.setImage(bytes);
		
		this.result.setEnvelope(retrievalEnvelope);
	}

}
