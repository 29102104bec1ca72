/*
 * Holds one print server account as Simple XML reads and writes it. Every element is optional and
 * unknown ones are ignored (strict = false). Callers fill in type, address, email, tag and token
 * as activation proceeds, and read activationStatus to see how far it got. resetAccount goes back
 * to the no-account state but keeps the server address, email and token.
 */
package com.hp.eprint.ppl.client.data.application;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One print server account: its type ("PPL" or "ENTERPRISE"), address and credentials.
 * Activation status: -1 no account, 0 activation code requested, 1 active.
 */
@Root(name = "serverinfo", strict = false)
public class ServerInfo {

    @Element(required = false)
    private String type;

    @Element(required = false)
    private String baseURL;

    @Element(required = false)
    private String userEmail;

    @Element(required = false)
    private String userTag;

    @Element(required = false)
    private String token;

    /**
     * Starts at -1, so a new object, or one read from XML without this element, counts as having
     * no account.
     */
    @Element(required = false)
    private int activationStatus = -1;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getActivationStatus() {
        return activationStatus;
    }

    public void setActivationStatus(int activationStatus) {
        this.activationStatus = activationStatus;
    }

    /** Drops the account: the user tag goes and the server is no longer active. */
    public void resetAccount() {
        userTag = null;
        // Only the tag and the status go back to their starting values; type, address, email and
        // token stay.
        activationStatus = -1;
    }

    @Override
    public String toString() {
        // The token and user tag are left out of this text.
        return "ServerInfo " + type + " " + baseURL + " " + userEmail + " status " + activationStatus;
    }
}
