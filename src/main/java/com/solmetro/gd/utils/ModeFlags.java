package com.solmetro.gd.utils;

/**
 * Static class that contains IDs of Mode specific flags.
 * 
 */
public final class ModeFlags {

    /**
     * Not meant to be instantiated; only static constants live here.
     */
    protected ModeFlags() {}

    /**
     * First mode.
     */
    public static final int firstMode = 1;
    /**
     * Second mode.
     */
    public static final int secondMode = 2;

    private static final int modes[] = {
        firstMode,
        secondMode
    };
}
