/*
 * Exercises the map screen with a GPS fix near Brighton's Pavilion. The first fix centres the map
 * and fills in the address, drags are reverse-geocoded while taps are not, and OK writes the
 * address into the selected slot of the edited booking. A stored address id opens that address,
 * and text search filters geocoder results. Geocoding runs off the main thread, so each step that
 * changes the address polls the address view while idling the main looper.
 */
package com.norvirel.auriga.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.model.EditedBookingProvider;
import com.norvirel.auriga.taxi.model.EditedBookingProvider.EditedAddress;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;
import com.norvirel.auriga.taxi.utils.UserLocationItemizedOverlay;
import com.norvirel.auriga.taxi.utils.ValidatedGeocoder;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The map screen against the geocoding stand-in's Brighton addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {

	private static final String PAVILION = "Pavilion Buildings, Brighton, BN1 1EE";

	private final Application app = RuntimeEnvironment.getApplication();
	private final EditedBookingProvider editedBooking = new EditedBookingProvider(app);
	private MapSearch mapSearch;

	@Before
	public void givenALocationFixAtThePavilion() {
		// Grants the location permission, enables GPS and sets its last known location before any
		// test creates MapSearch, which reads the fix when it starts.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.8226);
		fix.setLongitude(-0.1373);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void firstFixCentresTheMapAndADragNotATapGeocodesTheCentre() {
		startFromMainMenu();
		MapView map = (MapView) mapSearch.findViewById(R.id.mapview);
		// In microdegrees, 50.8226 becomes 50822600 and -0.1373 becomes -137300.
		assertEquals(new GeoPoint(50822600, -137300), map.getMapCenter());
		// MapView hands each touch to the last added overlay first, so the user-location overlay
		// sees every touch before the map drags.
		assertTrue(map.getOverlays().get(map.getOverlays().size() - 1) instanceof UserLocationItemizedOverlay);
		assertEquals("4", text(R.id.etHomeNumber));

		// Any geocoding after the tap would overwrite this text, so after 300 ms and an idle it
		// must still read "tapped".
		setText(R.id.tvAddress, "tapped");
		touch(map, 0, 0);
		sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tapped", text(R.id.tvAddress));
		// Moving the finger up by 3340 px moves the centre south, opposite to the finger, unless
		// an overlay consumes the move. Only ACTION_MOVE shifts the centre.
		touch(map, 0, -3340);
		waitUntilAddressIs(app.getString(R.string.dragTheMap));
		// A longer drag south moves the centre outside the allowed bounds.
		touch(map, 0, -20000);
		waitUntilAddressIs(app.getString(R.string.outOfBounds));
	}

	@Test
	public void okSavesTheAddressIntoTheEditedSlot() {
		startFromMainMenu();
		// An empty house number for the pick-up address is refused with a dialog, and the screen
		// stays open.
		setText(R.id.etHomeNumber, "");
		mapSearch.findViewById(R.id.bOk).performClick();
		assertEquals(app.getString(R.string.noHouseNo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		setText(R.id.etHomeNumber, "4");
		mapSearch.findViewById(R.id.bOk).performClick();
		assertTrue(mapSearch.isFinishing());
		Address from = booking().getFromAddress();
		assertEquals("4", from.getHouseNo());
		assertEquals("BN1 1EE", from.getPostCode());
		assertTrue(from.getActive());

		// The TO slot takes the same address unchanged, so the booking reuses the pick-up row: the
		// to id equals the from id, and after the via address only two rows exist.
		editedBooking.setEditedAddress(EditedAddress.TO);
		start(new Intent(app, MapSearch.class));
		mapSearch.findViewById(R.id.bOk).performClick();
		editedBooking.setEditedAddress(EditedAddress.VIA);
		start(new Intent(app, MapSearch.class));
		// For the VIA slot an empty house number is accepted.
		setText(R.id.etHomeNumber, "");
		mapSearch.findViewById(R.id.bOk).performClick();
		assertTrue(mapSearch.isFinishing());
		Booking booking = booking();
		assertEquals(from.getId(), booking.getToAddressId());
		assertEquals("", booking.getViaAddress().getHouseNo());
		AddressDaoProvider addresses = new AddressDaoProvider();
		assertEquals(2, addresses.getAddressDao(app).count());
		addresses.closeDb();

		// OK on an out-of-bounds centre keeps the screen open and leaves the via address id
		// unchanged.
		start(new Intent(app, MapSearch.class));
		touch((MapView) mapSearch.findViewById(R.id.mapview), 0, -20000);
		waitUntilAddressIs(app.getString(R.string.outOfBounds));
		mapSearch.findViewById(R.id.bOk).performClick();
		assertFalse(mapSearch.isFinishing());
		assertEquals(booking.getViaAddressId(), booking().getViaAddressId());
	}

	@Test
	public void openedWithAStoredAddressShowsIt() {
		Address stored = new Address();
		stored.setStreetName("Church Road");
		stored.setHouseNo("80");
		stored.setTownOrDistrict("Hove");
		stored.setPostCode("BN3 2EB");
		stored.setLatitude(50.828);
		stored.setLongitude(-0.171);
		AddressDaoProvider addresses = new AddressDaoProvider();
		long id = addresses.getAddressDao(app).insert(stored);
		addresses.closeDb();

		// Because this intent has an extra, start() does not wait for the Pavilion address; the
		// stored address is shown instead of the fix.
		start(new Intent(app, MapSearch.class).putExtra(MapSearch.EXTRA_ADDRESS_ID, id));
		assertEquals("Church Road, Hove, BN3 2EB", text(R.id.tvAddress));
		assertEquals("80", text(R.id.etHomeNumber));
		// In microdegrees, 50.828 becomes 50828000 and -0.171 becomes -171000.
		assertEquals(new GeoPoint(50828000, -171000), ((MapView) mapSearch.findViewById(R.id.mapview)).getMapCenter());
	}

	@Test
	public void textSearchKeepsOnlyAddressesInsideTheBoxAndTheRadius() throws Exception {
		// Of the geocoder's matches for "Falmer Road", only the one in Woodingdean is kept.
		List<android.location.Address> found = ValidatedGeocoder.getFromLocationName(app, "Falmer Road", 10);
		assertEquals(1, found.size());
		assertEquals("Woodingdean", found.get(0).getLocality());
	}

	private void startFromMainMenu() {
		Robolectric.buildActivity(MainMenu.class).setup().get().findViewById(R.id.bBook).performClick();
		start(shadowOf(app).getNextStartedActivity());
		waitUntilAddressIs(PAVILION);
	}

	/**
	 * Only an intent without extras shows the fix's address, so only then does start() wait for
	 * it.
	 */
	private void start(Intent intent) {
		mapSearch = Robolectric.buildActivity(MapSearch.class, intent).setup().get();
		if (intent.getExtras() == null) {
			waitUntilAddressIs(PAVILION);
		}
	}

	private Booking booking() {
		BookingDaoProvider bookings = new BookingDaoProvider();
		// Reloads the edited booking from the database on each call, so it reflects the latest
		// save.
		return bookings.getBookingDao(app).load(editedBooking.getEditedBookingId());
	}

	/** A finger down, moved by dy pixels, then up. */
	private void touch(MapView map, float dx, float dy) {
		// All three events share one timestamp, and the finger goes down at (100, 100).
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	/** Geocoding runs on a background thread and shows its result on the main one. */
	private void waitUntilAddressIs(String expected) {
		// Polls up to 100 rounds of 20 ms, about 2 seconds; the final assert then reports the text
		// actually shown.
		for (int i = 0; i < 100 && !expected.equals(text(R.id.tvAddress)); i++) {
			sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, text(R.id.tvAddress));
	}

	static void sleep(long millis) {
		try {
			// An interruption fails the test as an AssertionError, so callers need no throws
			// clause.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private String text(int id) {
		return ((TextView) mapSearch.findViewById(id)).getText().toString();
	}

	private void setText(int id, String text) {
		((TextView) mapSearch.findViewById(id)).setText(text);
	}
}
