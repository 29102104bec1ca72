/*
 * Maps a service element read by Simple XML onto a printer record tied to a directory. It has an
 * optional id attribute and optional child elements for the name, the directory, the favorite flag
 * and the last-use time. Lookups and removal in ServiceList rely on equals, which compares the id
 * and the directory's id.
 */
package com.hp.eprint.ppl.client.data.service;

import com.hp.eprint.ppl.client.data.directory.Directory;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A printer of a directory. Two services are the same when their id and directory id are.
 * Favorite and last use are kept on the device only.
 */
@Root(name = "service", strict = false)
public class Service {

    @Attribute(required = false)
    private String id;

    @Element(required = false)
    private String name;

    @Element(required = false)
    private Directory directory;

    /**
     * Both favorite and lastTimeUsed are plain elements, so they are written and read with the
     * rest of the service. When missing, they stay false and 0.
     */
    @Element(required = false)
    private boolean favorite;

    @Element(required = false)
    private long lastTimeUsed;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Directory getDirectory() {
        return directory;
    }

    /**
     * Null when no directory was read, so equals can compare directory ids without its own null
     * check.
     */
    public String getDirectoryId() {
        return directory == null ? null : directory.getId();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }

    public void setLastTimeUsed(long lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Service)) {
            return false;
        }
        Service other = (Service) o;
        // Equality needs a non-null id on this side. Directory ids match when both are null or
        // both are equal: two services with id "7" under directories "a" and "b" differ.
        return id != null && id.equals(other.id)
                && (getDirectoryId() == null ? other.getDirectoryId() == null : getDirectoryId().equals(other.getDirectoryId()));
    }

    /**
     * Only the id is hashed. Equal services always share an id, so this agrees with equals;
     * services that differ only by directory land in the same bucket.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
