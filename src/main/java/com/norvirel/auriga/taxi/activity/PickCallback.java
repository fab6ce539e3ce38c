/*
 * Builds two-line rows, each pairing a configured callback option with the hint at the same index;
 * a tap stores that option in the profile and closes the screen.
 */
package com.norvirel.auriga.taxi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.inject.Inject;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboListActivity;

/**
 * Lists the callback options with their hints; the one picked goes into the profile.
 */
public class PickCallback extends RoboListActivity {

	private static final String OPTION = "option";
	private static final String HINT = "hint";

	@Inject
	private ProfileData profileData;

	/**
	 * Kept in a field because onListItemClick maps the tapped position back to it.
	 */
	private String[] options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomizationSettings cs = Settings.getInstance().getSettings();
		options = cs.getAvailableCallbackOptions();
		String[] hints = cs.getCallbackHintOptions();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Rows are added in array order, so list position i is options[i], and hints is read as a
		// parallel array of the same index.
		for (int i = 0; i < options.length; i++) {
			Map<String, String> row = new HashMap<String, String>();
			row.put(OPTION, options[i]);
			row.put(HINT, hints[i]);
			rows.add(row);
		}
		setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[] { OPTION, HINT },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// valueOf needs the option string to be exactly a CallbackOption name such as SMS; any
		// other string throws IllegalArgumentException. The choice is committed before finish
		// closes the screen.
		profileData.setCallback(ProfileData.CallbackOption.valueOf(options[position]));
		finish();
	}
}
