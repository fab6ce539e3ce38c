// Stand-in for com.google.android.maps.ItemizedOverlay (Google Maps v1, served by no registry).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** An overlay of items. Nothing is drawn, so the marker is unused and populate() keeps no items. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
	}

	/** Bounds the drawable so that its bottom centre is at (0,0). */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
		drawable.setBounds(-w / 2, -h, w - w / 2, 0);
		return drawable;
	}
}
