/*
 * Defines the app's single SQLite database and two helpers that the adapter classes share.
 * SQLiteOpenHelper runs onCreate once, when the file does not exist yet: it creates the keyword,
 * history and favourites tables and fills the keyword table. noRow and insert each open a fresh
 * connection for one statement and close it before returning, so callers never hold a database
 * handle.
 */
package com.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database gkw.db: hot keywords of the home tab (shipped with first rows), download
 * history and favourites.
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "gkw.db";
	public static final String HOT_KEYWORD = "hot_keyword";
	public static final String DOWN_HISTORY = "down_history";
	public static final String COLLECT_TAKE = "collect_take";

	/**
	 * Inserted in this order, so their AUTOINCREMENT _id values follow the array and
	 * HomeKeywordAdapter's ORDER BY _id lists them in this order.
	 */
	private static final String[] KEYWORDS = { "#高考作文", "#高考数学", "#高考英语",
			"#期末试卷", "#名校联考", "#高考模拟" };

	public DBHelper(Context context) {
		// Version 1: onUpgrade only runs if this number is raised, so any schema change must go
		// through it.
		super(context, DB_NAME, null, 1);
	}

	/**
	 * Runs only when the database file is first created, so changing KEYWORDS does not alter the
	 * rows on an installed app.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + HOT_KEYWORD
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE " + DOWN_HISTORY
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, res_id INTEGER, type INTEGER,"
				+ " title TEXT, path TEXT, time TEXT)");
		db.execSQL("CREATE TABLE " + COLLECT_TAKE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, res_id INTEGER, type INTEGER,"
				+ " title TEXT, format TEXT, value1 TEXT, value2 TEXT)");
		for (String keyword : KEYWORDS) {
			ContentValues values = new ContentValues();
			values.put("name", keyword);
			db.insert(HOT_KEYWORD, null, values);
		}
	}

	/**
	 * Empty, so raising the version above 1 keeps the old tables and rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** True when table holds no row of that resource and type. */
	static boolean noRow(Context context, String table, int resId, int type) {
		// The query reads only _id because just the row count is needed; both cursor and database
		// are closed in finally blocks even if the query throws.
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		try {
			Cursor cursor = db.query(table, new String[] { "_id" },
					"res_id = ? AND type = ?",
					new String[] { Integer.toString(resId), Integer.toString(type) }, null,
					null, null);
			try {
				return cursor.getCount() == 0;
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	static void insert(Context context, String table, ContentValues values) {
		// A write fails silently here: SQLiteDatabase.insert returns -1 on error rather than
		// throwing, and that result is discarded.
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		try {
			db.insert(table, null, values);
		} finally {
			db.close();
		}
	}
}
