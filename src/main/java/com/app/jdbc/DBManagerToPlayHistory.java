/*
 * Stores play positions in a local SQLite table. The constructor opens the database, creating the
 * table on first use. queryByMap finds rows by column equality. savePlayHis inserts a record, and
 * updatePlayHis rewrites time for that record's mateid and userid.
 */
package com.app.jdbc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.entity.PlayHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 视频播放记录的本地数据库
 */
public class DBManagerToPlayHistory {
	private static final String TABLE = "playhistory";
	private SQLiteDatabase db;

	public DBManagerToPlayHistory(Context context) {
		// The version is 1 and onUpgrade is empty, so only onCreate ever builds the schema, and
		// only when the file does not exist yet.
		db = new SQLiteOpenHelper(context, "playhistory.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mateid TEXT, userid TEXT, time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** 按列名=值查询，map的键为列名 */
	public Cursor queryByMap(Map<String, Object> map) {
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			where.append(where.length() > 0 ? " AND " : "").append(e.getKey()).append(" = ?");
			// A null value becomes the text null and never matches a SQL NULL; an empty map gives
			// an empty selection, which matches every row.
			args.add(String.valueOf(e.getValue()));
		}
		return db.query(TABLE, null, where.toString(), args.toArray(new String[0]), null, null, null);
	}

	public void savePlayHis(PlayHistory ph) {
		ContentValues values = new ContentValues();
		values.put("mateid", ph.getMateid());
		values.put("userid", ph.getUserid());
		values.put("time", ph.getTime());
		// Nothing stops a second row for the same pair, and updatePlayHis then changes every
		// matching row.
		db.insert(TABLE, null, values);
	}

	public void updatePlayHis(PlayHistory ph) {
		ContentValues values = new ContentValues();
		values.put("time", ph.getTime());
		db.update(TABLE, values, "mateid = ? AND userid = ?", new String[] { ph.getMateid(), ph.getUserid() });
	}

	public void closeDB() {
		db.close();
	}
}
