package com.solmetro.gd.ndkproxy;

import com.garrobex.security.mtd.state.LocalizedStatus;

/**
 * This class represents the protection levels available
 * in the MTD SDK.
 */
public final class ProtectionLevel {

    public static final int LEVEL_1;
    public static final int LEVEL_10;
    public static final int LEVEL_11;
    public static final int LEVEL_12;
    public static final int LEVEL_13;
    public static final int LEVEL_15;
    public static final int LEVEL_16;
    public static final int LEVEL_17;
    public static final int LEVEL_2;
    public static final int LEVEL_3;
    public static final int LEVEL_4;
    public static final int LEVEL_5;
    public static final int LEVEL_6;
    public static final int LEVEL_7;
    public static final int LEVEL_8;
    public static final int LEVEL_9;
    public static final int LEVEL_MAX;

    static {
        // LEVELS below reads these blank finals by name, so it must stay after this block or the
        // class will not compile.
        LEVEL_13 = 13;
        LEVEL_12 = 12;
        LEVEL_11 = 11;
        LEVEL_10 = 10;
        LEVEL_9 = 9;
        LEVEL_8 = 8;
        LEVEL_7 = 7;
        LEVEL_6 = 6;
        LEVEL_5 = 5;
        LEVEL_4 = 4;
        LEVEL_3 = 3;
        LEVEL_2 = 2;
        LEVEL_1 = 1;
        // LEVEL_MAX holds 14, the value between LEVEL_13 and LEVEL_15. There is no LEVEL_14.
        LEVEL_MAX = 14;
        LEVEL_15 = 15;
        LEVEL_16 = 16;
        LEVEL_17 = 17;
    }

    /* Private array used to maintain the set of level values. */
	private static final int[] LEVELS = { LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5,
			LEVEL_6, LEVEL_7, LEVEL_8, LEVEL_9, LEVEL_10,
			LEVEL_11, LEVEL_12, LEVEL_13, LEVEL_MAX, LEVEL_15,
			LEVEL_16, LEVEL_17};

	public static int[] values() {
    	// Returns a copy, so callers cannot change the shared array.
    	return LEVELS.clone();
    }
	
    /**
     * The class is final, so this allows construction only from inside the class or its package.
     */
    protected ProtectionLevel() {
    }
    
    /**
     * Maps a zero-based index to a protection level.
     * @param code The zero-based index of the level.
     * @return the protection level; unknown indexes map to <code>LEVEL_17</code>.
     */
    public static int fromCode(int code) {
        // Codes 0 to 15 map to code + 1. Code 16 and any other code, negatives included, fall back
        // to LEVEL_17.
        int level = LEVEL_17;
        switch (code) {
            case 0: {
                level = LEVEL_1;
                break;
            }
            case 1: {
                level = LEVEL_2;
                break;
            }
            case 2: {
                level = LEVEL_3;
                break;
            }
            case 3: {
                level = LEVEL_4;
                break;
            }
            case 4: {
                level = LEVEL_5;
                break;
            }
            case 5: {
                level = LEVEL_6;
                break;
            }
            case 6: {
                level = LEVEL_7;
                break;
            }
            case 7: {
                level = LEVEL_8;
                break;
            }
            case 8: {
                level = LEVEL_9;
                break;
            }
            case 9: {
                level = LEVEL_10;
                break;
            }
            case 10: {
                level = LEVEL_11;
                break;
            }
            case 11: {
                level = LEVEL_12;
                break;
            }
            case 12: {
                level = LEVEL_13;
                break;
            }
            case 13: {
                level = LEVEL_MAX;
                break;
            }
            case 14: {
                level = LEVEL_15;
                break;
            }
            case 15: {
                level = LEVEL_16;
                break;
            }
        }
        return level;
    }

    /**
     * Get a <code>LocalizedStatus</code> instance for the specified protection level.
     * @param protectionLevel The protection level for which status is being requested.
     * @return A status object for the specified protection level containing the level index, a score
     * and a localized text, or <code>null</code> if no text is available.
     */
    public static LocalizedStatus describe(final int protectionLevel) {
        // Look up the localized text for the protection level.
        com.garrobex.security.mtd.callback2.LevelTextProvider.LevelText result =
                (new com.garrobex.security.mtd.callback2.LevelTextProvider()).lookup(ProtectionLevel
                        .fromCode(protectionLevel));
        // Both a null lookup result and a null text give a null status.
        String localizedText = result != null ? result.text : null;

        com.garrobex.security.mtd.state.LocalizedStatus mtdStatus = null;

        if (localizedText != null) {
            // Calculate the score.
            int levelIdx = ProtectionLevel.fromCode(protectionLevel) - 1;
            // Integer division by 13 truncates. Code 6 gives 600 / 13 = 46 and LEVEL_MAX gives
            // 100. Levels above LEVEL_MAX give more than 100.
            int score = 100 * levelIdx / (ProtectionLevel.LEVEL_MAX - 1);

            // Return the complete level information.
            mtdStatus = new com.garrobex.security.mtd.state.LocalizedStatus(levelIdx, score, localizedText);
        }

        return mtdStatus;
    }
}
