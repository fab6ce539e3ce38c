/*
 * Converts between degrees and the integer microdegrees GeoPoint uses, and compares GeoPoints when
 * either may be null.
 */
package com.norvirel.auriga.taxi.utils;

import android.location.Location;

import com.google.android.maps.GeoPoint;

public class GeoCoordinatesUtil {

	public static final double MICRODEGREES = 1E6;

	public static double geoPointIntToCoord(int microdegrees) {
		// 51507456 microdegrees gives 51.507456.
		return microdegrees / MICRODEGREES;
	}

	public static GeoPoint produceGeoPoint(Location location) {
		// The cast truncates toward zero: latitude 51.5074569 becomes 51507456.
		return new GeoPoint((int) (location.getLatitude() * MICRODEGREES), (int) (location.getLongitude() * MICRODEGREES));
	}

	/**
	 * Two nulls are equal.
	 */
	public static boolean areGeoPointsEqual(GeoPoint first, GeoPoint second) {
		return first == null ? second == null : first.equals(second);
	}
}
