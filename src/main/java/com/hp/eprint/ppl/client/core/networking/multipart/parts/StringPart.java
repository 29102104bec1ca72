/*
 * Sends one text value as a form field part. The value becomes bytes in the given charset at
 * construction, and writeTo copies them out in 256-byte chunks, so a 600-byte value goes out as
 * 256, 256 and 88 bytes.
 */
package com.hp.eprint.ppl.client.core.networking.multipart.parts;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringPart extends Part {

    private byte[] content;

    public StringPart(String name, String value, Charset charset) throws UnsupportedEncodingException {
        super("text/plain; charset=\"" + charset.name() + "\"", "8bit",
                "form-data; name=\"" + name + "\"");
        content = value.getBytes(charset.name());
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
