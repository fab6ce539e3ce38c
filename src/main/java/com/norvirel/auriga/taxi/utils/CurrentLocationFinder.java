/*
 * Serves one listener, which must be set first: findBestLocation hands it the newest cached
 * location among the enabled providers, then subscribes it to each of them; unregisterReceiver
 * removes those subscriptions.
 */
package com.norvirel.auriga.taxi.utils;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.inject.Inject;

import java.util.List;

/**
 * Hands the freshest last known fix of the enabled providers to the listener, then their
 * updates until unregisterReceiver().
 */
public class CurrentLocationFinder {

	/**
	 * Passed to requestLocationUpdates as the minimum time and distance between updates, for each
	 * provider.
	 */
	private static final long MIN_UPDATE_TIME_MS = 5000;
	private static final float MIN_UPDATE_DISTANCE_METERS = 10;

	private final LocationManager locationManager;
	private LocationListener locationListener;

	@Inject
	public CurrentLocationFinder(Application application) {
		locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(LocationListener locationListener) {
		this.locationListener = locationListener;
	}

	public void findBestLocation() {
		// true limits the list to providers that are enabled now.
		List<String> providers = locationManager.getProviders(true);
		Location bestLocation = null;
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			// The newest location wins by timestamp: one taken at 1000 ms beats one at 900 ms, and
			// providers with no cached location are skipped.
			if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
				bestLocation = location;
			}
		}
		// With no cached location anywhere, the listener hears nothing until the first update
		// arrives.
		if (bestLocation != null) {
			locationListener.onLocationChanged(bestLocation);
		}
		for (String provider : providers) {
			locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS, MIN_UPDATE_DISTANCE_METERS, locationListener);
		}
	}

	public void unregisterReceiver() {
		locationManager.removeUpdates(locationListener);
	}
}
