/*
 * Holds the settings in one process-wide instance: both fields stay null until initWith runs, and
 * a later initWith replaces both.
 */
package com.norvirel.auriga.util.customization;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Holds the customization settings and the analytics tracker that Application creates at start.
 */
public class Settings {

	private static final Settings INSTANCE = new Settings();

	private CustomizationSettings settings;
	private GoogleAnalyticsTracker tracker;

	public static Settings getInstance() {
		return INSTANCE;
	}

	public void initWith(CustomizationSettings settings, GoogleAnalyticsTracker tracker) {
		this.settings = settings;
		this.tracker = tracker;
	}

	public CustomizationSettings getSettings() {
		return settings;
	}

	public GoogleAnalyticsTracker getTracker() {
		return tracker;
	}
}
