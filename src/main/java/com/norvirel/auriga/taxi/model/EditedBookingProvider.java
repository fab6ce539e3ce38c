/*
 * Keeps the id of the booking being edited and which of its three addresses is being edited in a
 * private preferences file, committing each write at once. EditedAddressTask runs one of three
 * callbacks, chosen by the stored address.
 */
package com.norvirel.auriga.taxi.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;

/**
 * Which booking is being edited, and which of its addresses, kept in SharedPreferences.
 */
public class EditedBookingProvider {

	public enum EditedAddress {
		FROM, VIA, TO
	}

	private static final String PREFERENCES_NAME = "editedBooking";
	private static final String BOOKING_ID = "bookingId";
	private static final String EDITED_ADDRESS = "editedAddress";

	private final SharedPreferences preferences;

	@Inject
	public EditedBookingProvider(Application application) {
		preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public long getEditedBookingId() {
		// 0 when no booking id has been stored yet.
		return preferences.getLong(BOOKING_ID, 0);
	}

	public void setEditedBookingId(long bookingId) {
		preferences.edit().putLong(BOOKING_ID, bookingId).commit();
	}

	public EditedAddress getEditedAddress() {
		// FROM when nothing is stored; otherwise the stored name is turned back into the enum by
		// valueOf.
		return EditedAddress.valueOf(preferences.getString(EDITED_ADDRESS, EditedAddress.FROM.name()));
	}

	public void setEditedAddress(EditedAddress editedAddress) {
		preferences.edit().putString(EDITED_ADDRESS, editedAddress.name()).commit();
	}

	/**
	 * Runs the branch of the address being edited.
	 */
	public abstract class EditedAddressTask<T> {

		public abstract T whenFrom();

		public abstract T whenVia();

		public abstract T whenTo();

		/**
		 * The stored address is read on every call, so the branch follows the latest
		 * setEditedAddress. Being an inner class, the task reads the preferences of the provider
		 * it was created from.
		 */
		public T execute() {
			switch (getEditedAddress()) {
			case VIA:
				return whenVia();
			case TO:
				return whenTo();
			default:
				return whenFrom();
			}
		}
	}
}
