/*
 * Stores finished downloads in the down_history table and reads them back for DownHistoryActivity.
 * Every method goes through a short-lived DBHelper connection, so nothing stays open between
 * calls.
 */
package com.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The history of finished downloads (type 0 resource, 1 question).
 */
public class DownHistoryAdapter {

	private Context context;

	public DownHistoryAdapter(Context context) {
		this.context = context;
	}

	/** True when no history row of that resource and type exists. */
	public Boolean ck_DOWN_HISTORY_BY_RESID(int resId, int type) {
		// Shares DBHelper.noRow with the favourites check; only the table differs.
		return DBHelper.noRow(context, DBHelper.DOWN_HISTORY, resId, type);
	}

	/**
	 * No duplicate check is made here; callers wanting one row per resource must test
	 * ck_DOWN_HISTORY_BY_RESID first.
	 */
	public void insert(int resId, int type, String title, String path, String time) {
		ContentValues values = new ContentValues();
		values.put("res_id", resId);
		values.put("type", type);
		values.put("title", title);
		values.put("path", path);
		values.put("time", time);
		DBHelper.insert(context, DBHelper.DOWN_HISTORY, values);
	}

	/** The history rows, newest first, each with "title" and "time". */
	public List<HashMap<String, String>> GetDownHistory() {
		// An empty table yields an empty list, never null.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		try {
			// Ordering by _id descending puts the latest insert first, since AUTOINCREMENT ids
			// only grow.
			Cursor cursor = db.query(DBHelper.DOWN_HISTORY, new String[] { "title", "time" },
					null, null, null, null, "_id DESC");
			try {
				while (cursor.moveToNext()) {
					HashMap<String, String> map = new HashMap<String, String>();
					// Column indexes 0 and 1 follow the projection array order, title then time.
					map.put("title", cursor.getString(0));
					map.put("time", cursor.getString(1));
					list.add(map);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return list;
	}
}
