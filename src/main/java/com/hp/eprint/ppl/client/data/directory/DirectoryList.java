/*
 * Holds the directories from the server's XML, written inline as repeated directory elements. add
 * keeps at most one entry per id and type by first removing an equal entry. So merging with addAll
 * replaces old copies and moves them to the end.
 */
package com.hp.eprint.ppl.client.data.directory;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;

/**
 * The directories the user can print to.
 */
@Root(name = "directories", strict = false)
public class DirectoryList {

    @ElementList(inline = true, required = false, entry = "directory")
    private ArrayList<Directory> directories = new ArrayList<Directory>();

    public ArrayList<Directory> getDirectories() {
        return directories;
    }

    /** The first directory of type ENTERPRISE, or null. */
    public Directory getEnterpriseDirectory() {
        for (Directory directory : directories) {
            if ("ENTERPRISE".equals(directory.getType())) {
                return directory;
            }
        }
        return null;
    }

    /** The directory with that id, or null. */
    public Directory get(String id) {
        for (Directory directory : directories) {
            // Matches on id alone, so if two types share an id, the first in list order wins. A
            // null id matches a directory whose id is null.
            if (Directory.equal(id, directory.getId())) {
                return directory;
            }
        }
        return null;
    }

    /** Adds a directory, in place of an equal one. */
    public void add(Directory directory) {
        // remove uses Directory.equals, so the entry with the same id and type goes, and the new
        // one is placed last.
        directories.remove(directory);
        directories.add(directory);
    }

    public void addAll(DirectoryList list) {
        // A null list adds nothing.
        if (list != null) {
            for (Directory directory : list.getDirectories()) {
                add(directory);
            }
        }
    }

    public void remove(Directory directory) {
        directories.remove(directory);
    }
}
