/*
 * Maintains the tree_load table of subject, grade and publisher rows and answers cascading lookups
 * over it: subjects, then publishers for a subject, then grades for a subject and publisher.
 * saveAuthData writes a batch through a raw SQLiteDatabase in one transaction, while the lookups
 * and the delete go through SQLiteTemplate with the shared DBManager. Each lookup groups by the
 * column it returns, so the values come back distinct.
 */
package com.briverix.reading.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.briverix.reading.R;
import com.briverix.reading.bean.Auth;
import com.briverix.reading.db.SQLiteTemplate.RowMapper;

import java.util.List;

public class LoginManager {

	private static LoginManager loginManager;
	/**
	 * Static; the constructor sets it and destroy clears it, so calls made between destroy and the
	 * next getInstance have no DBManager.
	 */
	private static DBManager manager;

	private LoginManager(Context context) {
		String db_name = context.getResources().getString(R.string.db_name);
		manager = DBManager.getInstance(context, db_name);
	}

	public static LoginManager getInstance(Context context) {
		if (loginManager == null) {
			loginManager = new LoginManager(context);
		}
		return loginManager;
	}

	public static void destroy() {
		loginManager = null;
		manager = null;
	}

	public void saveAuthData(List<Auth> authList) {

		// The compiled statement is reused for every row with fresh bindings. The transaction
		// commits the whole list or none of it, because an exception from any insert skips
		// setTransactionSuccessful.
		SQLiteDatabase db = manager.openDatabase();
		SQLiteStatement stat = db
				.compileStatement("insert into tree_load (subject,grade,publisher) values (?,?,?)");
		db.beginTransaction();
		try {
			for (Auth auth : authList) {
				// bindString throws IllegalArgumentException on a null value, so every Auth needs
				// subject, grade and publisher set.
				stat.bindString(1, auth.getSubject());
				stat.bindString(2, auth.getGrade());
				stat.bindString(3, auth.getPublisher());
				stat.executeInsert();
			}
			db.setTransactionSuccessful();
		} finally {
			// endTransaction runs before the statement and database are closed; an empty list
			// still commits an empty transaction.
			db.endTransaction();
			stat.close();
			db.close();
		}
	}

	@SuppressLint("NewApi")
	public List<String> getSubjectData(String subjectStr) {
		String cste_order_number_sql = "select subject ,count(*) from tree_load group by subject";
		if (subjectStr != null && !"".equals(subjectStr)) {
			cste_order_number_sql = "select subject ,count(*) from tree_load  where subject in ("
					+ subjectStr + ") group by subject  ";
		}
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		List<String> list = template.queryForList(new RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int rowNum) {
				String count = cursor
						.getString(cursor.getColumnIndex("subject"));
				return count;
			}
		}, cste_order_number_sql, null);
		return list;
	}

	@SuppressLint("NewApi")
	public List<String> getPublishData(String subject) {
		String cste_order_number_sql = "select publisher ,count(*) from tree_load where subject = ? group by publisher  ";
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		List<String> list = template.queryForList(new RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int rowNum) {
				String count = cursor.getString(cursor
						.getColumnIndex("publisher"));
				return count;
			}
		}, cste_order_number_sql, new String[] { subject });
		return list;
	}

	@SuppressLint("NewApi")
	public List<String> getGradeData(String subject, String publisher) {
		String cste_order_number_sql = "select grade ,count(*) from tree_load where subject = ? and publisher = ? group by grade  ";
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		List<String> list = template.queryForList(new RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int rowNum) {
				String count = cursor
						.getString(cursor.getColumnIndex("grade"));
				return count;
			}
		}, cste_order_number_sql, new String[] { subject, publisher });
		return list;
	}

	/**
	 * Removes every tree_load row; the table itself remains.
	 */
	public void deleteTreeLoad() {
		String cste_order_number_sql = "delete from tree_load";
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		template.execSQL(cste_order_number_sql);
	}
}
