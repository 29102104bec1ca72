/*
 * Holds the service list that Simple XML reads from a search response body.
 */
package com.hp.eprint.ppl.client.operations.directory;

import com.hp.eprint.ppl.client.data.service.Service;

import java.util.Vector;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class DirectorySearchEnvelopeBody {

	/**
	 * With required=false, a missing list leaves this null instead of failing the parse.
	 */
	@ElementList(required = false)
	private Vector<Service> services;

	public void setServices(Vector<Service> services) {
		this.services = services;
	}

	public Vector<Service> getServices() {
		return services;
	}

}
