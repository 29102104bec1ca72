/*
 * Describes a GET request that fetches the state of one job, with the response read as a
 * JobEnvelope. The constructor copies the job's directory and service into the inherited fields.
 * getUrl builds the path from the job id and adds a password query parameter only after
 * setPassword has stored a non-null value. The request carries no body.
 */
package com.hp.eprint.ppl.client.operations.job;

import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.NameValuePair;
import com.solmetro.gd.apache.http.message.BasicNameValuePair;
import com.hp.eprint.ppl.client.data.job.Job;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;
import com.hp.eprint.ppl.client.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class JobMonitorOperation extends OperationBase<JobEnvelope> {
	
	private Job job;
	private String password;
	
	public JobMonitorOperation(Job job) {
		this.job = job;
		this.directory = job.getDirectory();
		this.service = job.getService();
	}

	@Override
	public String getUrl() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		
		// For job id 42 the path is "/job/42" plus "?" and the encoded password pair when a
		// password is set, and plain "/job/42" when it is not.
		if(this.password != null) {
			list.add(new BasicNameValuePair("password", this.password));
		}
		
		String params = "";
		if(list.size() > 0) {
			params = "?" + HttpUtil.encodeParameters(list);
		}
		
		return "/job/" + job.getId() + params;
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
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getPassword() {
		return this.password;
	}	
		
}
