/*
 * Computes a latitude/longitude box around a point: the radius becomes an angle on a sphere of the
 * Earth's mean radius, and the longitude half-width is widened by 1/cos(latitude).
 */
package com.norvirel.auriga.taxi.utils.geomath;

/**
 * The square, in degrees, that holds the circle of the given radius around a point.
 */
public class Bounds {

	private final double lowerLeftLatDeg;
	private final double lowerLeftLongDeg;
	private final double upperRightLatDeg;
	private final double upperRightLongDeg;

	public Bounds(double latDeg, double longDeg, double radiusMeters) {
		// 1000 m gives 1000/6371000 rad, about 0.00899 degrees.
		double latDelta = Math.toDegrees(radiusMeters / GeoMathUtil.EARTH_RADIUS_METERS);
		// At latitude 60 cos is 0.5, so longDelta is twice latDelta; near the poles cos nears 0
		// and the width grows without bound.
		double longDelta = latDelta / Math.cos(Math.toRadians(latDeg));
		lowerLeftLatDeg = latDeg - latDelta;
		lowerLeftLongDeg = longDeg - longDelta;
		upperRightLatDeg = latDeg + latDelta;
		upperRightLongDeg = longDeg + longDelta;
	}

	public double getLowerLeftLatDeg() {
		return lowerLeftLatDeg;
	}

	public double getLowerLeftLongDeg() {
		return lowerLeftLongDeg;
	}

	public double getUpperRightLatDeg() {
		return upperRightLatDeg;
	}

	public double getUpperRightLongDeg() {
		return upperRightLongDeg;
	}
}
