package com.norvirel.auriga.taxi.utils;

import android.content.Context;

import com.norvirel.auriga.taxi.database.dao.AddressDao;

/**
 * Hands out the AddressDao of the app's database; closeDb() closes what it opened.
 */
public class AddressDaoProvider extends DaoProvider {

	public AddressDao getAddressDao(Context context) {
		return openSession(context).getAddressDao();
	}
}
