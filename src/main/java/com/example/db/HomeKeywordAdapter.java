/*
 * Reads the home tab's hot keywords from DBHelper's table and pairs each with one of four selector
 * drawables, cycling through them by row position. The result is a list of maps ready for a
 * SimpleAdapter keyed by "name" and "bgimage".
 */
package com.example.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.gkw.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The hot keywords of the home tab, from the app database.
 */
public class HomeKeywordAdapter {

	/**
	 * The cycle order of row backgrounds: row n takes entry n mod 4.
	 */
	private static final int[] BG_IMAGES = { R.drawable.home_bg_grid_selector,
			R.drawable.home_bottom_grid_selector, R.drawable.home_rigth_grid_selector,
			R.drawable.home_other_grid_selector };

	private Context context;

	public HomeKeywordAdapter(Context context) {
		this.context = context;
	}

	/** Each row: "name" (the keyword, "#word") and "bgimage" (a drawable id). */
	public List<HashMap<String, Object>> GetHomeKeyword() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		try {
			Cursor cursor = db.query(DBHelper.HOT_KEYWORD, new String[] { "name" }, null, null,
					null, null, "_id");
			try {
				while (cursor.moveToNext()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", cursor.getString(0));
					// list.size() is the index of the row being added; with the six seeded
					// keywords, rows 0–3 take the four drawables and rows 4 and 5 take the first
					// two again.
					map.put("bgimage", BG_IMAGES[list.size() % BG_IMAGES.length]);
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
