/*
 * Main menu screen: the profile and info buttons open their screens directly, while the book
 * button first inserts an empty Booking, records its id and the FROM address as what is being
 * edited, then opens MapSearch. As a RoboTrackedActivity it reports a page view on each resume.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.inject.Inject;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.model.EditedBookingProvider;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;

/**
 * The screen that SplashScreen opens: a new booking, the profile and the office's info.
 */
public class MainMenu extends RoboTrackedActivity {

	@Inject
	private BookingDaoProvider bookingDaoProvider;
	@Inject
	private EditedBookingProvider editedBookingProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		openOnClick((Button) findViewById(R.id.bProfile), Profile.class);
		openOnClick((Button) findViewById(R.id.bInfo), Info.class);
		findViewById(R.id.bBook).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startNewBooking();
			}
		});
	}

	/**
	 * Stores a new booking and opens the map for its from address.
	 */
	private void startNewBooking() {
		// insert returns the new row's id; the database is closed before anything else runs.
		long bookingId = bookingDaoProvider.getBookingDao(this).insert(new Booking());
		bookingDaoProvider.closeDb();
		// The id and address are committed before MapSearch starts, so that screen can read them
		// back from EditedBookingProvider.
		editedBookingProvider.setEditedBookingId(bookingId);
		// A new booking always starts at its from address, whatever address an earlier edit left
		// stored.
		editedBookingProvider.setEditedAddress(EditedBookingProvider.EditedAddress.FROM);
		startActivity(new Intent(getApplicationContext(), MapSearch.class));
	}

	/**
	 * The Intent uses the application context; the class is final so the anonymous listener can
	 * capture it.
	 */
	private void openOnClick(Button button, final Class<?> activity) {
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), activity));
			}
		});
	}
}
