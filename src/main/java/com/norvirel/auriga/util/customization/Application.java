/*
 * Application subclass that, on creation, starts a Google Analytics tracker session and then hands
 * Settings a CustomizationSettings whose values all come from app resources looked up by name. The
 * anonymous CustomizationSettings resolves the resource again on every getter call through the
 * private getString, getInteger, getDouble and getStringArray helpers, so nothing is cached.
 * initTracker runs before initWith, so the tracker passed along is already set, and onTerminate
 * stops that same session.
 */
package com.norvirel.auriga.util.customization;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Application extends android.app.Application {

	/**
	 * Set in initTracker and shared with Settings; onTerminate relies on it being non-null.
	 */
	private GoogleAnalyticsTracker tracker;
	
	public void onCreate() {
		super.onCreate();
		initTracker();
		CustomizationSettings settings = initSettings();
		// ValidatedGeocoder reads its bounding box from Settings in static initializers, so it
		// depends on this call having run first.
		Settings.getInstance().initWith(settings, tracker);
	}
	
	@Override
	public void onTerminate() {
		tracker.stopSession();
		super.onTerminate();
	}
	
	private String getString(String stringId) {
		// getIdentifier returns 0 when no resource has that name and type, and getString then
		// throws Resources.NotFoundException, so every key used below must exist in the package's
		// resources.
		int resId = getResources().getIdentifier(stringId, "string",getPackageName());
		return getResources().getString(resId);
	}
	
	private int getInteger(String intId) {
		// Same name lookup as getString, but the resource must be declared as an integer, not a
		// string.
		int resId = getResources().getIdentifier(intId, "integer",getPackageName());
		return getResources().getInteger(resId);
	}

    private double getDouble(String doubleId) {
        // Doubles are stored as string resources and parsed here, so a value like "50.95" becomes
        // 50.95 while non-numeric text throws NumberFormatException.
        int resId = getResources().getIdentifier(doubleId, "string",getPackageName());
        return Double.parseDouble(getResources().getString(resId));
    }
	
	private String[] getStringArray(String arrayId) {
		int resId = getResources().getIdentifier(arrayId, "array",getPackageName());
		return getResources().getStringArray(resId);
	}
	
	private void initTracker() {
		tracker = GoogleAnalyticsTracker.getInstance();
		// Both arguments come from resources, so starting the session depends on
		// google_analytics_number and google_analytics_dispatch_interval_seconds existing.
		tracker.startNewSession(getString("google_analytics_number"), getInteger("google_analytics_dispatch_interval_seconds"), this);
	}
	
	private CustomizationSettings initSettings() {
		// Each getter maps one CustomizationSettings value to a fixed resource name, so adding a
		// setting means adding both an override here and the matching resource.
		return new CustomizationSettings() {
			@Override
			public String getWSTestUser() {
				return getString("ws_test_user");
			}
			
			@Override
			public String getWSTestUrl() {
				return getString("ws_test_url");
			}
			
			@Override
			public String getWSTestPassword() {
				return getString("ws_test_pass");
			}
			
			@Override
			public String getWSTestPartner() {
				return getString("ws_test_partner");
			}
			
			@Override
			public String getWSProdUser() {
				return getString("ws_prod_user");
			}
			
			@Override
			public String getWSProdUrl() {
				return getString("ws_prod_url");
			}
			
			@Override
			public String getWSProdPassword() {
				return getString("ws_prod_pass");
			}
			
			@Override
			public String getWSProdPartner() {
				return getString("ws_prod_partner");
			}
			
			@Override
			public int getTestTrackRefreshIntervalInSeconds() {
				return getInteger("track_test_refresh_time_in_seconds");
			}
			
			@Override
			public int getProdTrackRefreshIntervalInSeconds() {
				return getInteger("track_prod_refresh_time_in_seconds");
			}
			
			@Override
			public String getPhoneCallMessage() {
				return getString("phone_call_message");
			}
			
			@Override
			public String getInfoPhone() {
				return getString("info_phone");
			}
			
			@Override
			public String getInfoFriendEmailSubject() {
				return getString("friend_email_subject");
			}
			
			@Override
			public String getInfoFriendEmailBody() {
				return getString("friend_email_body");
			}
			
			@Override
			public String getInfoEmailSubject() {
				return getString("info_email_subject");
			}
			
			@Override
			public String getInfoEmailBody() {
				return getString("info_email_body");
			}
			
			@Override
			public String getInfoEmailAddress() {
				return getString("info_email_address");
			}
			
			@Override
			public String[] getAvailableCallbackOptions() {
				return getStringArray("callback_options");
			}

			@Override
			public String getGooglePlaceApiKey() {
				return getString("places_api_key");
			}

			@Override
			public String getGooglePlaceRadius() {
				return getString("places_api_radius");
			}

			@Override
			public String getGooglePlaceLocationLat() {
				return getString("places_api_lat");
			}

			@Override
			public String getGooglePlaceLocationLong() {
				return getString("places_api_long");
			}

			@Override
			public boolean textSearchUseGeocoder() {
				// Boolean.valueOf is true only for the text "true", ignoring case, so "yes" or "1"
				// yields false.
				return Boolean.valueOf(getString("text_search_use_geocoder"));
			}

			@Override
			public boolean textSearchUsePlacesAPI() {
				return Boolean.valueOf(getString("text_search_use_places_api"));
			}

			@Override
			public String[] getCallbackHintOptions() {
				return getStringArray("callback_hints");
			}

			@Override
			public String getCountryCode() {
				return getString("country_code");
			}

            @Override
            public double getBoundingBoxMaxLat() {
                // Bounding box limits come through getDouble, so they must be stored as numeric
                // string resources, not as integer or dimension resources.
                return getDouble("boundingbox_max_lat");
            }

            @Override
            public double getBoundingBoxMinLat() {
                return getDouble("boundingbox_min_lat");
            }

            @Override
            public double getBoundingBoxMaxLon() {
                return getDouble("boundingbox_max_lon");
            }

            @Override
            public double getBoundingBoxMinLon() {
                return getDouble("boundingbox_min_lon");
            }
		};
	}
}
