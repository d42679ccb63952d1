/*
 * Records favourites in the collect_take table of DBHelper and checks whether one already exists.
 * Each call opens and closes its own database through DBHelper, so the class keeps only the
 * Context.
 */
package com.example.db;

import android.content.ContentValues;
import android.content.Context;

/**
 * The favourites (type 0 resource, 1 question).
 */
public class CollectTakeAdapter {

	private Context context;

	public CollectTakeAdapter(Context context) {
		this.context = context;
	}

	/** True when that resource and type is not yet a favourite. */
	public Boolean ck_DOWN_HISTORY_BY_RESID(int resId, int type) {
		// Despite its name, this checks the favourites table, not the download history; a caller
		// would test it before insert to avoid duplicate favourites.
		return DBHelper.noRow(context, DBHelper.COLLECT_TAKE, resId, type);
	}

	/** value1 and value2 are stored as the caller passes them. */
	public void insert(String title, String format, String resId, String value1,
			String value2, String type) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("format", format);
		// resId and type arrive as strings; SQLite's INTEGER column affinity stores numeric text
		// such as "12" as the integer 12, so noRow's integer lookup still matches.
		values.put("res_id", resId);
		values.put("value1", value1);
		values.put("value2", value2);
		values.put("type", type);
		DBHelper.insert(context, DBHelper.COLLECT_TAKE, values);
	}
}
