/*
 * Reads and writes the user's name, phone, email, a valid-profile flag and the chosen callback
 * option in a private preferences file, committing each setter at once. The callback default comes
 * from Settings, which must be initialised before getCallback is used.
 */
package com.norvirel.auriga.taxi.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.norvirel.auriga.util.customization.Settings;

/**
 * The user's profile, kept in SharedPreferences so that it outlives the screen and the app.
 */
public class ProfileData {

	/**
	 * The entries of the callback_options array.
	 */
	public enum CallbackOption {
		/**
		 * Stored by name, so a stored or configured string that matches no constant makes valueOf
		 * throw.
		 */
		NONE, SMS, CALL
	}

	private static final String PREFERENCES_NAME = "profile";
	private static final String NAME = "name";
	private static final String PHONE = "phone";
	private static final String EMAIL = "email";
	private static final String VALID_PROFILE = "validProfile";
	private static final String CALLBACK = "callback";

	private final SharedPreferences preferences;

	@Inject
	public ProfileData(Application application) {
		preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getName() {
		// Name, phone and email read as an empty string, not null, when they were never stored.
		return preferences.getString(NAME, "");
	}

	public void setName(String name) {
		preferences.edit().putString(NAME, name).commit();
	}

	public String getPhone() {
		return preferences.getString(PHONE, "");
	}

	public void setPhone(String phone) {
		preferences.edit().putString(PHONE, phone).commit();
	}

	public String getEmail() {
		return preferences.getString(EMAIL, "");
	}

	public void setEmail(String email) {
		preferences.edit().putString(EMAIL, email).commit();
	}

	public boolean isValidProfile() {
		// false until setValidProfile(true) has been stored.
		return preferences.getBoolean(VALID_PROFILE, false);
	}

	public void setValidProfile(boolean validProfile) {
		preferences.edit().putBoolean(VALID_PROFILE, validProfile).commit();
	}

	/**
	 * The first of the available options until the user picks one.
	 */
	public CallbackOption getCallback() {
		// Only the first configured option is the default: options {SMS, CALL} give SMS for a
		// profile with no stored choice.
		String firstOption = Settings.getInstance().getSettings().getAvailableCallbackOptions()[0];
		return CallbackOption.valueOf(preferences.getString(CALLBACK, firstOption));
	}

	public void setCallback(CallbackOption callback) {
		preferences.edit().putString(CALLBACK, callback.name()).commit();
	}
}
