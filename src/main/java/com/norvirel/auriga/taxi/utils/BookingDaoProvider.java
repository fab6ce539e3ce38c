package com.norvirel.auriga.taxi.utils;

import android.content.Context;

import com.norvirel.auriga.taxi.database.dao.BookingDao;

/**
 * Hands out the BookingDao of the app's database; closeDb() closes what it opened.
 */
public class BookingDaoProvider extends DaoProvider {

	public BookingDao getBookingDao(Context context) {
		return openSession(context).getBookingDao();
	}
}
