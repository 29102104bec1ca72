package stubs.gd;

import android.net.Uri;

import com.solmetro.gd.mtd.GDSafeUrl;
import com.solmetro.gd.ndkproxy.mtd.GDSafeUrlImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the GD native library's URL check: a URL is unsafe when its host is on the threat
 * list that the GD server gave (here: the hosts a test adds). Like the native library when it has
 * the list at hand, it answers at once, on the caller's thread.
 */
@Implements(GDSafeUrlImpl.class)
public class ShadowGDSafeUrlImpl {

    private static final Set<String> unsafeHosts = new HashSet<>();

    @RealObject
    private GDSafeUrlImpl real;

    /**
     * The threat list gets the host.
     */
    public static synchronized void addUnsafeHost(final String host) {
        unsafeHosts.add(host);
    }

    @Implementation
    protected void checkUrl(final String url) {
        final boolean safe;
        synchronized (ShadowGDSafeUrlImpl.class) {
            safe = !unsafeHosts.contains(Uri.parse(url).getHost());
        }
        ReflectionHelpers.<GDSafeUrl>getField(real, "safeUrl").onCheckUrlResponse(safe);
    }
}
