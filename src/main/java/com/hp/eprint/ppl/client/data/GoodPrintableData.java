/*
 * Printable data whose content is read through the Good Dynamics secure file system, using the
 * path held by the parent class.
 */
package com.hp.eprint.ppl.client.data;

import com.solmetro.gd.file.GDFileSystem;
import com.hp.eprint.ppl.client.data.application.PrintableData;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The Class GoodPrintableData.
 */
public class GoodPrintableData extends PrintableData {

    /**
     * Instantiates a new good printable data.
     * 
     * @param file
     */
    public GoodPrintableData(File file) {
        super(file);
    }

    /*
     * (non-Javadoc)
     * @see com.hp.eprint.ppl.client.data.application.PrintableData#getStream()
     */
    @Override
    public InputStream getStream() {
        try {
            // A missing file is logged and reported as a null stream rather than thrown, so
            // callers must check for null before reading.
            return GDFileSystem.openFileInput(this.getPath());
        } catch (FileNotFoundException e) {
            Log.e(Constants.LOG_TAG, "GoodPrintableData.getStream " + e.getMessage());
            return null;
        }
    }

}
