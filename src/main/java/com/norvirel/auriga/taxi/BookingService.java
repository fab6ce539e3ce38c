package com.norvirel.auriga.taxi;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.norvirel.auriga.booking.ws.Authentication;
import com.norvirel.auriga.booking.ws.StatefulWebservice;
import com.norvirel.auriga.booking.ws.WebserviceReconnectingClient;
import com.norvirel.auriga.booking.ws.WebserviceSimpleClient;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.taxi.model.testing.FakeBooking;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import org.ksoap2.transport.HttpTransportSE;

/**
 * The app's booking webservice: the test one for the special test profile name, else the
 * production one.
 */
@Singleton
public class BookingService extends StatefulWebservice {

	private final ProfileData profileData;
	private final Authentication authentication = new Authentication();

	@Inject
	public BookingService(ProfileData profileData) {
		this.profileData = profileData;
		setAuthentication(authentication);
		connectToUrlOfProfile();
	}

	/**
	 * Drops the session and picks the URL again for the profile's current name.
	 */
	public void cleanAuthentication() {
		authentication.lostAuthentication();
		connectToUrlOfProfile();
	}

	private void connectToUrlOfProfile() {
		CustomizationSettings cs = Settings.getInstance().getSettings();
		String url = FakeBooking.isProfileNameSpecialTestString(profileData.getName()) ? cs.getWSTestUrl() : cs.getWSProdUrl();
		setClient(new WebserviceReconnectingClient(new WebserviceSimpleClient(new HttpTransportSE(url)), authentication));
	}
}
