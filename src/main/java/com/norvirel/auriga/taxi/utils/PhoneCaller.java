/*
 * Shows a yes/no dialog titled with the configured call message and showing the office number; yes
 * starts a call to that number, no just closes it.
 */
package com.norvirel.auriga.taxi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

public class PhoneCaller {

	/**
	 * Asks whether to call the office; yes calls its number, no does nothing.
	 */
	public static void askIfMakeCallAndCallIfYes(final Activity activity) {
		CustomizationSettings cs = Settings.getInstance().getSettings();
		final String phone = cs.getInfoPhone();
		new AlertDialog.Builder(activity)
				.setTitle(cs.getPhoneCallMessage())
				.setMessage(phone)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Spaces are removed before building the tel: URI, so "0123 456" dials
						// "0123456"; ACTION_CALL places the call directly and needs the CALL_PHONE
						// permission.
						activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.replace(" ", ""))));
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}
}
