/*
 * SQLiteOpenHelper that builds the schema when the database is first created: three tables whose
 * names end with the username stored in shared preferences, plus the shared tree_load table. Once
 * the database exists onCreate does not run again, so per-user tables for a user who logs in later
 * have to be created elsewhere, as ArithmeticManager.isorNotTable does.
 */
package com.briverix.reading.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briverix.reading.R;
import com.briverix.reading.config.CommonUtil;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "Reading.db";
	/**
	 * Stays null when the five-argument constructor is used; onCreate dereferences it, so onCreate
	 * needs one of the other constructors.
	 */
	private Context context;

	@SuppressLint("NewApi")
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The username is read at creation time and becomes part of each table name.
		db.execSQL("CREATE TABLE [free_work_"+CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(context.getResources().getString(R.string.shared_key_username), "")+"] ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [answer] NVARCHAR, [suanshi] NVARCHAR, [inputAnswer] NVARCHAR, [score] TEXT,[date] NVARCHAR,[is_right] NVARCHAR,[work_id] NVARCHAR,[free_work_name] NVARCHAR "
				+");");
		db.execSQL("CREATE TABLE [finish_work_"+CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(context.getResources().getString(R.string.shared_key_username), "")+"] ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [answer] NVARCHAR, [suanshi] NVARCHAR, [inputAnswer] NVARCHAR, [score] TEXT,[date] NVARCHAR,[is_right] NVARCHAR,[work_id] NVARCHAR "
				+");");
		db.execSQL("CREATE TABLE [free_dictation_work_"+CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(context.getResources().getString(R.string.shared_key_username), "")+"] ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [words] NVARCHAR, [workName] NVARCHAR, [createTime] NVARCHAR,[workId] NVARCHAR "
				+");");
		// tree_load has no user suffix; it holds the subject, grade and publisher rows written by
		// LoginManager.saveAuthData.
		db.execSQL("CREATE TABLE [tree_load] ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [subject] NVARCHAR, [grade] NVARCHAR, [publisher] NVARCHAR"
				+");");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

	}
}
