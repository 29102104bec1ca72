/*
 * Supplies a lazily created shared instance whose construction runs native initialization, plus a
 * counter that hands out sequence numbers starting at 1.
 */
package com.solmetro.gd.ndkproxy.mtd;

public class GDSafeUrlImplHelper {
    private static GDSafeUrlImplHelper instance = null;

    private long sequence = 0;

    public GDSafeUrlImplHelper()
    {
        NDK_Init();
    }

    public static GDSafeUrlImplHelper getInstance()
    {
        if (instance == null) {
            synchronized (GDSafeUrlImplHelper.class) {
                if (instance==null) {
                    instance = new GDSafeUrlImplHelper();
                }
            }
        }
        return instance;
    }

    public final long nextSequence()
    {
        synchronized (this) {
            // The increment and the read happen under the instance lock, so concurrent callers get
            // distinct values.
            sequence++;
            return sequence;
        }
    }

    private native void NDK_Init();
}
