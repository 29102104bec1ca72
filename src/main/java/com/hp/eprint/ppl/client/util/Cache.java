/*
 * Abstract handle on one cached file. It keeps the File and leaves opening streams to subclasses;
 * hasData also uses their createInputStream to probe for content.
 */
package com.hp.eprint.ppl.client.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One cached file. Subclasses say where its streams come from.
 */
public abstract class Cache {

    private final File file;

    public Cache(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /** True when the cached file can be read and is not empty. */
    public boolean hasData() {
        InputStream is = null;
        try {
            is = createInputStream(file.getName());
            // Reading one byte tells an empty file (-1) from one with data. A missing file throws
            // FileNotFoundException, which is an IOException, and gives false.
            return is != null && is.read() >= 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(Constants.LOG_TAG, "Cache::hasData " + e.getMessage());
                }
            }
        }
    }

    protected abstract OutputStream createOutputStream(String cachePath) throws FileNotFoundException;

    protected abstract InputStream createInputStream(String cachePath) throws FileNotFoundException;
}
