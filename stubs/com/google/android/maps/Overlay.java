// Stand-in for com.google.android.maps.Overlay (Google Maps v1, served by no registry).
package com.google.android.maps;

import android.view.MotionEvent;

/** A layer on a MapView; by default it draws nothing and consumes no touch. */
public abstract class Overlay {
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
