/*
 * Body of the sync response, with directories, services and jobs as separate optional elements.
 * Unknown elements are ignored, and each getter returns null when its element is absent, so a
 * response may carry any subset of the three lists.
 */
package com.hp.eprint.ppl.client.operations.sync;

import com.hp.eprint.ppl.client.data.directory.DirectoryList;
import com.hp.eprint.ppl.client.data.job.JobList;
import com.hp.eprint.ppl.client.data.service.ServiceList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class SyncEnvelopeBody {
	
	@Element(name="directories", required=false)
	private DirectoryList directoryList;
	

	@Element(name="services", required=false)
	private ServiceList serviceList;
	
	
	@Element(name="jobs", required=false)
	private JobList jobList;
	
	
	public DirectoryList getDirectoryList() {
		return directoryList;
	}

	public ServiceList getServiceList() {
		return serviceList;
	}

	public JobList getJobList() {
		return jobList;
	}

}
