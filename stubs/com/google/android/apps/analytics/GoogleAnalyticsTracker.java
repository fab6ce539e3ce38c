package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Analytics v1 tracker, which no registry serves. It sends nothing: a
 * session and each page view are only written to the log under the tag "GoogleAnalyticsTracker".
 */
public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		Log.i(TAG, "session started for " + accountId + ", dispatch every " + dispatchPeriod + " s");
	}

	public void trackPageView(String page) {
		if (accountId != null) {
			Log.i(TAG, "page view " + page);
		}
	}

	public void stopSession() {
		Log.i(TAG, "session stopped for " + accountId);
		accountId = null;
	}
}
