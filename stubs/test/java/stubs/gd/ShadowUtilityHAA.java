package stubs.gd;

import com.solmetro.gd.ndkproxy.utility.UtilityHAA;

import org.robolectric.annotation.Implements;

/**
 * Base of ShadowUtilityHWAC: UtilityHAA's constructor calls the native of its subclass, whose
 * stand-in must then be there.
 */
@Implements(UtilityHAA.class)
public class ShadowUtilityHAA {
}
