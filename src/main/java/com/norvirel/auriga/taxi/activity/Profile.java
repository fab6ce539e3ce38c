/*
 * Edits and saves the passenger profile (name, phone, email) held in the injected ProfileData,
 * checking each field against rules that depend on the configured country code. Resources and
 * views are bound in onCreate, the stored profile is copied into the fields on each onResume, and
 * onPause writes the fields back, marking the profile invalid if they fail a silent check.
 * Pressing save runs the same checks but shows the first failure in a dialog, and on success
 * stores the data and closes the screen. Changing the name to or from a special test string shows
 * the test or production service URL before closing.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.norvirel.auriga.taxi.BookingService;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.dialog.ErrorDialog;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.taxi.model.testing.FakeBooking;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.taxi.utils.PhoneCaller;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Profile extends RoboTrackedActivity {

	/**
	 * Intent extra key; when true, the fields are validated with dialogs on the first resume.
	 */
	public static final String EXTRA_START_WITH_VALIDATION = "startWithValidation";
	private Button bCallbackOption;
	private Button bSave;
	private EditText etName;
	private EditText etPhone;
	private EditText etEmail;
	private Button bActionbarBack;
	private String emailNotCorrect;
	private String noEmail;

	private String wrongPhoneBegin;

	private String tooShortPhone;
	private String noPhone;
	private String noName;
	private String countryCodeEs, countryCodeIe, countryCodePt;
	private Button bFavouriteAddresses;
	private String invalidProfileData;
	private LinearLayout llCallOffice;
	private String profileEmpty;
	private String emailEndingWithCOUK;
	/**
	 * Read once when the activity is constructed; every country code comparison uses this
	 * instance.
	 */
	CustomizationSettings customizationSettings = Settings.getInstance().getSettings();

	/**
	 * Minimum lengths of the trimmed phone text, so inner spaces count; any country code not
	 * matched as ES, IE or PT falls back to the UK value.
	 */
	private static final int MIN_UK_PHONE_NUMBER_LENGHT = 11;
	private static final int MIN_ES_PHONE_NUMBER_LENGHT = 9;
	private static final int MIN_PT_PHONE_NUMBER_LENGHT = 9;
	private static final int MIN_IE_PHONE_NUMBER_LENGHT = 8;

	@Inject
	private AddressDaoProvider addressDaoProvider;
	@Inject
	private ProfileData profileData;
	@Inject
	private BookingService bookingService;

	private boolean startWithValidation;

	/**
	 * Must run after setContentView, because the view lookups below need the inflated layout.
	 */
	protected void bindResourcesToFields() {

		bCallbackOption = (Button) findViewById(R.id.bCallbackOption);
		bSave = (Button) findViewById(R.id.bSave);
		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etEmail = (EditText) findViewById(R.id.etEmail);
		bActionbarBack = (Button) findViewById(R.id.bActionbarBack);
		bFavouriteAddresses = (Button) findViewById(R.id.bFavouriteAddresses);
		llCallOffice = (LinearLayout) findViewById(R.id.llCallOffice);

		emailNotCorrect = getResources().getString(R.string.onEmailnotCorrect);
		noEmail = getResources().getString(R.string.onNoEmail);
		tooShortPhone = getResources().getString(R.string.onTooShortPhone);
		countryCodeEs = getResources().getString(R.string.country_code_es);
		countryCodePt = getResources().getString(R.string.country_code_pt);
		countryCodeIe = getResources().getString(R.string.country_code_ie);

		// The wrong-prefix message is picked once here, so it matches the branch
		// isPhoneNotBeginningCorrectly takes for the same country code.
		if (isCountryCodeEs()) {
			wrongPhoneBegin = getResources().getString(R.string.onWrongEsPhoneBegin);
		} else if (isCountryCodeIe()) {
			wrongPhoneBegin = getResources().getString(R.string.onWrongIePhoneBegin);
		} else if (isCountryCodePt()) {
			wrongPhoneBegin = getResources().getString(R.string.onWrongPtPhoneBegin);
		} else {
			wrongPhoneBegin = getResources().getString(R.string.onWrongUkPhoneBegin);
		}

		noPhone = getResources().getString(R.string.onNoPhone);
		noName = getResources().getString(R.string.onNoName);
		profileEmpty = getResources().getString(R.string.onProfileEmpty);
		emailEndingWithCOUK = getResources().getString(R.string.onEmailCOUK);
		invalidProfileData = getResources().getString(R.string.invalidProfileData);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		bindResourcesToFields();
		setListeners();
		refreshFavouritesButtonVisibility();
		getExtraContent();
	}

	/**
	 * Extras are read only in onCreate, so the flag is set at most once per activity instance.
	 */
	private void getExtraContent() {
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			startWithValidation = extra.getBoolean(EXTRA_START_WITH_VALIDATION);
		}
	}

	private void refreshFavouritesButtonVisibility() {
		// Only rows whose Active column is 1 count. INVISIBLE hides the button but keeps its space
		// in the layout. The database is closed after each query, and this also runs on every
		// resume so the button follows changes made in Favourites.
		List<Address> activeAddresses = addressDaoProvider.getAddressDao(this).queryRaw("WHERE " + AddressDao.Properties.Active.columnName + " = 1");
		bFavouriteAddresses.setVisibility(activeAddresses.isEmpty() ? View.INVISIBLE : View.VISIBLE);
		addressDaoProvider.closeDb();
	}

	private void setListeners() {
		bCallbackOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getApplicationContext(), PickCallback.class);
				startActivity(intent);
			}
		});

		bSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onUserWantsToSaveData();
			}
		});

		bActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bFavouriteAddresses.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFavouriteAddresses();
			}
		});

		llCallOffice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneCaller.askIfMakeCallAndCallIfYes(Profile.this);

			}
		});

	}

	protected void showFavouriteAddresses() {
		Intent intent = new Intent(getApplicationContext(), Favourites.class);
		// Tells Favourites it was opened from the profile screen.
		intent.putExtra("RUN_MODE", Favourites.RunMode.CALLED_FROM_PROFILE);
		startActivity(intent);

	}

	/**
	 * When the test or production dialog is shown, finish is left to that dialog's close listener.
	 * Because persistData runs first, the onPause triggered by finish sees the same stored and
	 * typed name and shows no second dialog. cleanAuthentication runs after every successful save.
	 */
	private void onUserWantsToSaveData() {
		if (validateDataInLayoutAndNotifyUserOnErrors()) {
			String profileNameBeforeSave = profileData.getName();
			String profileNameAfterSave = getTrimmedValue(etName);
			boolean testEnvironmentMessageShown = showTestEnvironmentMessageIfNeeded(profileNameBeforeSave, profileNameAfterSave);
			persistData();
			if (!testEnvironmentMessageShown) {
				finish();
			}
			bookingService.cleanAuthentication();
		} else {
			persistProfileNotValid();
		}
	}

	private void persistProfileNotValid() {
		// Only the validity flag changes; the stored name, phone and email stay as they were.
		profileData.setValidProfile(false);
	}

	private void persistData() {
		profileData.setEmail(getTrimmedValue(etEmail));
		profileData.setName(getTrimmedValue(etName));
		profileData.setPhone(getTrimmedValue(etPhone));
		profileData.setValidProfile(true);
	}

	/**
	 * @return true if message was shown
	 */
	private boolean showTestEnvironmentMessageIfNeeded(String oldName, String newName) {
		boolean messageWasShown = false;
		CustomizationSettings cs = Settings.getInstance().getSettings();
		if (!oldName.equalsIgnoreCase(newName)) {
			if (FakeBooking.isProfileNameSpecialTestString(newName)) {
				showDialog("Test base URL set", cs.getWSTestUrl());
				messageWasShown = true;
			} else if (FakeBooking.isProfileNameSpecialTestString(oldName)) {
				showDialog("Prod base URL set", cs.getWSProdUrl());
				messageWasShown = true;
			}
		}
		return messageWasShown;
	}

	private void showDialog(String title, String message) {
		ErrorDialog errorDialog = new ErrorDialog(this);
		errorDialog.setTitle(title);
		errorDialog.setMessage(message);
		errorDialog.setOnCloseListener(new ErrorDialog.OnCloseListener() {
			@Override
			public void onClose() {
				finish();
			}
		});
		errorDialog.show();
	}

	/**
	 * Checks run in this order and only the first failure is reported, in a single dialog. The
	 * all-empty case is tested first so an untouched form gets one combined message instead of "no
	 * name".
	 */
	private boolean validateDataInLayoutAndNotifyUserOnErrors() {
		boolean result = false;
		if (isProfileEmpty()) {
			showInvalidDataDialog(profileEmpty);
		} else if (isNameEmpty()) {
			showInvalidDataDialog(noName);
		} else if (isPhoneEmpty()) {
			showInvalidDataDialog(noPhone);
		} else if (isPhoneTooShort()) {
			showInvalidDataDialog(tooShortPhone);
		} else if (isPhoneNotBeginningCorrectly()) {
			showInvalidDataDialog(wrongPhoneBegin);
		} else if (isEmailEmpty()) {
			showInvalidDataDialog(noEmail);
		} else if (isEmailNotCorrect()) {
			showInvalidDataDialog(emailNotCorrect);
		} else if (isEmailEndingWithCommonCOUKError()) {
			showInvalidDataDialog(emailEndingWithCOUK);
		} else {
			result = true;
		}
		return result;
	}

	private boolean isEmailEndingWithCommonCOUKError() {
		String email = getTrimmedValue(etEmail).toLowerCase();
		return email.endsWith(".couk");
	}

	private boolean isProfileEmpty() {
		return isNameEmpty() && isPhoneEmpty() && isEmailEmpty();
	}

	/**
	 * Runs the same checks as the dialog version except the all-empty one, which needs no separate
	 * case here because an empty name already fails. Once error is true, the short-circuit skips
	 * the remaining checks.
	 */
	private boolean validateDataInLayoutSilently() {
		boolean result = true;
		boolean error = false;
		if (error || isNameEmpty())
			error = true;
		if (error || isPhoneEmpty())
			error = true;
		if (error || isPhoneTooShort())
			error = true;
		if (error || isPhoneNotBeginningCorrectly())
			error = true;
		if (error || isEmailEmpty())
			error = true;
		if (error || isEmailNotCorrect())
			error = true;
		if(error || isEmailEndingWithCommonCOUKError())
			error = true;

		if (error)
			result = false;

		return result;
	}

	private boolean isEmailNotCorrect() {
		// Uses Android's built-in address pattern against the trimmed text, and the whole string
		// must match.
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Matcher matcher = emailPattern.matcher(getTrimmedValue(etEmail));
		return !matcher.matches();
	}

	private void showInvalidDataDialog(String message) {
		ErrorDialog errorDialog = new ErrorDialog(this);
		errorDialog.setMessage(message);
		errorDialog.setTitle(invalidProfileData);
		errorDialog.show();

	}

	/**
	 * Starts as too short and becomes false only when the length reaches the country minimum. For
	 * example, with a UK code, "0712345678" has 10 characters, fewer than 11, so it is reported as
	 * too short.
	 */
	private boolean isPhoneTooShort() {
		boolean result = true;
		if (isCountryCodeEs()) {
			if (!(getTrimmedValue(etPhone).length() < MIN_ES_PHONE_NUMBER_LENGHT))
				result = false;
		} else if (isCountryCodeIe()) {
			if (!(getTrimmedValue(etPhone).length() < MIN_IE_PHONE_NUMBER_LENGHT))
				result = false;
		} else if (isCountryCodePt()) {
			if (!(getTrimmedValue(etPhone).length() < MIN_PT_PHONE_NUMBER_LENGHT))
				result = false;
		} else {
			if (!(getTrimmedValue(etPhone).length() < MIN_UK_PHONE_NUMBER_LENGHT))
				result = false;
		}

		return result;
	}

	//TODO: Centralize this comparisons and isolate hardcoded strings
	private boolean isCountryCodeEs() {
		return isCountryCodeEqual(countryCodeEs);
	}

	private boolean isCountryCodePt() {
		return isCountryCodeEqual(countryCodePt);
	}

	private boolean isCountryCodeIe() {
		return isCountryCodeEqual(countryCodeIe);
	}

	private boolean isCountryCodeEqual(String countryCode) {
		// Case-insensitive, so a configured "es" matches a resource value "ES".
		return customizationSettings.getCountryCode().equalsIgnoreCase(countryCode);
	}

	private boolean isEmailEmpty() {
		return getTrimmedValue(etEmail).equals("");
	}

	private boolean isPhoneEmpty() {
		return getTrimmedValue(etPhone).equals("");
	}

	/**
	 * Valid prefixes per country: ES 6 to 9; IE 0 followed by any digit except 0 or 3; PT 2 or 9;
	 * otherwise 01, 02 or 07. For example, with an IE code, "0312345" is rejected.
	 */
	private boolean isPhoneNotBeginningCorrectly() {
		boolean result = true;
		if (isCountryCodeEs()) {
			if (phoneBeginsWith("6") || phoneBeginsWith("7") || phoneBeginsWith("8") || phoneBeginsWith("9"))
				result = false;
		} else if (isCountryCodeIe()) {
			if (phoneBeginsWith("01") || phoneBeginsWith("02") || phoneBeginsWith("04") || phoneBeginsWith("05") || phoneBeginsWith("06")
					|| phoneBeginsWith("07") || phoneBeginsWith("08") || phoneBeginsWith("09"))
				result = false;
		} else if (isCountryCodePt()) {
			if (phoneBeginsWith("2") || phoneBeginsWith("9"))
				result = false;
		} else {
			if (phoneBeginsWith("01") || phoneBeginsWith("02") || phoneBeginsWith("07"))
				result = false;
		}
		return result;
	}

	private boolean phoneBeginsWith(String beginning) {
		return getTrimmedValue(etPhone).startsWith(beginning);
	}

	private boolean isNameEmpty() {
		return getTrimmedValue(etName).equals("");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Overwrites whatever is in the fields with the stored data. onPause saves the fields
		// first, so edits survive leaving and returning.
		restoreDataFromPrefs();

		if (startWithValidation) {
			validateDataInLayoutAndNotifyUserOnErrors();
			// Cleared so later resumes, for example after returning from PickCallback, do not show
			// the dialog again.
			startWithValidation = false;
		}
		refreshFavouritesButtonVisibility();

	}

	private void restoreDataFromPrefs() {
		bCallbackOption.setText(getCallbackNameFromPrefs());
		etName.setText(profileData.getName());
		etPhone.setText(profileData.getPhone());
		etEmail.setText(profileData.getEmail());
	}

	private String getTrimmedValue(EditText et) {
		return et.getText().toString().trim();
	}

	private String getCallbackNameFromPrefs() {
		// The callback button shows the enum constant's name as stored in the profile.
		return profileData.getCallback().name();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Always saves the typed values, even invalid ones, so they reappear on resume. Only the
		// validity flag records whether they passed the checks.
		showTestEnvironmentMessageIfNeeded(profileData.getName(), getTrimmedValue(etName));

		persistData();
		if (!validateDataInLayoutSilently()) {
			persistProfileNotValid();
		}
	}
}
