/*
 * Opens the local database veltania_activity.db and creates the info table on first use.
 */
package com.veltania.sdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地活动查看记录:表 info(actid, acttitle)
 */
public class ActivityDBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "veltania_activity.db";
	private static final int DB_VERSION = 1;

	public ActivityDBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// actid has no uniqueness constraint, so the same activity can be stored more than once
		// unless callers check first.
		db.execSQL("CREATE TABLE info (_id INTEGER PRIMARY KEY AUTOINCREMENT, actid VARCHAR(100), acttitle VARCHAR(200))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when DB_VERSION is raised; the table and its rows are dropped and recreated
		// empty.
		db.execSQL("DROP TABLE IF EXISTS info");
		onCreate(db);
	}
}
