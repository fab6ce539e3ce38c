package com.norvirel.auriga.taxi.activity;

import com.norvirel.auriga.util.customization.Settings;

import roboguice.activity.RoboMapActivity;

/**
 * A RoboMapActivity that reports its screen to the analytics tracker each time it is shown.
 */
public abstract class RoboMapTrackedActivity extends RoboMapActivity {

	@Override
	protected void onResume() {
		super.onResume();
		Settings.getInstance().getTracker().trackPageView("/" + getClass().getSimpleName());
	}
}
