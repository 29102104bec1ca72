/*
 * Holds the settings for one job: a copy count, plus one enum choice per setting, each carrying
 * the integer code sent to the server. A new object starts with one collated colour copy at normal
 * quality, one-sided, on Letter paper and in portrait, so callers change only what the user
 * picked.
 */
package com.hp.eprint.ppl.client.data.job;

/**
 * The print settings a job is sent with. Each choice goes to the server as its code.
 */
public class PrintSettings {

    /**
     * Each constant carries its own code, so reordering constants does not change the number sent,
     * as relying on ordinal() would.
     */
    public enum ColorType {
        MONOCHROME(0), COLOR(1);
        private final int code;
        ColorType(int code) { this.code = code; }
        public int getCode() { return code; }
    }

    public enum PrintQuality {
        DRAFT(0), NORMAL(1), BEST(2);
        private final int code;
        PrintQuality(int code) { this.code = code; }
        public int getCode() { return code; }
    }

    /**
     * NONE prints one side; LONG_EDGE and SHORT_EDGE print both sides, sent as 1 and 2.
     */
    public enum Duplex {
        NONE(0), LONG_EDGE(1), SHORT_EDGE(2);
        private final int code;
        Duplex(int code) { this.code = code; }
        public int getCode() { return code; }
    }

    public enum MediaSize {
        LETTER(0), A4(1), LEGAL(2);
        private final int code;
        MediaSize(int code) { this.code = code; }
        public int getCode() { return code; }
    }

    public enum OrientationType {
        PORTRAIT(0), LANDSCAPE(1);
        private final int code;
        OrientationType(int code) { this.code = code; }
        public int getCode() { return code; }
    }

    public enum Collate {
        OFF(0), ON(1);
        private final int code;
        Collate(int code) { this.code = code; }
        public int getCode() { return code; }
    }

    /**
     * Starts at 1. The setter takes any int, and no range is checked in this class.
     */
    private int numberOfCopies = 1;
    private ColorType colorType = ColorType.COLOR;
    private PrintQuality printQuality = PrintQuality.NORMAL;
    private Duplex duplex = Duplex.NONE;
    private MediaSize mediaSize = MediaSize.LETTER;
    private OrientationType orientationType = OrientationType.PORTRAIT;
    private Collate collate = Collate.ON;

    public int getNumberOfCopies() { return numberOfCopies; }
    public void setNumberOfCopies(int numberOfCopies) { this.numberOfCopies = numberOfCopies; }
    public ColorType getColorType() { return colorType; }
    public void setColorType(ColorType colorType) { this.colorType = colorType; }
    public PrintQuality getPrintQuality() { return printQuality; }
    public void setPrintQuality(PrintQuality printQuality) { this.printQuality = printQuality; }
    public Duplex getDuplex() { return duplex; }
    public void setDuplex(Duplex duplex) { this.duplex = duplex; }
    public MediaSize getMediaSize() { return mediaSize; }
    public void setMediaSize(MediaSize mediaSize) { this.mediaSize = mediaSize; }
    public OrientationType getOrientationType() { return orientationType; }
    public void setOrientationType(OrientationType orientationType) { this.orientationType = orientationType; }
    public Collate getCollate() { return collate; }
    public void setCollate(Collate collate) { this.collate = collate; }
}
