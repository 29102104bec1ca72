package stubs.gd;

import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gt.ndkproxy.util.GTLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GTLog's native (the GD native library): one log with GD's.
 */
@Implements(GTLog.class)
public class ShadowGTLog {

    @Implementation
    protected static void log(final int level, final String message) {
        GDLog.log(level, message);
    }
}
