/*
 * Maps ICC attachment paths to files under the container's encrypted path and moves their bytes.
 * create empties a received file, write appends each received chunk, and read streams a file being
 * sent out one buffer at a time. Between chunk calls, the open read streams are kept per path in a
 * shared static map.
 */
package com.garrobex.security.mtd.bridge2;

import com.solmetro.gd.ndkproxy.file.GDFileSystemImpl;
import com.solmetro.gt.icc.IccIntValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The attachments of ICC messages, in the container's file system: received ones are written
 * chunk by chunk, sent ones read chunk by chunk.
 */
final class IccAttachments {

    /**
     * The open stream of each file being sent, keyed by its ICC path; the entry is removed and
     * closed after the last chunk.
     */
    private static final Map<String, InputStream> sending = new HashMap<>();

    private static File stored(String path) {
        return new File(GDFileSystemImpl.getEncryptedAbsolutePath(path));
    }

    /** Starts a received file, replacing one of the same path. */
    static void create(String path) {
        final File file = stored(path);
        // Parent folders are made first, because FileOutputStream does not create missing
        // directories.
        file.getParentFile().mkdirs();
        try {
            // Opening without append empties an existing file, so later writes start from zero.
            new FileOutputStream(file).close();
        } catch (IOException ignored) {
            // the first write reports it
        }
    }

    static boolean write(String path, byte[] data, int count) {
        stored(path).getParentFile().mkdirs();
        // Opened in append mode, so chunks follow each other in the order the calls arrive.
        try (FileOutputStream out = new FileOutputStream(stored(path), true)) {
            out.write(data, 0, count);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the next chunk of a file being sent into buffer; the first chunk opens it.
     */
    static synchronized boolean read(String path, byte[] buffer, IccIntValue count, IccIntValue size, boolean first) {
        try {
            final File file = stored(path);
            InputStream in = sending.get(path);
            // A first chunk always reopens the file from its start, closing any stream left from
            // an earlier send of the same path.
            if (first || in == null) {
                if (in != null) {
                    in.close();
                }
                in = new FileInputStream(file);
                sending.put(path, in);
            }
            final int read = in.read(buffer);
            // read returns -1 at end of file, which is reported as a count of zero.
            count.setValue(Math.max(read, 0));
            size.setValue((int) file.length());
            // A short read marks the last chunk. For a 10000-byte file and a 4096-byte buffer, the
            // reads give 4096, 4096 and then 1808, and the third closes the stream. A file of
            // exactly 8192 bytes needs a third call, which reads -1.
            if (read < buffer.length) {
                sending.remove(path).close();
            }
            return true;
        } catch (IOException e) {
            sending.remove(path);
            return false;
        }
    }
}
