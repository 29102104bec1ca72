/*
 * Opens the device file mapped from a container name, either replacing the file or appending to
 * it.
 */
package com.solmetro.gd.file;

import com.solmetro.gd.ndkproxy.file.GDFileSystemImpl;

import java.io.FileNotFoundException;

/**
 * Writes a file of the container's secure file system.
 */
public class FileOutputStream extends java.io.FileOutputStream {

    public FileOutputStream(final String name) throws FileNotFoundException {
        // Defaults to append false, so an existing file is truncated.
        this(name, false);
    }

    public FileOutputStream(final String name, final boolean append) throws FileNotFoundException {
        super(GDFileSystemImpl.getEncryptedAbsolutePath(name), append);
    }
}
