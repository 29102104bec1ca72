/*
 * Base type for one multipart part. It holds the content type, transfer encoding and disposition
 * header values that subclasses pass in. Subclasses supply the body through writeTo, its byte
 * count through getContentLength, and a way to stop writing through abort.
 */
package com.hp.eprint.ppl.client.core.networking.multipart.parts;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public abstract class Part {

    private String contentType;
    private String contentTransferEncoding;
    private String contentDisposition;

    public Part(String contentType, String contentTransferEncoding, String contentDisposition) {
        // Only the content type is checked; the transfer encoding and disposition may be null.
        if (contentType == null || contentType.equals("")) {
            throw new InvalidParameterException("Invalid content type.");
        }
        this.contentType = contentType;
        this.contentTransferEncoding = contentTransferEncoding;
        this.contentDisposition = contentDisposition;
    }

    public abstract void writeTo(OutputStream output) throws IOException;

    public abstract long getContentLength();

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    public void setContentTransferEncoding(String contentTransferEncoding) {
        this.contentTransferEncoding = contentTransferEncoding;
    }

    public String getContentTransferEncoding() {
        return contentTransferEncoding;
    }

    /**
     * The in-memory parts leave this empty, while the stream-backed part uses it to end writeTo
     * early.
     */
    public abstract void abort();
}
