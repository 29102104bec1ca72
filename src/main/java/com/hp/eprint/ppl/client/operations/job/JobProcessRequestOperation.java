/*
 * Describes a GET request to the job-processing path for one job, answered with a JobEnvelope,
 * with no body and no query parameters. The constructor takes the directory and service from the
 * job, and getUrl appends the job id, so id 7 yields "/job/process/7".
 */
package com.hp.eprint.ppl.client.operations.job;

import com.solmetro.gd.apache.http.HttpEntity;
import com.hp.eprint.ppl.client.data.job.Job;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;

public class JobProcessRequestOperation extends OperationBase<JobEnvelope> {
	
	private Job job;

	public JobProcessRequestOperation(Job job) {
		this.job = job;
		this.directory = job.getDirectory();
		this.service = job.getService();
	}

	@Override
	public String getUrl() {
		return "/job/process/" + job.getId();
	}

	@Override
	public HttpEntity getRequestEntity() {
		return null;
	}

	@Override
	public OperationMethod getMethod() {
		return OperationMethod.GET;
	}

	
	public void setJob(Job job) {
		this.job = job;
	}
	
	public Job getJob() {
		return this.job;
	}
		
}
