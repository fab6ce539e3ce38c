// Stand-in for com.google.android.maps.OverlayItem (Google Maps v1, served by no registry).
package com.google.android.maps;

/** A titled point shown by an ItemizedOverlay. Nothing is drawn, so none of it is kept. */
public class OverlayItem {

	public OverlayItem(GeoPoint point, String title, String snippet) {
	}
}
