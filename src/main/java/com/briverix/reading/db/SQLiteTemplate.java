package com.briverix.reading.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs SQL on the app database of a DBManager. Values go in as bound parameters. Each call opens
 * the database and closes it again, unless the template was made with keepOpen true, in which case
 * one connection serves every call.
 */
public class SQLiteTemplate {
	private DBManager dBManager;
	private boolean keepOpen;
	private SQLiteDatabase openDb;

	/** Turns one row of a cursor into an object. */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int rowNum);
	}

	private SQLiteTemplate(DBManager dBManager, boolean keepOpen) {
		this.dBManager = dBManager;
		this.keepOpen = keepOpen;
	}

	public static SQLiteTemplate getInstance(DBManager dBManager, boolean keepOpen) {
		return new SQLiteTemplate(dBManager, keepOpen);
	}

	private SQLiteDatabase open() {
		if (keepOpen) {
			if (openDb == null || !openDb.isOpen()) {
				openDb = dBManager.openDatabase();
			}
			return openDb;
		}
		return dBManager.openDatabase();
	}

	private void close(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
		if (!keepOpen) {
			dBManager.closeDatabase(db, null);
		}
	}

	/** Runs a statement that returns nothing (create, delete, ...). */
	public void execSQL(String sql) {
		SQLiteDatabase db = open();
		try {
			db.execSQL(sql);
		} finally {
			close(db, null);
		}
	}

	/** Inserts one row; returns its row id, or -1 on failure. */
	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = open();
		try {
			return db.insert(table, null, values);
		} finally {
			close(db, null);
		}
	}

	/** Runs a query with its ? parameters bound to args and maps every row. */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
		SQLiteDatabase db = open();
		Cursor cursor = null;
		List<T> list = new ArrayList<T>();
		try {
			cursor = db.rawQuery(sql, args);
			int rowNum = 0;
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, rowNum++));
			}
		} finally {
			close(db, cursor);
		}
		return list;
	}

	/** Whether a table of that name exists in the database. */
	public boolean tableIsOrNot(String tableName) {
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
					new String[] { tableName });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			close(db, cursor);
		}
	}
}
