/*
 * Base of one server request. Subclasses supply the method, URL and body, and the sending code
 * reads getHeaders and passes the answer back through setResponse. setResponse parses the body
 * into the envelope class found from the subclass's type argument. The account used for the
 * usertag header comes from OperationProcessor.getServerInfo, the same choice process makes, so
 * the tag belongs to the server being called.
 */
package com.hp.eprint.ppl.client.operations;

import com.hp.eprint.ppl.client.core.serialization.SerializationHelper;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.data.service.Service;
import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;
import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.NameValuePair;
import com.solmetro.gd.apache.http.message.BasicNameValuePair;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One request to a print server. Subclasses give the method, the path and the body; the answer is
 * parsed into the envelope type T. The user tag of the account is sent in the "usertag" header
 * unless the operation turns it off.
 */
public abstract class OperationBase<T extends EnvelopeBase> {

    public static final String USER_TAG_HEADER = "usertag";

    protected ServerInfo serverInfo;
    protected Directory directory;
    protected Service service;
    /**
     * Subclasses may add their own headers; getHeaders appends the user tag to this same list.
     */
    protected List<NameValuePair> headers = new ArrayList<NameValuePair>();
    protected OperationResult<T> result;
    /**
     * Must be turned off before the first getHeaders call; a tag already added stays in headers.
     */
    private boolean enableUseUserTag = true;

    public abstract OperationMethod getMethod();

    public abstract String getUrl();

    public abstract HttpEntity getRequestEntity();

    public List<NameValuePair> getHeaders() {
        ServerInfo account = OperationProcessor.getServerInfo(this);
        // hasHeader keeps repeated calls, or a subclass that set its own usertag, from adding a
        // second one; the name is matched ignoring case.
        if (enableUseUserTag && account != null && account.getUserTag() != null && !hasHeader(USER_TAG_HEADER)) {
            headers.add(new BasicNameValuePair(USER_TAG_HEADER, account.getUserTag()));
        }
        return headers;
    }

    private boolean hasHeader(String name) {
        for (NameValuePair header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public Directory getDirectory() {
        return directory;
    }

    public void setEnableUseUserTag(boolean enableUseUserTag) {
        this.enableUseUserTag = enableUseUserTag;
    }

    /** Keeps the answer; an XML body is parsed into T. */
    public void setResponse(int httpCode, Header[] headers, byte[] bytes) {
        // Each call replaces the previous result.
        result = new OperationResult<T>();
        result.setHttpCode(httpCode);
        result.setHeaders(headers);
        if (bytes != null && bytes.length > 0) {
            // The body is turned into a String with the platform default charset, trimmed of
            // surrounding whitespace and encoded again before parsing. A null or empty body leaves
            // the envelope null.
            result.setEnvelope(SerializationHelper.Deserialize(getEnvelopeClass(), new String(bytes).trim().getBytes()));
        }
    }

    public OperationResult<T> getOperationResult() {
        return result;
    }

    /** T, as the subclass names it. */
    @SuppressWarnings("unchecked")
    private Class<T> getEnvelopeClass() {
        // Walks up from the runtime class to the parameterized OperationBase. Example: if Foo
        // extends OperationBase<E> and Bar extends Foo, Bar's generic superclass is the plain
        // class Foo, whose generic superclass is OperationBase<E>, so E is returned. The type
        // argument must be a concrete class for the cast to Class to hold.
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)
                || ((ParameterizedType) type).getRawType() != OperationBase.class) {
            type = ((Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type))
                    .getGenericSuperclass();
        }
        return (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
