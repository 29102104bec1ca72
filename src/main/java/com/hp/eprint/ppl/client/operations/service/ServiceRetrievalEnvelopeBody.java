/*
 * Holds the list of services read from the response. The list is optional, so getServices returns
 * null when the XML has no such element.
 */
package com.hp.eprint.ppl.client.operations.service;

import com.hp.eprint.ppl.client.data.service.Service;

import java.util.Vector;

import org.simpleframework.xml.ElementList;

public class ServiceRetrievalEnvelopeBody {

	@ElementList(required=false)
	private Vector<Service> services;

	public void setServices(Vector<Service> services) {
		this.services = services;
	}
	
	public Vector<Service> getServices() {
		return this.services;
	}
	
}
