/*
 * Drives the Info screen. Its buttons must show the office phone and email from the customization
 * settings, and the mail and tell-a-friend buttons must open an email chooser. With no email app a
 * toast appears, the phone button opens a dialog, and done or back finish the screen. chosenEmail
 * clicks a button, takes the chooser from the started-activity queue and returns the email intent
 * wrapped inside it.
 */
package com.norvirel.auriga.taxi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final CustomizationSettings cs = Settings.getInstance().getSettings();
	/**
	 * JUnit makes a new instance for each test, so every test gets its own freshly set-up Info
	 * activity.
	 */
	private final Activity info = Robolectric.buildActivity(Info.class).setup().get();

	@Test
	public void showsTheOfficeAndEmailsItOrAFriend() {
		assertEquals(cs.getInfoPhone(), ((Button) info.findViewById(R.id.bPhone)).getText().toString());
		assertEquals(cs.getInfoEmailAddress(), ((Button) info.findViewById(R.id.bMail)).getText().toString());

		Intent email = chosenEmail(R.id.bMail);
		assertArrayEquals(new String[] { cs.getInfoEmailAddress() }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(cs.getInfoEmailSubject(), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(cs.getInfoEmailBody(), email.getStringExtra(Intent.EXTRA_TEXT));

		Intent friend = chosenEmail(R.id.bTellAFriend);
		// Tell-a-friend leaves the recipient list empty: a zero-length array rather than a missing
		// extra.
		assertEquals(0, friend.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		assertEquals(cs.getInfoFriendEmailSubject(), friend.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void withNoEmailAppAToastSaysSo() {
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
		// nothing resolves, which is how the screen meets the case of no email client.
		shadowOf(app).checkActivities(true);
		info.findViewById(R.id.bMail).performClick();
		assertEquals(app.getString(R.string.noEmailClients), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneAsksAndDoneAndBackClose() {
		info.findViewById(R.id.bPhone).performClick();
		assertEquals(cs.getInfoPhone(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		info.findViewById(R.id.bDone).performClick();
		assertTrue(info.isFinishing());
		// The first activity is already finishing, so the back button is tried on a second one.
		Activity other = Robolectric.buildActivity(Info.class).setup().get();
		other.findViewById(R.id.bActionbarBack).performClick();
		assertTrue(other.isFinishing());
	}

	private Intent chosenEmail(int button) {
		info.findViewById(button).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.emailClientPickerHeader), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser carries the email intent itself in EXTRA_INTENT, and that intent's type must
		// be the email MIME type.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		return email;
	}
}
