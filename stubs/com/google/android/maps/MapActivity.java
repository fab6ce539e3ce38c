// Stand-in for com.google.android.maps.MapActivity (Google Maps v1, served by no registry).
package com.google.android.maps;

import android.app.Activity;

/** A plain Activity; the lifecycle methods are Activity's own. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
