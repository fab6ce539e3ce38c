/*
 * Shows every stored address whose Active column is true as a one-line row, with its text built by
 * ValidatedGeocoder; the rows are read once, in onCreate.
 */
package com.norvirel.auriga.taxi.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.google.inject.Inject;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.taxi.utils.ValidatedGeocoder;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboListActivity;

/**
 * Lists the active addresses.
 */
public class Favourites extends RoboListActivity {

	public enum RunMode {
		CALLED_FROM_PROFILE
	}

	@Inject
	private AddressDaoProvider addressDaoProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// list() reads the whole result into memory before closeDb runs, so the entities are
		// loaded while the database is still open.
		List<Address> activeAddresses = addressDaoProvider.getAddressDao(this).queryBuilder()
				.where(AddressDao.Properties.Active.eq(true)).list();
		addressDaoProvider.closeDb();
		// Rows keep the query's order, and an empty result gives an empty list.
		List<String> rows = new ArrayList<String>();
		for (Address address : activeAddresses) {
			rows.add(ValidatedGeocoder.buildAddressStringFromAddressEntity(address));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
