/*
 * Wraps one local file queued for printing and exposes its path, name, size and a fresh input
 * stream on demand. When no MIME type is given, the type is taken from the file's extension. An
 * owner marks files made only for printing with setDeleteAfterPrint. The package-private clear,
 * called by PrintableDataContext when the print is over, then deletes those files.
 * isRenderedOnServer decides by extension whether the server, not the device, turns the file into
 * print data.
 */
package com.hp.eprint.ppl.client.data.application;

import android.webkit.MimeTypeMap;

import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * One file to print.
 */
public class PrintableData {

    private final File file;
    private final String contentType;
    private File alternativeFileForEnterprise;
    private boolean deleteAfterPrint;

    public PrintableData(File file) {
        // Android's MimeTypeMap returns null for an extension it does not know, so contentType can
        // be null, for example for "report.xyz".
        this(file, MimeTypeMap.getSingleton().getMimeTypeFromExtension(Util.getExtension(file.getName())));
    }

    public PrintableData(File file, String contentType) {
        this.file = file;
        this.contentType = contentType;
    }

    public String getPath() {
        return file.getPath();
    }

    public String getName() {
        return file.getName();
    }

    public long getSize() {
        return file.length();
    }

    /** The MIME type, or null when it is not known. */
    public String getContentType() {
        return contentType;
    }

    public InputStream getStream() {
        try {
            // Each call opens a new stream that the caller must close; a missing file is logged
            // and gives null instead of an exception.
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(Constants.LOG_TAG, "PrintableData.getStream " + e.getMessage());
            return null;
        }
    }

    public boolean hasAlternativeFileForEnterprise() {
        return alternativeFileForEnterprise != null;
    }

    public File getAlternativeFileForEnterprise() {
        return alternativeFileForEnterprise;
    }

    /** Office documents are turned into print data by the server. */
    public boolean isRenderedOnServer() {
        return Util.isOfficeExtension(Util.getExtension(file.getName()));
    }

    public void setDeleteAfterPrint(boolean deleteAfterPrint) {
        this.deleteAfterPrint = deleteAfterPrint;
    }

    /** Removes the file when it was only made for printing. */
    void clear() {
        // Only files marked with setDeleteAfterPrint are removed. A failed delete is logged, not
        // thrown, so a caller clearing many files carries on.
        if (deleteAfterPrint && !file.delete()) {
            Log.e(Constants.LOG_TAG, "PrintableData.clear could not delete " + file.getPath());
        }
    }
}
