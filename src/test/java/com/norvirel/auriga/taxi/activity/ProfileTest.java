/*
 * Drives the Profile screen's validation, saving and side screens. Each helper starts a fresh
 * Profile through startProfile, types name, phone and email, and presses save. It then reads the
 * latest alert dialog, or the finishing state and ProfileData, which reads the same stored profile
 * as the activity. useCountryCode swaps the settings for a proxy that changes only the country
 * code, and it must run before startProfile because the activity reads the code when created.
 */
package com.norvirel.auriga.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.taxi.model.testing.FakeBooking;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Eleven digits starting 07, which the UK rules accept.
	 */
	private static final String GOOD_UK_PHONE = "07123456789";
	private static final String GOOD_EMAIL = "ann@example.co.uk";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ProfileData profileData = new ProfileData(app);
	/**
	 * Replaced by each startProfile call, so the helpers always act on the latest screen.
	 */
	private ActivityController<Profile> controller;

	@Test
	public void eachFaultShowsItsOwnMessageAndLeavesTheProfileInvalid() {
		// All three fields empty give one combined message, not the message for the first empty
		// field.
		assertFault("", "", "", R.string.onProfileEmpty);
		assertFault("", GOOD_UK_PHONE, GOOD_EMAIL, R.string.onNoName);
		assertFault("Ann", "", GOOD_EMAIL, R.string.onNoPhone);
		// Ten digits are too short for the UK rule. A leading 08 fails the prefix check even at
		// eleven digits.
		assertFault("Ann", "0712345678", GOOD_EMAIL, R.string.onTooShortPhone);
		assertFault("Ann", "08123456789", GOOD_EMAIL, R.string.onWrongUkPhoneBegin);
		assertFault("Ann", GOOD_UK_PHONE, "", R.string.onNoEmail);
		assertFault("Ann", GOOD_UK_PHONE, "ann@", R.string.onEmailnotCorrect);
		// An address ending in ".COUK" has its own message, separate from a malformed one such as
		// "ann@".
		assertFault("Ann", GOOD_UK_PHONE, "ann@example.COUK", R.string.onEmailCOUK);
	}

	@Test
	public void phoneRulesFollowTheCountryCode() {
		useCountryCode("es");
		// For "es", a nine-digit number starting 5 is refused and one starting 6 is saved.
		assertFault("Ana", "512345678", GOOD_EMAIL, R.string.onWrongEsPhoneBegin);
		assertSaved("Ana", "612345678");
		useCountryCode("ie");
		// For "ie", seven digits are too short, and eight digits must start 08, not 03.
		assertFault("Aoife", "0312345", GOOD_EMAIL, R.string.onTooShortPhone);
		assertFault("Aoife", "03123456", GOOD_EMAIL, R.string.onWrongIePhoneBegin);
		assertSaved("Aoife", "08123456");
		// The upper-case code is expected to select the same rule that "pt" would.
		useCountryCode("PT");
		assertFault("Rui", "312345678", GOOD_EMAIL, R.string.onWrongPtPhoneBegin);
		assertSaved("Rui", "212345678");
	}

	@Test
	public void goodDataIsSavedAndClosesTheScreen() {
		assertSaved("Ann", GOOD_UK_PHONE);
		assertEquals(GOOD_EMAIL, profileData.getEmail());
	}

	@Test
	public void leavingTheScreenKeepsWhatWasTyped() {
		startProfile();
		type("Bob", "0712", "");
		// Destroying the screen stores the typed values even when they don't validate, and the
		// profile stays invalid.
		controller.pause().stop().destroy();
		assertEquals("0712", profileData.getPhone());
		assertFalse(profileData.isValidProfile());

		startProfile();
		assertEquals("Bob", text(R.id.etName));
		assertEquals("0712", text(R.id.etPhone));
	}

	@Test
	public void specialTestNameSwitchesToTheTestUrlAndBack() {
		CustomizationSettings cs = Settings.getInstance().getSettings();
		// The special name makes save show a dialog with the test URL, and the screen finishes
		// only once that dialog's positive button is pressed.
		assertEquals(cs.getWSTestUrl(), saveAndGetDialogMessage(FakeBooking.SPECIAL_TEST_PROFILE_NAME));
		assertFalse(controller.get().isFinishing());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(controller.get().isFinishing());

		// A plain name saved afterwards shows the production URL, switching back.
		assertEquals(cs.getWSProdUrl(), saveAndGetDialogMessage("Ann"));
	}

	@Test
	public void callbackPickShowsOnReturn() {
		startProfile();
		assertEquals("NONE", text(R.id.bCallbackOption));
		controller.get().findViewById(R.id.bCallbackOption).performClick();
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(PickCallback.class.getName(), pick.getComponent().getClassName());

		PickCallback pickCallback = Robolectric.buildActivity(PickCallback.class, pick).setup().get();
		// The pick screen lists three callback options, and item 1 is picked.
		assertEquals(3, pickCallback.getListView().getCount());
		shadowOf(pickCallback.getListView()).performItemClick(1);
		assertTrue(pickCallback.isFinishing());

		// Profile reads the picked option when it resumes, so the pause and resume are needed
		// before the button text changes to "SMS".
		controller.pause().resume();
		assertEquals("SMS", text(R.id.bCallbackOption));
	}

	@Test
	public void favouritesButtonShowsOnlyWithActiveAddressesAndOpensTheList() {
		startProfile();
		Button favourites = (Button) controller.get().findViewById(R.id.bFavouriteAddresses);
		// The button stays hidden while no active address is stored; the same view is checked
		// again after the resume.
		assertEquals(View.INVISIBLE, favourites.getVisibility());

		Address address = new Address();
		address.setStreetName("North Street");
		address.setTownOrDistrict("Brighton");
		address.setPostCode("BN1 1RE");
		address.setActive(true);
		AddressDaoProvider provider = new AddressDaoProvider();
		provider.getAddressDao(app).insert(address);
		provider.closeDb();

		// Resuming re-reads the addresses, so the new active row makes the button visible.
		controller.pause().resume();
		assertEquals(View.VISIBLE, favourites.getVisibility());
		favourites.performClick();
		Intent list = shadowOf(app).getNextStartedActivity();
		// Favourites learns through the "RUN_MODE" extra that Profile opened it.
		assertEquals(Favourites.RunMode.CALLED_FROM_PROFILE, list.getSerializableExtra("RUN_MODE"));
		Favourites favouritesScreen = Robolectric.buildActivity(Favourites.class, list).setup().get();
		assertEquals("North Street, Brighton, BN1 1RE", favouritesScreen.getListAdapter().getItem(0));
	}

	@Test
	public void callOfficeAsksThenCalls() {
		startProfile();
		controller.get().findViewById(R.id.llCallOffice).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Settings.getInstance().getSettings().getPhoneCallMessage(), shadowOf(question).getTitle().toString());
		// Cancelling starts nothing, so the started-activity queue is empty.
		click(question, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		controller.get().findViewById(R.id.llCallOffice).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Confirming starts a direct call to the office number as a tel: URI.
		assertEquals("tel:01632960123", call.getDataString());
	}

	private void assertFault(String name, String phone, String email, int messageId) {
		startProfile();
		type(name, phone, email);
		controller.get().findViewById(R.id.bSave).performClick();
		// The dialog's message must be the given string, the screen must stay open and the stored
		// profile must stay invalid.
		assertEquals(app.getString(messageId), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(controller.get().isFinishing());
		assertFalse(profileData.isValidProfile());
	}

	private void assertSaved(String name, String phone) {
		startProfile();
		type(name, phone, GOOD_EMAIL);
		controller.get().findViewById(R.id.bSave).performClick();
		assertTrue(controller.get().isFinishing());
		assertTrue(profileData.isValidProfile());
		// The stored phone is exactly what was typed.
		assertEquals(phone, profileData.getPhone());
	}

	private String saveAndGetDialogMessage(String name) {
		startProfile();
		type(name, GOOD_UK_PHONE, GOOD_EMAIL);
		controller.get().findViewById(R.id.bSave).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs whatever the button's handler posted before the caller
		// checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startProfile() {
		controller = Robolectric.buildActivity(Profile.class).setup();
	}

	private void type(String name, String phone, String email) {
		((EditText) controller.get().findViewById(R.id.etName)).setText(name);
		((EditText) controller.get().findViewById(R.id.etPhone)).setText(phone);
		((EditText) controller.get().findViewById(R.id.etEmail)).setText(email);
	}

	private String text(int id) {
		return ((android.widget.TextView) controller.get().findViewById(id)).getText().toString();
	}

	/** The app's settings with another country code; Profile reads it when it is created. */
	private void useCountryCode(final String countryCode) {
		final CustomizationSettings appSettings = Settings.getInstance().getSettings();
		// A dynamic proxy can only implement interfaces, so CustomizationSettings is one. Every
		// call other than getCountryCode goes to the real settings object.
		CustomizationSettings settings = (CustomizationSettings) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CustomizationSettings.class }, new InvocationHandler() {

					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
						return method.getName().equals("getCountryCode") ? countryCode : method.invoke(appSettings, args);
					}
				});
		// Passes the current tracker back in, so only the settings are replaced.
		Settings.getInstance().initWith(settings, Settings.getInstance().getTracker());
	}
}
