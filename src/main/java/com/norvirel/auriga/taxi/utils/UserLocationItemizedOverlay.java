/*
 * Keeps a growing list of markers, each drawn with the default marker anchored at its bottom
 * centre.
 */
package com.norvirel.auriga.taxi.utils;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's position on the map.
 */
public class UserLocationItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private final List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	private final MapView mapView;

	public UserLocationItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
	}

	/**
	 * populate() makes ItemizedOverlay read size() and createItem again, and invalidate redraws
	 * the map so the new marker shows.
	 */
	public void addOverlay(OverlayItem overlayItem) {
		overlayItems.add(overlayItem);
		populate();
		mapView.invalidate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		// ItemizedOverlay asks for indexes from 0 to size()-1.
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}
}
