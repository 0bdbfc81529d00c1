/*
 * Saves and lists dictation word records in the per-user table free_dictation_work_<username>,
 * reading the username from shared preferences on each call. A single instance holds the shared
 * DBManager, which every method passes to SQLiteTemplate.getInstance. The table must already
 * exist, created by DataBaseHelper.onCreate or ArithmeticManager.isorNotTable.
 * getFreeDictationList returns one entry per workId, and getFreeDictationListByWorkId returns the
 * words stored under one workId.
 */
package com.briverix.reading.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.briverix.reading.R;
import com.briverix.reading.bean.FreeDictationWork;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.db.SQLiteTemplate.RowMapper;

import java.util.List;

public class DictationManager {
	private static DictationManager dictationManager;
	/**
	 * Static so destroy can drop it; the constructor assigns it again whenever a new instance is
	 * built.
	 */
	private static DBManager manager;
	private Context context;

	private DictationManager(Context context) {
		String db_name = context.getResources().getString(R.string.db_name);
		this.context = context;
		manager = DBManager.getInstance(context, db_name);
	}

	public static DictationManager getInstance(Context context) {
		if (dictationManager == null) {
			// Unlike ArithmeticManager, this keeps the context exactly as passed rather than its
			// application context, so the singleton holds whatever Context the first caller
			// supplied.
			dictationManager = new DictationManager(context);
		}
		return dictationManager;
	}

	public static void destroy() {
		dictationManager = null;
		manager = null;
	}

	/**
	 * 听写模块答题数据保存
	 * 
	 * @param freeDictationWork
	 */
	public long saveFreeArithmetic(FreeDictationWork freeDictationWork) {
		// Writes one dictation row with words, workName, createTime and workId, and returns
		// template.insert's result.
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("words", freeDictationWork.getWords());
		contentValues.put("workName", freeDictationWork.getWorkName());
		contentValues.put("createTime", freeDictationWork.getCreateTime());
		contentValues.put("workId", freeDictationWork.getWorkId());
		long insert = template.insert("free_dictation_work_"
				+ CommonUtil.getSharedPreferences(
						context.getApplicationContext()).getString(
						context.getResources().getString(
								R.string.shared_key_username), ""),
				contentValues);
		return insert;
	}

	public List<FreeDictationWork> getFreeDictationList() {
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		// Grouping by workId gives each work once, with a workName taken from one of its rows. The
		// groups are sorted by createTime descending, using the createTime SQLite picks for each
		// group. count(_id) is selected but not mapped, so each returned object carries only
		// workId and workName.
		List<FreeDictationWork> contentValues = template
				.queryForList(
						new RowMapper<FreeDictationWork>() {

							@Override
							public FreeDictationWork mapRow(
									Cursor cursor,
									int rowNum) {
								FreeDictationWork dictationWork = new FreeDictationWork();
								String workId = cursor.getString(cursor
										.getColumnIndex("workId"));
								dictationWork.setWorkId(workId);
								String workName = cursor.getString(cursor
										.getColumnIndex("workName"));
								dictationWork.setWorkName(workName);
								return dictationWork;
							}
						},
						"select count(_id),workName,workId "
								+ " from "
								+ " free_dictation_work_"
								+ CommonUtil
										.getSharedPreferences(
												context.getApplicationContext())
										.getString(
												context.getResources()
														.getString(
																R.string.shared_key_username),
												"") + " "
								+" group by workId" + " order by createTime desc ",
						null);
		return contentValues;
	}
	
	
	public List<FreeDictationWork> getFreeDictationListByWorkId(final String workId) {
		// Returns one FreeDictationWork per stored row of the given workId, each holding only
		// words. workId is bound as a ? argument; a null workId becomes the string "null" through
		// the concatenation.
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		List<FreeDictationWork> contentValues = template
				.queryForList(
						new RowMapper<FreeDictationWork>() {

							@Override
							public FreeDictationWork mapRow(
									Cursor cursor,
									int rowNum) {
								FreeDictationWork dictationWork = new FreeDictationWork();
								String words = cursor.getString(cursor
										.getColumnIndex("words"));
								dictationWork.setWords(words);
								return dictationWork;
							}
						},
						"select words "
								+ " from "
								+ " free_dictation_work_"
								+ CommonUtil
										.getSharedPreferences(
												context.getApplicationContext())
										.getString(
												context.getResources()
														.getString(
																R.string.shared_key_username),
												"") + " "
								+" where workId=? ",
						new String[]{"" + workId + ""});
		return contentValues;
	}
}
