/*
 * Opens the device file mapped from the container name; if that mapped path cannot be opened,
 * FileNotFoundException is thrown.
 */
package com.solmetro.gd.file;

import com.solmetro.gd.ndkproxy.file.GDFileSystemImpl;

import java.io.FileNotFoundException;

/**
 * Reads a file of the container's secure file system.
 */
public class FileInputStream extends java.io.FileInputStream {

    public FileInputStream(final String name) throws FileNotFoundException {
        super(GDFileSystemImpl.getEncryptedAbsolutePath(name));
    }
}
