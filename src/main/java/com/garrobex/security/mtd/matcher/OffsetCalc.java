/*
 * Holds a mode, four ints and a base token, and turns them into the decimal text of base minus one
 * of the four ints. Slot and Mode hold the constants 1 to 4. The slot passed to formatDifference
 * and the mode fixed at construction together choose which int is subtracted, following the table
 * in that method. The last result is also kept in value, which starts as an empty string.
 */
package com.garrobex.security.mtd.matcher;

public final class OffsetCalc {
    /**
     * Package-private so other classes in this package can read the fields directly.
     */
    int mode;
    String value;
    int third;
    int second;
    int fourth;
    long base;
    int first;

    public OffsetCalc(int mode, int first, int second, int third,
                      int fourth, long base) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.base = base;
        this.value = "";
    }

    public static final class Slot {
        public static final int fourth = 4;public static final int second = 2;public static final int first = 1;
        public static final int third = 3;

        protected Slot() {
        }

        /**
         * values returns a copy, so callers cannot change the shared array.
         */
        private static final int[] slots = new int[]{Slot.first, Slot.second, Slot.third, Slot.fourth};

        public static int[] values() {
            return slots.clone();
        }
    }

    public static final class Mode {
        public static final int second = 2;public static final int fourth = 4;public static final int first = 1;
        public static final int third = 3;

        protected Mode() {
        }

        /**
         * Copied on each values call for the same reason as Slot's array.
         */
        private static final int[] modes = new int[]{Mode.first, Mode.second, Mode.third, Mode.fourth};

        public static int[] values() {
            return modes.clone();
        }
    }

    // The slot and the mode together pick which stored value is subtracted from the base.
    public final String formatDifference(int slot) {
        // delta stays 0 when slot or mode is outside 1 to 4, so the result is "0" rather than the
        // base.
        long delta = 0;
        // For a fixed mode, the four slots pick four different ints. For example, with mode
        // second, slot first, base 1000 and third equal to 7, the result is "993".
        switch (slot) {
            case Slot.first:
                switch (mode) {
                    case Mode.first:
                        delta = base - fourth;
                        break;
                    case Mode.second:
                        delta = base - third;
                        break;
                    case Mode.third:
                        delta = base - first;
                        break;
                    case Mode.fourth:
                        delta = base - second;
                        break;
                }
                break;
            case Slot.second:
                switch (mode) {
                    case Mode.first:
                        delta = base - first;
                        break;
                    case Mode.second:
                        delta = base - second;
                        break;
                    case Mode.third:
                        delta = base - fourth;
                        break;
                    case Mode.fourth:
                        delta = base - third;
                        break;
                }
                break;
            case Slot.third:
                switch (mode) {
                    case Mode.first:
                        delta = base - third;
                        break;
                    case Mode.second:
                        delta = base - fourth;
                        break;
                    case Mode.third:
                        delta = base - second;
                        break;
                    case Mode.fourth:
                        delta = base - first;
                        break;
                }
                break;
            case Slot.fourth:
                switch (mode) {
                    case Mode.first:
                        delta = base - second;
                        break;
                    case Mode.second:
                        delta = base - first;
                        break;
                    case Mode.third:
                        delta = base - third;
                        break;
                    case Mode.fourth:
                        delta = base - fourth;
                        break;
                }
                break;
        }
        // Storing the result also overwrites the value field seen by every other holder of this
        // object.
        value = Long.toString(delta);
        return this.value;
    }
}
