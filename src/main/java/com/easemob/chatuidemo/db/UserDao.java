/*
 * Keeps the IM contact list in the contact table of the app database. The static createTable and
 * dropTable shape that table on a database they are given. saveContactList rewrites its rows from
 * a list of User through DBManager's writable database, under SQLHelper.LOCK.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.User;
import com.fenvavio.highschool.database.DBManager;
import com.fenvavio.highschool.database.SQLHelper;

import java.util.List;

/**
 * The IM contact list, kept in the app's database (table contact).
 */
public class UserDao {
	public static final String TABLE_NAME = "contact";
	public static final String COLUMN_USERNAME = "username";
	public static final String COLUMN_NICK = "nick";
	public static final String COLUMN_HEADER = "header";

	public UserDao(Context context) {
	}

	public static void createTable(SQLiteDatabase db) {
		// username is the primary key, so the table holds at most one row per IM user name.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_USERNAME + " TEXT PRIMARY KEY," + COLUMN_NICK + " TEXT," + COLUMN_HEADER + " TEXT);");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * Replaces the stored contacts with the list, in one transaction.
	 */
	public void saveContactList(List<User> contactList) {
		// Holding SQLHelper.LOCK keeps this delete-and-refill from interleaving with other code
		// that synchronizes on the same lock.
		synchronized (SQLHelper.LOCK) {
			SQLiteDatabase db = DBManager.getInstance().getWritableDB();
			// With no open database the call returns at once and the list is not saved.
			if (db == null || !db.isOpen()) {
				return;
			}
			db.beginTransaction();
			try {
				// Clearing first makes the table match the list exactly; because this runs inside
				// the transaction, an exception rolls the table back to its old rows.
				db.delete(TABLE_NAME, null, null);
				for (User user : contactList) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_USERNAME, user.getUsername());
					values.put(COLUMN_NICK, user.getNick());
					values.put(COLUMN_HEADER, user.getHeader());
					// replace rather than insert, so a user name repeated in the list overwrites
					// the earlier row instead of failing.
					db.replace(TABLE_NAME, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// The database is closed after each save, including when the loop throws.
				db.close();
			}
		}
	}
}
