/*
 * Initializes GDAndroid with a plain activity, then checks the SeedManager singleton: the seed is
 * 16 bytes long and the same on repeated calls, the validator passes testValidator while the raw
 * seed does not, and after removeSeed the validator is null.
 */
package com.hp.keystorewrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.solmetro.gd.GDAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeedManagerTest {

    @Test
    public void seedIsKeptUntilRemovedAndTheValidatorChecksIt() {
        GDAndroid.getInstance().activityInit(Robolectric.setupActivity(Activity.class));
        final byte[] seed = SeedManager.getInstance().getSeed();
        assertEquals(16, seed.length);
        // A second getSeed returning equal bytes shows the seed is kept rather than made anew on
        // each call.
        assertArrayEquals(seed, SeedManager.getInstance().getSeed());
        assertTrue(SeedManager.getInstance().testValidator(SeedManager.getInstance().getValidator()));
        // The seed itself is rejected by testValidator, so the validator is a different value from
        // the seed.
        assertFalse(SeedManager.getInstance().testValidator(seed));

        assertTrue(SeedManager.getInstance().removeSeed());
        assertNull(SeedManager.getInstance().getValidator());
    }
}
