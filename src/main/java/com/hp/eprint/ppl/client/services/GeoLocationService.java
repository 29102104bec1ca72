/*
 * Keeps GPS and network location updates running while the service is started, and answers static
 * location queries from other code. onStart registers two GeoLocationListener objects and observes
 * them, and any update sets hasFreshLocation. getFreshLocation waits up to about 15 seconds for
 * that flag, then getLocation picks the best available fix. All state is static, so queries work
 * without a bound instance, and onDestroy resets it.
 */
package com.hp.eprint.ppl.client.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.GeoLocationListener;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.Util;

import java.util.Observable;
import java.util.Observer;

public class GeoLocationService extends Service implements Observer {
    /**
     * Set by onStart and cleared by onDestroy; the static methods check it for null.
     */
    private static LocationManager locationManager;
    private static GeoLocationListener gpsListener;
    private static GeoLocationListener networkListener;
    /**
     * Set by update when either listener reports; reset on each start and on destroy.
     */
    private static boolean hasFreshLocation = false;

    /**
     * Prefers a fix from the GPS listener, then the network listener, then the last known GPS and
     * network locations; returns null if none exists.
     */
    private static Location getLocation() {
		Log.d(Constants.LOG_TAG, "GeoLocationService::getLocation ");
		
		Location location = null;
    	
    	if (gpsListener != null && gpsListener.getLocation() != null) { 
			location = gpsListener.getLocation();
		} else if (networkListener != null && networkListener.getLocation() != null){
			location = networkListener.getLocation();
		} else if (locationManager != null && locationManager.getProvider(LocationManager.GPS_PROVIDER) != null && locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} else if (locationManager != null && locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null && locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else {
        	Log.d(Constants.LOG_TAG, "GeoLocationService::getLocation not found location");
        }
		
		return location;
    }
    
    public static boolean hasFreshLocation(){
    	return hasFreshLocation;
    }
    
    public static boolean isLocationAvailable(){
    	// Uses the application context, so it works when the service is not running.
    	LocationManager tempLocationManager = (LocationManager) ApplicationData.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    	
    	if(tempLocationManager!=null){
    		// True if either provider has a last known location or is enabled.
    		if(tempLocationManager.getProvider(LocationManager.GPS_PROVIDER)!=null && tempLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)!=null){
    			return true;
    		} else if(tempLocationManager.getProvider(LocationManager.NETWORK_PROVIDER)!=null && tempLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)!= null){
    			return true;
    		} else if(tempLocationManager.getProvider(LocationManager.GPS_PROVIDER)!=null && tempLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
    			return true;
    		} else if(tempLocationManager.getProvider(LocationManager.NETWORK_PROVIDER)!=null && tempLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
    			return true;
    		}
    	}
    	
    	return false;
    }
    
	/**
	 * Blocks the calling thread for up to 15 one-second sleeps, stopping early once a listener
	 * reports. It then returns the best location found, which may be an older one if no update
	 * arrived.
	 */
	public static Location getFreshLocation() {
		Log.d(Constants.LOG_TAG, "GeoLocationService:getFreshLocation ");
		
		Location location;
		
		if(isLocationAvailable()){
			// trying to get a fresh location object
			for(int i =0; i< 15 && !GeoLocationService.hasFreshLocation();i++){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.e(Constants.LOG_TAG, "GeoLocationService::getFreshLocation " + e.getMessage());
				}
			}

			location = getLocation();
		} else {
			
			// With no provider available, a location from Util.getSomeLocation is returned only
			// while logging is on; otherwise the result is null.
			if(Log.isLogging()){
				Log.e(Constants.LOG_TAG,"GeoLocationService:getFreshLocation DID NOT FIND GPS - USING MOCKED - FOR TESTS ONLY");
				location = Util.getSomeLocation(null);
			} else {
				location = null;
			}
		}

		return location;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
    public void onStart(Intent intent, int startId) {
		Log.d(Constants.LOG_TAG, "GeoLocationService::onStart");
		
		super.onStart(intent, startId);

    	GeoLocationService.locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		
		// Listeners from an earlier start are detached and unregistered before new ones replace
		// them, so repeated starts do not stack registrations.
		if (locationManager != null && networkListener != null) {
			networkListener.deleteObservers();
			locationManager.removeUpdates(networkListener);
		}

		if (locationManager != null && gpsListener != null) {
			gpsListener.deleteObservers();
			locationManager.removeUpdates(gpsListener);
		}

		networkListener = new GeoLocationListener();
		gpsListener = new GeoLocationListener();
		hasFreshLocation = false;

		gpsListener.addObserver(this);
		networkListener.addObserver(this);

		if (locationManager != null && locationManager.getProvider(LocationManager.NETWORK_PROVIDER)!=null) {
			// Requests updates at most every 1000 ms and for moves of at least 1 metre.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, networkListener);
		}

		if (locationManager != null && locationManager.getProvider(LocationManager.GPS_PROVIDER)!=null) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, gpsListener);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Detaches this service and unregisters both listeners, then clears the static state so
		// static queries no longer use them.
		networkListener.deleteObservers();
		gpsListener.deleteObservers();

		if (locationManager != null && locationManager.getProvider(LocationManager.NETWORK_PROVIDER)!=null) {
			locationManager.removeUpdates(networkListener);
		}

		if (locationManager != null && locationManager.getProvider(LocationManager.GPS_PROVIDER)!=null) {
			locationManager.removeUpdates(gpsListener);
		}
		
		locationManager = null;
		networkListener = null;
		gpsListener = null;
		hasFreshLocation = false;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only marks that some update arrived; the location itself stays in the listener that
		// reported it.
		hasFreshLocation = true;
	}
}
