/*
 * Process-wide holder of the database name that hands out SQLiteOpenHelper instances and opened
 * databases; the manager classes all share this one DBManager.
 */
package com.briverix.reading.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	private String databaseName;
	private int version = 1;
	private Context mContext = null;
	private static DBManager dBManager;

	private DBManager(Context context) {
		mContext = context;
	}

	public static DBManager getInstance(Context context, String databaseName) {
		if (dBManager == null) {
			dBManager = new DBManager(context);
		}
		// The name is overwritten on every getInstance call, so the last caller's name applies to
		// every user of the singleton.
		dBManager.databaseName = databaseName;
		return dBManager;
	}

	public void closeDatabase(SQLiteDatabase db, Cursor cursor) {
		if (db != null) {
			db.close();
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	public SQLiteDatabase openDatabase() {
		SQLiteDatabase db;
		db = getDatabaseHelper().getReadableDatabase();
		return db;
	}

	public DataBaseHelper getDatabaseHelper() {

		// A new helper is built on each call, so every openDatabase call opens its own connection.
		DataBaseHelper DataBaseHelper = new DataBaseHelper(mContext,
				databaseName, null, version);
		return DataBaseHelper;

	}
}
