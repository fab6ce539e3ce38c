package com.norvirel.auriga.taxi.activity;

import com.norvirel.auriga.util.customization.Settings;

import roboguice.activity.RoboActivity;

/**
 * A RoboActivity that reports its screen to the analytics tracker each time it is shown.
 */
public class RoboTrackedActivity extends RoboActivity {

	@Override
	protected void onResume() {
		super.onResume();
		Settings.getInstance().getTracker().trackPageView("/" + getClass().getSimpleName());
	}
}
