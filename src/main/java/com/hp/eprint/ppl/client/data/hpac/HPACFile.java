/*
 * Plain holder for one waiting job's fields: id, job and application names, page count, size and
 * submission date. The counts are Integer, not int, so a value never set stays null rather than
 * reading 0. The date is kept as the text given to setSubmittedDate.
 */
package com.hp.eprint.ppl.client.data.hpac;

/**
 * A job waiting for the user on an HPAC server.
 */
public class HPACFile {

    private String guid;
    private String jobName;
    private String applicationName;
    /**
     * Null until set, which callers can tell apart from a real count of 0.
     */
    private Integer totalPages;
    private Integer size;
    private String submittedDate;

    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getJobName() { return jobName; }
    public void setJobName(String jobName) { this.jobName = jobName; }
    public String getApplicationName() { return applicationName; }
    public void setApplicationName(String applicationName) { this.applicationName = applicationName; }
    public Integer getTotalPages() { return totalPages; }
    public void setTotalPages(Integer totalPages) { this.totalPages = totalPages; }
    public Integer getSize() { return size; }
    public void setSize(Integer size) { this.size = size; }
    public String getSubmittedDate() { return submittedDate; }
    public void setSubmittedDate(String submittedDate) { this.submittedDate = submittedDate; }
}
