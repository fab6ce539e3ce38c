/*
 * Declares each per-office value the app reads: test and production webservice user, URL, password
 * and partner, refresh intervals, call and email texts, callback options with hints, place search
 * settings and a latitude/longitude bounding box.
 */
package com.norvirel.auriga.util.customization;

/**
 * The values that customise the app for one taxi office.
 */
public interface CustomizationSettings {

	String getWSTestUser();

	String getWSTestUrl();

	String getWSTestPassword();

	String getWSTestPartner();

	String getWSProdUser();

	String getWSProdUrl();

	String getWSProdPassword();

	String getWSProdPartner();

	int getTestTrackRefreshIntervalInSeconds();

	int getProdTrackRefreshIntervalInSeconds();

	String getPhoneCallMessage();

	String getInfoPhone();

	String getInfoFriendEmailSubject();

	String getInfoFriendEmailBody();

	String getInfoEmailSubject();

	String getInfoEmailBody();

	String getInfoEmailAddress();

	/**
	 * PickCallback pairs this array index by index with getCallbackHintOptions, and ProfileData
	 * uses its first entry as default, so each entry must be a CallbackOption name.
	 */
	String[] getAvailableCallbackOptions();

	String getGooglePlaceApiKey();

	String getGooglePlaceRadius();

	String getGooglePlaceLocationLat();

	String getGooglePlaceLocationLong();

	boolean textSearchUseGeocoder();

	boolean textSearchUsePlacesAPI();

	String[] getCallbackHintOptions();

	String getCountryCode();

	double getBoundingBoxMaxLat();

	double getBoundingBoxMinLat();

	double getBoundingBoxMaxLon();

	double getBoundingBoxMinLon();
}
