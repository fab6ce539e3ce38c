// Stand-in for com.google.android.maps.MapController (Google Maps v1, served by no registry).
package com.google.android.maps;

/** Moves and zooms its MapView at once; there is no animation. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** Returns the new zoom level, clamped to 1..21. */
	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}
}
