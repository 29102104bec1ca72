package stubs.gd;

import com.garrobex.security.mtd.matcher.Resolver;
import com.solmetro.gd.ndkproxy.GDCommonInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native peer of the integrity probes (the GD native library): MtdEngine asks
 * the probes through it.
 */
@Implements(GDCommonInterface.class)
public class ShadowGDCommonInterface {

    @Implementation
    protected void ndkInit(final Resolver resolver) {
        MtdEngine.register(resolver);
    }
}
