package com.hp.eprint.ppl.client.operations.job;

import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.NameValuePair;
import com.solmetro.gd.apache.http.message.BasicNameValuePair;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;
import com.hp.eprint.ppl.client.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists jobs with GET on /job/. The request has no body, so the optional password goes in the
 * query string.
 */
public class JobFetchOperation extends OperationBase<JobEnvelope> {
    private String password;

    @Override
    public String getUrl() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (password != null) {
            params.add(new BasicNameValuePair("password", password));
        }
        String encodedParams = params.size() > 0 ? "?" + HttpUtil.encodeParameters(params) : "";
        // Without a password the URL is just /job/, with the trailing slash kept.
        return "/job/" + encodedParams;
    }

    @Override
    public OperationMethod getMethod() {
        return OperationMethod.GET;
    }

    /**
     * If the requesting user has permission to access jobs submitted using the account identified by a password, the user can
     * access the job using this parameter.
     * @param jobPassword
     */
    public void setPassword(String jobPassword) {
        password = jobPassword;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public HttpEntity getRequestEntity() {
        return null;
    }
}
