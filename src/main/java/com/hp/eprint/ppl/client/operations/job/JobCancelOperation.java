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

/**
 * This class represents DELETE operation based on a Given Job to be cancelled.
 *
 */
public class JobCancelOperation extends OperationBase<JobEnvelope> {
    private Job job;
    private String password;

    /**
     * Creates a cancel Job operation, based on a Given Job.
     * Therefore, this instance of the Job will hold service and Directory to be used in this operation.
     * @param job
     */
    public JobCancelOperation(Job job) {
        // The job must be non-null. Its directory and service are read once here, so a later
        // setJob does not change them.
        this.job = job;
        directory = job.getDirectory();
        service = job.getService();
    }

    @Override
    public String getUrl() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // getRequestEntity returns null, so the optional password travels in the query string. Job
        // id 42 gives /job/42 followed by ? and the encoded pair, or just /job/42 with no
        // password.
        if (password != null) {
            params.add(new BasicNameValuePair("password", password));
        }
        String encodedParameters = params.size() > 0 ? "?" + HttpUtil.encodeParameters(params) : "";

        return "/job/" + job.getId() + encodedParameters;
    }

    @Override
    public OperationMethod getMethod() {
        return OperationMethod.DELETE;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public Job getJob() {
        return job;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public HttpEntity getRequestEntity() {
        return null;
    }
}
