/*
 * Saves and reads answer records in SQLite tables kept per user, each named with a prefix plus the
 * username held in shared preferences. A single instance, built from the application context,
 * holds the DBManager that every method hands to SQLiteTemplate.getInstance. Practice answers go
 * to free_work_<user> and homework answers to finish_work_<user>. isorNotTable creates these two
 * tables plus free_dictation_work_<user> when the named table is absent, so for a user without
 * tables it has to run before the save and query methods.
 */
package com.briverix.reading.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.briverix.reading.R;
import com.briverix.reading.bean.Arithmetic;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.db.SQLiteTemplate.RowMapper;

import java.util.List;

public class ArithmeticManager {
	/**
	 * Singleton instance; destroy clears it so the next getInstance builds a new one.
	 */
	private static ArithmeticManager arithmeticManager;
	/**
	 * Static so destroy can drop it; the constructor sets it from DBManager.getInstance, which
	 * also sets the shared DBManager's database name to R.string.db_name.
	 */
	private static DBManager manager;
	/**
	 * Application context, used on every call to read the username key and the shared preferences.
	 */
	private Context context;

	private ArithmeticManager(Context context) {
		manager = DBManager.getInstance(context, context.getResources()
				.getString(R.string.db_name));
		this.context = context;
	}

	public static ArithmeticManager getInstance(Context context) {
		if (arithmeticManager == null) {
			// Passing the application context keeps the singleton from holding on to an Activity.
			arithmeticManager = new ArithmeticManager(context.getApplicationContext());
		}
		return arithmeticManager;
	}

	public static void destroy() {
		// Both fields are reset together; the next getInstance call runs the constructor, which
		// sets manager again.
		arithmeticManager = null;
		manager = null;
	}

	/**
	 * 练习模块答题数据保存
	 * 
	 * @param arithmetic
	 */
	public long saveFreeArithmetic(Arithmetic arithmetic) {
		// Column names here have to match the free_work_ schema built by isorNotTable and
		// DataBaseHelper.onCreate.
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("answer", arithmetic.getAnswer());
		contentValues.put("suanshi", arithmetic.getSuanshi());
		contentValues.put("inputAnswer", arithmetic.getInputAnswer());
		contentValues.put("score", arithmetic.getScore());
		// work_id comes from getWorkId here, while saveHomeArithmetic uses getId; free_work_name
		// is what getFreeArithmeticListByWorkid later returns as each practice's title.
		contentValues.put("work_id", arithmetic.getWorkId());
		contentValues.put("free_work_name", arithmetic.getFreeWorkName());

		String key_username = context
				.getString(R.string.shared_key_username);
		SharedPreferences localSharedPreferences = CommonUtil
				.getSharedPreferences(context.getApplicationContext());
		// The stored username, or "" when none is saved, selects which user's table receives the
		// row.
		String username = localSharedPreferences.getString(key_username, "");
		long insert = template.insert(
				"free_work_" + username, contentValues);
		return insert;
	}

	/**
	 * 布置作业模块答题数据保存
	 * 
	 * @param arithmetic
	 */
	public long saveHomeArithmetic(Arithmetic arithmetic) {
		// Mirrors saveFreeArithmetic but writes to finish_work_<user>, has no free_work_name
		// column, and stores arithmetic.getId() as the work_id that getHomeArithmeticByWorkid
		// later matches.
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("answer", arithmetic.getAnswer());
		contentValues.put("suanshi", arithmetic.getSuanshi());
		contentValues.put("inputAnswer", arithmetic.getInputAnswer());
		contentValues.put("score", arithmetic.getScore());
		contentValues.put("work_id", arithmetic.getId());
		String key_username = context
				.getString(R.string.shared_key_username);
		SharedPreferences localSharedPreferences = CommonUtil
				.getSharedPreferences(context.getApplicationContext());
		String username = localSharedPreferences.getString(key_username, "");
		long insert = template.insert(
				"finish_work_" + username, contentValues);
		return insert;
	}

	/**
	 * 根据workID查询本地作业
	 * */
	@SuppressWarnings("unused")
	@SuppressLint("NewApi")
	public List<Arithmetic> getHomeArithmeticByWorkid(String workid) {
		// An empty id returns null rather than an empty list, so callers must check for null; a
		// null workid throws NullPointerException here.
		if (workid.isEmpty()) {
			return null;
		}
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		String key_username = context
				.getString(R.string.shared_key_username);
		SharedPreferences localSharedPreferences = CommonUtil
				.getSharedPreferences(context.getApplicationContext());
		String username = localSharedPreferences.getString(key_username, "");
		// Each row becomes an Arithmetic holding answer, inputAnswer, score and suanshi; work_id
		// and the other columns are not copied. workid is bound as a ? argument, while the table
		// name is built by concatenation.
		List<Arithmetic> arithmeticouts = template.queryForList(
				new RowMapper<Arithmetic>() {
					@Override
					public Arithmetic mapRow(Cursor cursor, int rowNum) {
						Arithmetic arithmeticout = new Arithmetic();

						String answer = cursor.getString(cursor
								.getColumnIndex("answer"));
						arithmeticout.setAnswer(answer);

						String inputAnswer = cursor.getString(cursor
								.getColumnIndex("inputAnswer"));
						arithmeticout.setInputAnswer(inputAnswer);

						// score is declared TEXT in the schema; Cursor.getInt converts it using
						// SQLite's rules, so a non-numeric value reads as 0.
						int score = cursor.getInt(cursor
								.getColumnIndex("score"));
						arithmeticout.setScore(score);

						String suanshi = cursor.getString(cursor
								.getColumnIndex("suanshi"));
						arithmeticout.setSuanshi(suanshi);
						return arithmeticout;
					}
				},
				"select *" + " from "+"finish_work_" + username
						+ " where work_id=?  ", new String[]{"" + workid + ""});
		return arithmeticouts;
	}

	/**
	 * 根据workID查询本地练习
	 * */
	@SuppressWarnings("unused")
	@SuppressLint("NewApi")
	public List<Arithmetic> getFreeArithmeticByWorkid(String free_work_id) {
		// Same null and empty rules as getHomeArithmeticByWorkid, but this reads free_work_<user>.
		if (free_work_id.isEmpty()) {
			return null;
		}
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		String key_username = context
				.getString(R.string.shared_key_username);
		SharedPreferences localSharedPreferences = CommonUtil
				.getSharedPreferences(context.getApplicationContext());
		String username = localSharedPreferences.getString(key_username, "");
		List<Arithmetic> arithmeticouts = template.queryForList(
				new RowMapper<Arithmetic>() {
					@Override
					public Arithmetic mapRow(Cursor cursor, int rowNum) {
						Arithmetic arithmeticout = new Arithmetic();

						String answer = cursor.getString(cursor
								.getColumnIndex("answer"));
						arithmeticout.setAnswer(answer);

						String inputAnswer = cursor.getString(cursor
								.getColumnIndex("inputAnswer"));
						arithmeticout.setInputAnswer(inputAnswer);

						int score = cursor.getInt(cursor
								.getColumnIndex("score"));
						arithmeticout.setScore(score);

						String suanshi = cursor.getString(cursor
								.getColumnIndex("suanshi"));
						arithmeticout.setSuanshi(suanshi);
						return arithmeticout;
					}
				},
				"select *" + " from "+"free_work_" + username
						+ " where work_id=?  ", new String[]{"" + free_work_id
						+ ""});
		return arithmeticouts;
	}
	
	
	/**
	 * 按 work_id 分组返回本地练习的 work_id 与名称
	 * */
	@SuppressWarnings("unused")
	public List<Arithmetic> getFreeArithmeticListByWorkid() {
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		String key_username = context
				.getString(R.string.shared_key_username);
		SharedPreferences localSharedPreferences = CommonUtil
				.getSharedPreferences(context.getApplicationContext());
		String username = localSharedPreferences.getString(key_username, "");
		// Grouping by work_id makes each practice appear once; for example, three rows with
		// work_id 7 collapse into one Arithmetic. free_work_name is a bare column, so SQLite takes
		// it from one row of the group. count(_id) is selected but the mapper ignores it, and with
		// no ORDER BY the list comes back in whatever order SQLite returns.
		List<Arithmetic> arithmeticouts = template.queryForList(
				new RowMapper<Arithmetic>() {
					@Override
					public Arithmetic mapRow(Cursor cursor, int rowNum) {
						Arithmetic arithmeticout = new Arithmetic();

						String freeWorkName = cursor.getString(cursor
								.getColumnIndex("free_work_name"));
						arithmeticout.setFreeWorkName(freeWorkName);

						String work_id = cursor.getString(cursor
								.getColumnIndex("work_id"));
						arithmeticout.setWorkId(work_id);
						return arithmeticout;
					}
				},
				"select work_id,free_work_name " +",count(_id) "+" from "
						+ "free_work_" + username + " group by " + " work_id ",
						null);
		return arithmeticouts;
	}

	/**
	 * Returns 1 after creating the three per-user tables when table_name does not exist, and 0
	 * otherwise. Only table_name is checked and the CREATE statements have no IF NOT EXISTS, so
	 * all three tables have to be absent whenever table_name is.
	 */
	public  int isorNotTable(String table_name){
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		if (!template.tableIsOrNot(table_name)) {
			// The username is read again for each table name; the column lists match
			// DataBaseHelper.onCreate, so both creation paths give the same schema.
			template
			.execSQL("CREATE TABLE [free_work_"+CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(context.getResources().getString(R.string.shared_key_username), "")+"] ("
					+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [answer] NVARCHAR, [suanshi] NVARCHAR, [inputAnswer] NVARCHAR, [score] TEXT,[date] NVARCHAR,[is_right] NVARCHAR,[work_id] NVARCHAR,[free_work_name] NVARCHAR"
					+");");
			template
			.execSQL("CREATE TABLE [finish_work_"+CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(context.getResources().getString(R.string.shared_key_username), "")+"] ("
					+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [answer] NVARCHAR, [suanshi] NVARCHAR, [inputAnswer] NVARCHAR, [score] TEXT,[date] NVARCHAR,[is_right] NVARCHAR,[work_id] NVARCHAR"
					+");");
			template
			.execSQL("CREATE TABLE [free_dictation_work_"+CommonUtil.getSharedPreferences(context.getApplicationContext()).getString(context.getResources().getString(R.string.shared_key_username), "")+"] ("
					+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [words] NVARCHAR, [workName] NVARCHAR, [createTime] NVARCHAR ,[workId] NVARCHAR"
					+");");
			return 1;
		}
		return 0;
	}
}
