/*
 * Keeps one shared SQLHelper and hands out databases from it. The getters return null until init
 * runs, and each call to init replaces the helper.
 */
package com.fenvavio.highschool.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvavio.log.Log;

public class DBManager {
	private static final String TAG = DBManager.class.getSimpleName();

	private SQLHelper mDB;

	private DBManager() {
	}

	/**
	 * INSTANCE is built on the first getInstance call, and class initialisation ensures there is a
	 * single instance across threads.
	 */
	private static class Holder {
		static final DBManager INSTANCE = new DBManager();
	}

	public static DBManager getInstance() {
		return Holder.INSTANCE;
	}

	public void init(Context context) {
		mDB = new SQLHelper(context);
	}

	public SQLHelper getDB() {
		return mDB;
	}

	public SQLiteDatabase getWritableDB() {
		return mDB != null ? mDB.getWritableDatabase() : null;
	}

	public SQLiteDatabase getReadableDB() {
		return mDB != null ? mDB.getReadableDatabase() : null;
	}

	public void clearDB() {
		Log.i(TAG, "clearDB");
		if (mDB != null) {
			mDB.clearDB(getWritableDB());
		}
	}

}
