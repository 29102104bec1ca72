/*
 * Wraps a list of name/value parameters as one form-encoded multipart part. The constructor
 * encodes the parameters into a string, turns it into bytes in the given charset and keeps them.
 * writeTo then copies those bytes out, and the reported length is their count.
 */
package com.hp.eprint.ppl.client.core.networking.multipart.parts;

import com.solmetro.gd.apache.http.NameValuePair;
import com.hp.eprint.ppl.client.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

public class EncodedParametersPart extends Part {

    private byte[] content;

    public EncodedParametersPart(List<NameValuePair> parameters, Charset charset)
            throws UnsupportedEncodingException {
        super("application/x-www-form-urlencoded; charset=\"" + charset.name() + "\"", "8bit",
                "form-data; name=\"parameters\"");
        String contentStr = HttpUtil.encodeParameters(parameters);
        // The length is counted in bytes of this charset, not in characters, so getContentLength
        // matches what writeTo sends.
        content = contentStr.getBytes(charset.name());
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        InputStream input = new ByteArrayInputStream(content);
        int bytesRead = 0;
        byte[] buffer = new byte[256];
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        output.flush();
    }

    @Override
    public long getContentLength() {
        return content.length;
    }

    @Override
    public void abort() {

    }
}
