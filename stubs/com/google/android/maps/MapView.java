// Stand-in for com.google.android.maps.MapView (Google Maps v1, served by no registry).
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws no tiles: it keeps a centre, a zoom level (1..21) and overlays. Touches go to the
 * overlays, last added first; if none consumes one, a drag moves the centre opposite to the finger.
 */
public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 15;
	private float lastX, lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public MapController getController() {
		return controller;
	}

	/** The live list; changes to it change the map's overlays. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** There are no zoom controls to show. */
	public void setBuiltInZoomControls(boolean on) {
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		invalidate();
		return zoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Overlay> snapshot = new ArrayList<>(overlays);
		for (int i = snapshot.size() - 1; i >= 0; i--) {
			if (snapshot.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Web-Mercator: 256 * 2^zoom pixels span 360 degrees of longitude.
			double degPerPx = 360 / (256 * Math.pow(2, zoom));
			double lat = center.getLatitudeE6() / 1E6, lon = center.getLongitudeE6() / 1E6;
			lat = Math.max(-85, Math.min(85, lat + (event.getY() - lastY) * degPerPx * Math.cos(Math.toRadians(lat))));
			lon = Math.max(-180, Math.min(180, lon - (event.getX() - lastX) * degPerPx));
			setCenter(new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6)));
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
