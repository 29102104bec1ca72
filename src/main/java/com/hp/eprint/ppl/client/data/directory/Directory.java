/*
 * Maps a directory element from the server's XML: id and type are attributes, the rest are
 * optional child elements, and unknown content is ignored. Identity is the pair of id and type,
 * which DirectoryList relies on to replace and find entries. jobSettingsBitmask and printOptions
 * describe which print settings the directory offers.
 */
package com.hp.eprint.ppl.client.data.directory;

import com.hp.eprint.ppl.client.data.settings.model.PrintOptions;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A directory of printers (services) on a print server. Type "PPL", "PARTNER" or "ENTERPRISE".
 * Two directories are the same when their id and type are.
 */
@Root(name = "directory", strict = false)
public class Directory {

    @Attribute(required = false)
    private String id;

    @Attribute(required = false)
    private String type;

    @Element(required = false)
    private String name;

    @Element(required = false)
    private String version;

    @Element(required = false)
    private String disclaimers;

    /**
     * A missing element leaves 0, that is, no bit set.
     */
    @Element(required = false)
    private int jobSettingsBitmask;

    @Element(required = false)
    private PrintOptions printOptions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDisclaimers() {
        return disclaimers;
    }

    public void setDisclaimers(String disclaimers) {
        this.disclaimers = disclaimers;
    }

    /** The print settings the directory accepts, one bit each. */
    public int getJobSettingsBitmask() {
        return jobSettingsBitmask;
    }

    public PrintOptions getPrintOptions() {
        return printOptions;
    }

    public void setPrintOptions(PrintOptions printOptions) {
        this.printOptions = printOptions;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Directory)) {
            return false;
        }
        Directory other = (Directory) o;
        // Name, version and the other fields are not compared, so a directory read again with new
        // content equals the old copy.
        return equal(id, other.id) && equal(type, other.type);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, and a null part counts as 0. For example, id "a" with a null type
        // gives 97 * 31 = 3007.
        return (id == null ? 0 : id.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
    }

    /**
     * Compares strings with nulls allowed: two nulls are equal, while a null and a non-null are
     * not. It is package-private so that DirectoryList can use it too.
     */
    static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
