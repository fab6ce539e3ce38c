/*
 * Shows a splash layout while background work makes sure the address database holds hidden
 * placeholder addresses, then opens the main menu. All database work runs in doStuffInBackground,
 * between opening and closing the database, before MainMenu is started.
 */
package com.norvirel.auriga.taxi.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;

import roboguice.activity.RoboSplashActivity;

public class SplashScreen extends RoboSplashActivity {



	@Inject private AddressDaoProvider addressDaoProvider;
	private AddressDao addressDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void startNextActivity() {
		// Hook the splash base class calls to move on, here always to MainMenu.
		final Intent intent = new Intent(getApplicationContext(),MainMenu.class);
		startActivity(intent);
	}

	@Override
	protected void doStuffInBackground(Application context) {
		super.doStuffInBackground(context);
		
		// A new provider is created here and stored over the injected field, and this instance
		// opens and closes the database.
		addressDaoProvider = new AddressDaoProvider();
		addressDao = addressDaoProvider.getAddressDao(context);
		
		// Inserts one hidden favourite address and one hidden non-favourite address, both
		// otherwise empty.
		if (areNoHiddenAddressesAlreadyinDb()){
			generateAndINsertHiddenFavouriteAddress();
			generateHiddenAndNoFavouriteAddress();
		}
		
		// Closed after the work whether or not rows were inserted.
		addressDaoProvider.closeDb();
	}

	private boolean areNoHiddenAddressesAlreadyinDb() {
		// Counts rows marked hidden. Any count below 2 inserts both addresses again, so a count of 1
		// ends with three such rows.
		long hiddenAddressesCount = addressDao.queryBuilder().where(AddressDao.Properties.Hidden.eq(true)).count();
		boolean noHiddenAddresses = hiddenAddressesCount < 2;
		return noHiddenAddresses;
	}
	
	private void generateHiddenAndNoFavouriteAddress() {
		Address address = new Address();
		address.setHidden(true);
		address.setFavourite(false);
		addressDao.insert(address);
	}
	
	private void generateAndINsertHiddenFavouriteAddress() {
		Address address = new Address();
		address.setHidden(true);
		address.setFavourite(true);
		addressDao.insert(address);
	}
}
