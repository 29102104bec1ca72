/*
 * Static entry points to the secure file system, each passing straight through to
 * GDFileSystemImpl; the private constructor keeps the class from being instantiated.
 */
package com.solmetro.gd.file;

import com.solmetro.gd.ndkproxy.file.GDFileSystemImpl;

import java.io.FileNotFoundException;

/**
 * The container's secure file system. Paths are the container's, relative to its root
 * ("/cache" and "cache" are the same directory).
 */
public final class GDFileSystem {

    /**
     * @return where the container keeps the file on the device
     */
    public static String getAbsoluteEncryptedPath(final String fileName) {
        // The same mapping that File, FileInputStream and FileOutputStream apply before touching
        // the device.
        return GDFileSystemImpl.getEncryptedAbsolutePath(fileName);
    }

    /**
     * @param mode Context.MODE_APPEND appends, any other mode replaces the file
     */
    public static FileOutputStream openFileOutput(final String name, final int mode) throws FileNotFoundException {
        return GDFileSystemImpl.openOutputStream(name, mode);
    }

    public static FileInputStream openFileInput(final String name) throws FileNotFoundException {
        return GDFileSystemImpl.openInputStream(name);
    }

    private GDFileSystem() {}
}
