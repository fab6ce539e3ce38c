/*
 * Keeps one writable SQLite handle per provider instance, opening it again when it is absent or
 * closed, and wraps it in a new DaoSession on each call.
 */
package com.norvirel.auriga.taxi.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvirel.auriga.taxi.database.dao.DaoMaster;
import com.norvirel.auriga.taxi.database.dao.DaoSession;

/**
 * Opens the app's one SQLite database, keeping it open until closeDb().
 */
abstract class DaoProvider {

	static final String DB_NAME = "auriga-taxi-db";

	private SQLiteDatabase db;

	protected DaoSession openSession(Context context) {
		if (db == null || !db.isOpen()) {
			db = new DaoMaster.DevOpenHelper(context, DB_NAME, null).getWritableDatabase();
		}
		return new DaoMaster(db).newSession();
	}

	public void closeDb() {
		if (db != null) {
			db.close();
			// Nulling the field makes the next openSession open the database again.
			db = null;
		}
	}
}
