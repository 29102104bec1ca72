/*
 * Groups the files of one print under a random UUID id that stays fixed for the object's life.
 * clear is meant to run once the print is done: it asks every PrintableData to delete its own
 * temporary file and then empties the list.
 */
package com.hp.eprint.ppl.client.data.application;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The files of one print, from the preview to the end of the upload.
 */
public class PrintableDataContext {

    private final String id = UUID.randomUUID().toString();
    private ArrayList<PrintableData> printableDataList = new ArrayList<PrintableData>();

    public String getId() {
        return id;
    }

    public List<PrintableData> getPrintableDataList() {
        // The live list is returned, so a caller's changes decide what clear later walks through.
        return printableDataList;
    }

    public void setPrintableDataList(ArrayList<PrintableData> printableDataList) {
        this.printableDataList = printableDataList;
    }

    /** Drops the files, deleting those made only for printing. */
    public void clear() {
        for (PrintableData data : printableDataList) {
            data.clear();
        }
        // Emptied only after the loop, since removing inside a for-each would throw
        // ConcurrentModificationException.
        printableDataList.clear();
    }
}
