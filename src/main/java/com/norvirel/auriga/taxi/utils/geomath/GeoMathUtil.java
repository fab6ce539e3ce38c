/*
 * Haversine distance on a sphere of radius 6371 km.
 */
package com.norvirel.auriga.taxi.utils.geomath;

public class GeoMathUtil {

	static final double EARTH_RADIUS_METERS = 6371000;

	/**
	 * The great-circle distance between two points given in degrees.
	 */
	public static double distanceInMeters(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		// For points one degree of latitude apart the result is about 111195 m.
		return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
	}
}
