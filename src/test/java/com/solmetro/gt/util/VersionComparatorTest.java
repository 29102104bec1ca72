/*
 * Checks that versions are compared component by component as integers, so 1.10 is above 1.9.
 * Equal strings give 0, and a strict prefix ranks lower even when the extra component is 0, as
 * with 1.2 against 1.2.0. A differing component that is not a number throws NumberFormatException.
 */
package com.solmetro.gt.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionComparatorTest {

    @Test
    public void comparesComponentsAsNumbersAndPrefixIsSmaller() {
        assertEquals(Integer.valueOf(1), VersionComparator.compareVersions("1.10", "1.9"));
        assertEquals(Integer.valueOf(0), VersionComparator.compareVersions("2.5", "2.5"));
        assertEquals(Integer.valueOf(-1), VersionComparator.compareVersions("1.2", "1.2.0"));
    }

    @Test(expected = NumberFormatException.class)
    public void differingComponentThatIsNoNumberThrows() {
        VersionComparator.compareVersions("1.a", "1.b");
    }
}
