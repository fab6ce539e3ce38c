package com.norvirel.auriga.taxi.model.testing;

/**
 * A profile with the special test name books against the test webservice instead of the
 * production one.
 */
public class FakeBooking {

	public static final String SPECIAL_TEST_PROFILE_NAME = "fake booking test";

	public static boolean isProfileNameSpecialTestString(String profileName) {
		return SPECIAL_TEST_PROFILE_NAME.equalsIgnoreCase(profileName);
	}
}
