/*
 * Checks the app's start-up path under Robolectric. The Application must load the customization
 * settings and open and close an analytics session. The launcher activity must open MainMenu and
 * seed the hidden addresses only once across two launches. MainMenu's buttons must open Profile
 * and Info. Analytics is checked through the last log line under the tracker's tag, and the splash
 * screen by polling the started-activity queue, since it starts MainMenu from its own thread.
 */
package com.norvirel.auriga.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: Application, the launcher SplashScreen, then MainMenu. The README's start
 * command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void applicationReadsSettingsAndRunsTheAnalyticsSession() {
		// The settings are already loaded here because Robolectric creates the Application before
		// each test.
		CustomizationSettings cs = Settings.getInstance().getSettings();
		assertEquals("uk", cs.getCountryCode());
		assertEquals(50.79, cs.getBoundingBoxMinLat(), 0);
		assertEquals(3, cs.getAvailableCallbackOptions().length);
		assertEquals(30, cs.getProdTrackRefreshIntervalInSeconds());
		assertTrue(lastTrackerLog().startsWith("session started for UA-"));

		// Robolectric never calls onTerminate on its own, so the test calls it to reach the
		// session stop.
		app.onTerminate();
		assertTrue(lastTrackerLog().startsWith("session stopped"));
	}

	@Test
	public void launcherSeedsHiddenAddressesOnceAndOpensMainMenu() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Two launches must still leave exactly two hidden addresses, so a second start may not
		// seed them again.
		for (int start = 0; start < 2; start++) {
			Robolectric.buildActivity(SplashScreen.class, launcher).setup();
			assertEquals(MainMenu.class.getName(), waitForNextStartedActivity().getComponent().getClassName());
		}
		AddressDaoProvider provider = new AddressDaoProvider();
		// Counts rows whose Hidden flag is true through the app's own DAO, then closes the
		// provider's database.
		assertEquals(2, provider.getAddressDao(app).queryBuilder().where(AddressDao.Properties.Hidden.eq(true)).count());
		provider.closeDb();
	}

	@Test
	public void mainMenuOpensProfileAndInfo() {
		Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.bProfile).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call sees only Info's
		// intent.
		assertEquals(Profile.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.bInfo).performClick();
		assertEquals(Info.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private String lastTrackerLog() {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GoogleAnalyticsTracker");
		// Throws IndexOutOfBoundsException when nothing has been logged under the tag.
		return logs.get(logs.size() - 1).msg;
	}

	/** SplashScreen opens the next screen from its background thread after its display time. */
	private Intent waitForNextStartedActivity() throws InterruptedException {
		// Polls up to 100 rounds of 100 ms, about 10 seconds. Each round first runs whatever the
		// background thread has posted to the main looper.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no activity started");
	}
}
