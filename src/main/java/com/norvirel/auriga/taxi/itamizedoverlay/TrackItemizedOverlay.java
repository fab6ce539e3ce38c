package com.norvirel.auriga.taxi.itamizedoverlay;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

/**
 * An overlay with no items, which lets a subclass follow the touches on the map.
 */
public class TrackItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	public TrackItemizedOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	@Override
	protected OverlayItem createItem(int i) {
		return null;
	}

	@Override
	public int size() {
		return 0;
	}
}
