/*
 * Keeps the container path as the java.io.File path and maps it to the device location through
 * GDFileSystemImpl on each storage operation. getAbsolutePath stays in the container's namespace,
 * while the query and change operations act on the mapped file. Listing maps back the other way,
 * wrapping each stored name as a child container File.
 */
package com.solmetro.gd.file;

import com.solmetro.gd.ndkproxy.file.GDFileSystemImpl;

import java.io.IOException;

/**
 * A file or directory of the container's secure file system. Its path is the container's; the
 * operations act on where the container keeps it.
 */
public class File extends java.io.File {

    public File(final String path) {
        super(path);
    }

    public File(final java.io.File parent, final String child) {
        super(parent, child);
    }

    private java.io.File stored() {
        // Recomputed on every call, so the object never keeps a device path.
        return new java.io.File(GDFileSystemImpl.getEncryptedAbsolutePath(getPath()));
    }

    /**
     * @return the path from the container's root
     */
    @Override
    public String getAbsolutePath() {
        final String path = getPath();
        // Example: "cache/a.txt" gives "/cache/a.txt", and "/cache/a.txt" is returned as is; no
        // working directory is added.
        return path.startsWith(separator) ? path : separator + path;
    }

    @Override
    public boolean exists() {
        return stored().exists();
    }

    @Override
    public long length() {
        return stored().length();
    }

    @Override
    public long lastModified() {
        return stored().lastModified();
    }

    @Override
    public boolean createNewFile() throws IOException {
        return stored().createNewFile();
    }

    @Override
    public boolean delete() {
        return stored().delete();
    }

    @Override
    public boolean mkdir() {
        return stored().mkdir();
    }

    /**
     * @return the container's files in this directory, or null when it is not a directory
     */
    @Override
    public java.io.File[] listFiles() {
        final String[] names = stored().list();
        if (names == null) {
            return null;
        }
        final java.io.File[] files = new java.io.File[names.length];
        for (int i = 0; i < names.length; i++) {
            // Children are built from this container File rather than from the stored directory,
            // so their paths stay in container form.
            files[i] = new File(this, names[i]);
        }
        return files;
    }
}
