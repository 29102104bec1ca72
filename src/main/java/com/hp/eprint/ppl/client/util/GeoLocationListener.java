/*
 * Bridges LocationListener callbacks to Observable: each new fix is stored and sent to the
 * observers, while provider status changes are ignored.
 */
package com.hp.eprint.ppl.client.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.Observable;

/**
 * Keeps the last location a provider gave and tells the observers of each new one.
 */
public class GeoLocationListener extends Observable implements LocationListener {

    private Location location;

    /**
     * Null until the first fix arrives.
     */
    public Location getLocation() {
        return location;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
        // Observable sends nothing unless setChanged is called first; observers get the new
        // Location as the argument.
        setChanged();
        notifyObservers(newLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
