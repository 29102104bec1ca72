package com.garrobex.security.mtd.callback;

public interface ReauthCallback {
    /**
     * Callback invoked with a result code.
     *
     * @param reason Result code.
     */
    @SuppressWarnings("hiding")
    void onCode(int reason);

    /**
     * Callback invoked without arguments.
     */
    void onDone();

    /**
     * Callback invoked with a flag.
     * @param deviceProvisioned Flag value.
     */
    void onFlag(boolean deviceProvisioned);

    /**
     * Result codes start at 1, so 0 is not a defined result.
     */
    final class ResultCode {
        protected ResultCode() {
        }

        public static final int OK = 1;

        public static final int FAILED = 2;

        public static final int CANCELLED = 3;

        @SuppressWarnings("hiding")
        private static final int[] VALUES = {
            ResultCode.OK,
            ResultCode.FAILED,
            ResultCode.CANCELLED
        };
    }
}
