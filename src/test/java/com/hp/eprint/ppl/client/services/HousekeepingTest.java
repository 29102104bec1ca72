/*
 * Runs two background services under Robolectric. CacheService is started after two cache entries
 * get backdated modification times, and the test polls until the older entry is gone.
 * GeoLocationService is first checked with every provider off. It is then started with GPS on
 * while another thread waits in getFreshLocation for a simulated fix.
 */
package com.hp.eprint.ppl.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.solmetro.gd.file.GDFileSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubs.gd.GDContainer;

/** A15: the cache service removes cache files older than three days; the location service gives a fresh location. */
@RunWith(RobolectricTestRunner.class)
public class HousekeepingTest {

    @Test
    public void cacheFilesOlderThanThreeDaysAreRemoved() throws Exception {
        // The container is unlocked before any cache entry is created.
        GDContainer.setUnlocked();
        File old = ApplicationData.getInstance().createCache("old").getFile();
        File young = ApplicationData.getInstance().createCache("young").getFile();
        long now = System.currentTimeMillis();
        // The times are set on the encrypted paths under "cache/", 4 and 2 days back, which puts
        // them on either side of three days. 4 * 24 * 3600 is the int 345600, and multiplying by
        // 1000L makes the result the long 345,600,000 ms.
        new File(GDFileSystem.getAbsoluteEncryptedPath("cache/old")).setLastModified(now - 4 * 24 * 3600 * 1000L);
        new File(GDFileSystem.getAbsoluteEncryptedPath("cache/young")).setLastModified(now - 2 * 24 * 3600 * 1000L);

        Robolectric.buildService(CacheService.class).create().startCommand(0, 1);
        // Deletion is awaited by polling. The young file is checked only after the old one is
        // gone, so the service has run by then.
        PrintServerSetup.until(() -> !old.exists());
        assertTrue(young.exists());
    }

    @Test
    public void aFreshLocationIsGivenWhenItComes() throws Exception {
        LocationManager locations = (LocationManager) ApplicationData.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // none yet: no made-up location either
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertNull(GeoLocationService.getFreshLocation());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(GeoLocationService.class).create().startCommand(0, 1);
        // getFreshLocation runs on another thread because it waits for a fix. The test thread must
        // stay free to simulate the location and idle the looper that delivers it.
        FutureTask<Location> fresh = new FutureTask<Location>(GeoLocationService::getFreshLocation);
        new Thread(fresh).start();

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.137);
        here.setLongitude(11.575);
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // The five-second timeout bounds the wait. The delta of 0 works because the same double
        // that was set is read back.
        assertEquals(48.137, fresh.get(5, TimeUnit.SECONDS).getLatitude(), 0);
    }
}
