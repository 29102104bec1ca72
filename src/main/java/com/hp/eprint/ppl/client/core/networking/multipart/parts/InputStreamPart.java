/*
 * Streams binary data from a caller's InputStream as a file-style part, using the name as both
 * field name and filename. abort can stop the copy, and the stream is closed once writeTo ends,
 * even on error.
 */
package com.hp.eprint.ppl.client.core.networking.multipart.parts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamPart extends Part {
    private InputStream in;
    private long size;
    private boolean active;

    public InputStreamPart(String name, long size, InputStream in) {
        this(name, size, in, "application/octet-stream");
    }

    public InputStreamPart(String name, long size, InputStream in, String contentType) {
        super(contentType, "binary", "form-data; name=\"" + name + "\"; filename=\"" + name + "\"");
        this.in = in;
        this.size = size;
        active = true;
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int count = 0;
            // The active flag is checked after each read, so once abort is called the loop ends
            // without writing the chunk just read.
            while ((count = in.read(buffer)) != -1 && active) {
                output.write(buffer, 0, count);
            }
            output.flush();
        } finally {
            in.close();
        }
    }

    public long getSize() {
        return size;
    }

    @Override
    public void abort() {
        active = false;
    }

    @Override
    public long getContentLength() {
        return -1;
    }
}
