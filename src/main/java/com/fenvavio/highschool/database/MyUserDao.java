/*
 * Stores user profiles in one SQLite table and reads them back as MyUser objects. createTable and
 * dropTable manage the schema. Each data method takes SQLHelper.LOCK, gets a database from the
 * DBManager singleton, does its work and closes that database before it releases the lock. Until
 * DBManager.init has run, these methods do nothing, and getUserList returns null. Writes first
 * query by uid to choose between update and insert. Two private builders map MyUser fields to
 * columns, and the update builder leaves uid, userType and hxId out.
 */
package com.fenvavio.highschool.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.log.Log;

import java.util.ArrayList;
import java.util.List;

public class MyUserDao {
	/**
	 * 用户表
	 */
	public static final String TABLE_NAME = "user";

	/**
	 * 用户表字段
	 */
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_PHONENUMBER = "phoneNumber";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_USERTYPE = "userType";
	public static final String COLUMN_GENDER = "gender";
	public static final String COLUMN_EXAM_YEAR = "exam_year";
	public static final String COLUMN_UNIVERSITY = "university";
	public static final String COLUMN_HIGHSCHOOL = "highSchool";
	public static final String COLUMN_DEPARTMENT = "department";
	public static final String COLUMN_REGION = "region";
	public static final String COLUMN_REGIONID = "regionId";
	public static final String COLUMN_SUBJECT = "subject";
	public static final String COLUMN_TAGS = "tags";
	public static final String COLUMN_PHOTO = "photo";
	public static final String COLUMN_FAVORITE_SUBJECTS = "favorite_subjects";
	public static final String COLUMN_HXID = "hxId";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_EXTRA = "extra";

	/**
	 * 创建用户表
	 */
	public static void createTable(SQLiteDatabase db) {
		// uid has no key or unique constraint, so the schema does not keep one row per uid; only
		// the query-before-insert logic of the writers here does that.
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + COLUMN_UID + " INTEGER," + COLUMN_PHONENUMBER + " TEXT," + COLUMN_EMAIL + " TEXT," + COLUMN_USERTYPE + " INTEGER,"
				+ COLUMN_NAME + " TEXT," + COLUMN_GENDER + " INTEGER," + COLUMN_EXAM_YEAR + " TEXT," + COLUMN_UNIVERSITY + " TEXT," + COLUMN_HIGHSCHOOL + " TEXT,"
				+ COLUMN_DEPARTMENT + " TEXT," + COLUMN_REGION + " TEXT," + COLUMN_REGIONID + " INTEGER," + COLUMN_SUBJECT + " TEXT," + COLUMN_TAGS + " TEXT,"
				+ COLUMN_PHOTO + " TEXT," + COLUMN_FAVORITE_SUBJECTS + " TEXT," + COLUMN_HXID + " TEXT," + COLUMN_EXTRA + " TEXT" + ");";
		db.execSQL(sql);
	}

	public static void dropTable(SQLiteDatabase db) {
		// IF EXISTS lets this run without error on a database that lacks the table, so it can come
		// before createTable when rebuilding.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
	}

	/**
	 * 获取联系人
	 * 
	 * @return 返回所有联系人列表
	 */
	public static List<MyUser> getUserList() {
		// The list starts empty, so a usable database with no rows gives an empty list, while an
		// unavailable database gives null. Callers must tell these two cases apart.
		List<MyUser> userList = new ArrayList<MyUser>();
		// Every data method in this class holds this same lock, so their open, use and close steps
		// never interleave with one another.
		synchronized (SQLHelper.LOCK) {
			SQLiteDatabase db = DBManager.getInstance().getReadableDB();
			if (db != null && db.isOpen()) {
				// A null column list returns every column, which getUserFromCursor needs because
				// it looks up each column by name.
				Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null, null);
				// moveToFirst is false on an empty result, which skips the loop. Otherwise each
				// row becomes one MyUser, in the order the query returns the rows.
				if (c != null && c.moveToFirst()) {
					do {
						userList.add(getUserFromCursor(c));
					} while (c.moveToNext());
				}
				if (c != null) {
					c.close();
				}
			} else {
				userList = null;
			}
			// The database is closed after every read, so the next call fetches it again from
			// DBManager.
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return userList;
	}

	/**
	 * 插入或更新单个用户
	 */
	public static void insertOrReplaceUser(MyUser user) {
		if (user == null)
			return;
		synchronized (SQLHelper.LOCK) {
			SQLiteDatabase db = DBManager.getInstance().getWritableDB();
			if (db == null || !db.isOpen()) {
				return;
			}
			// Only uid is fetched, because this cursor is used just to test whether a row with
			// this uid exists.
			Cursor cursor = db.query(TABLE_NAME, new String[] { COLUMN_UID }, COLUMN_UID + "=?", new String[] { String.valueOf(user.uid) }, null, null, null);

			// On a fresh cursor moveToNext moves to the first row, so this is true exactly when a
			// row with the uid exists, e.g. uid 42 present leads to an update and uid 42 absent
			// leads to an insert.
			if (cursor != null && cursor.moveToNext()) {// 已存在，修改
				// The update keeps the row's stored uid, userType and hxId, because
				// getUpdateContentValues omits them. Every row matching the uid is rewritten.
				db.update(TABLE_NAME, getUpdateContentValues(user), COLUMN_UID + "=?", new String[] { String.valueOf(user.uid) });
				Log.i("ZZZZ", "UserDao  ReplaceUser    user=" + user.toString());
			} else {// 不存在，插入
				db.insert(TABLE_NAME, null, getInsertContentValues(user));
				Log.i("ZZZZ", "UserDao   insertUser    user=" + user.toString());
			}
			if (cursor != null) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public static void insertUserList(List<MyUser> users) {
		// Null or empty lists return at once. Null entries inside the list are skipped by the loop
		// below.
		if (users == null || users.size() <= 0)
			return;
		if (users.size() == 1) {
			insertOrReplaceUser(users.get(0));
		}
		synchronized (SQLHelper.LOCK) {
			SQLiteDatabase db = DBManager.getInstance().getWritableDB();
			if (db == null || !db.isOpen()) {
				return;
			}
			try {
				Cursor cursor;
				// All lookups and writes run in one transaction, so the batch is committed as one
				// unit at the end.
				db.beginTransaction(); // 手动设置开始事务
				for (MyUser user : users) {
					if (user == null)
						continue;
					// This is the same existence check as in insertOrReplaceUser, repeated for
					// each user, so a list mixing known and new uids gets updates and inserts
					// respectively.
					cursor = db.query(TABLE_NAME, new String[] { COLUMN_UID }, COLUMN_UID + "=?", new String[] { String.valueOf(user.uid) }, null, null, null);

					if (cursor != null && cursor.moveToNext()) {// 已存在，修改
						db.update(TABLE_NAME, getUpdateContentValues(user), COLUMN_UID + "=?", new String[] { String.valueOf(user.uid) });
						Log.i("ZZZZ", "UserDao  ReplaceUser    user=" + user.toString());
					} else {// 不存在，插入
						db.insert(TABLE_NAME, null, getInsertContentValues(user));
						Log.i("ZZZZ", "UserDao   insertUser    user=" + user.toString());
					}
					if (cursor != null) {
						cursor.close();
					}
				}
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
				db.endTransaction(); // 处理完成
			} catch (SQLiteConstraintException ex) {
				// A constraint failure is only printed, and the finally block still closes the
				// database.
				ex.printStackTrace();
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
	}

	/**
	 * Unlike insertUserList, this only rewrites rows that already exist. A user whose uid has no
	 * row matches nothing in update and is not added.
	 */
	public static void updateUserList(List<MyUser> users) {
		if (users == null || users.size() <= 0)
			return;
		synchronized (SQLHelper.LOCK) {
			SQLiteDatabase db = DBManager.getInstance().getWritableDB();
			if (db == null || !db.isOpen()) {
				return;
			}
			db.beginTransaction(); // 手动设置开始事务
			for (MyUser user : users) {
				if (user == null)
					continue;
				db.update(TABLE_NAME, getUpdateContentValues(user), COLUMN_UID + "=?", new String[] { user.uid + "" });
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			db.endTransaction(); // 处理完成
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 返回更新用户表的ContentValues
	 */
	private static ContentValues getUpdateContentValues(MyUser user) {
		// Used only for updates. uid, userType and hxId are left out, so writes through this class
		// never change them after the insert.
		ContentValues values = new ContentValues();
		values.put(COLUMN_PHONENUMBER, user.phoneNumber);
		values.put(COLUMN_EMAIL, user.email);
		values.put(COLUMN_NAME, user.name);
		values.put(COLUMN_GENDER, user.gender);
		values.put(COLUMN_EXAM_YEAR, user.exam_year);
		values.put(COLUMN_UNIVERSITY, user.university);
		values.put(COLUMN_HIGHSCHOOL, user.highSchool);
		values.put(COLUMN_DEPARTMENT, user.department);
		values.put(COLUMN_REGION, user.region);
		values.put(COLUMN_REGIONID, user.regionId);
		values.put(COLUMN_SUBJECT, user.subject);
		values.put(COLUMN_TAGS, user.tags);
		values.put(COLUMN_PHOTO, user.photo);
		values.put(COLUMN_FAVORITE_SUBJECTS, user.favorite_subjects);
		values.put(COLUMN_EXTRA, user.extraJson);
		return values;
	}

	/**
	 * 返回插入用户表的ContentValues
	 */
	private static ContentValues getInsertContentValues(MyUser user) {
		// Fills all eighteen columns of the table, including uid, userType and hxId, which updates
		// leave out.
		ContentValues values = new ContentValues();
		values.put(COLUMN_UID, user.uid);
		values.put(COLUMN_PHONENUMBER, user.phoneNumber);
		values.put(COLUMN_EMAIL, user.email);
		values.put(COLUMN_USERTYPE, user.userType);
		values.put(COLUMN_NAME, user.name);
		values.put(COLUMN_GENDER, user.gender);
		values.put(COLUMN_EXAM_YEAR, user.exam_year);
		values.put(COLUMN_UNIVERSITY, user.university);
		values.put(COLUMN_HIGHSCHOOL, user.highSchool);
		values.put(COLUMN_DEPARTMENT, user.department);
		values.put(COLUMN_REGION, user.region);
		values.put(COLUMN_REGIONID, user.regionId);
		values.put(COLUMN_SUBJECT, user.subject);
		values.put(COLUMN_TAGS, user.tags);
		values.put(COLUMN_PHOTO, user.photo);
		values.put(COLUMN_FAVORITE_SUBJECTS, user.favorite_subjects);
		values.put(COLUMN_HXID, user.hxId);
		values.put(COLUMN_EXTRA, user.extraJson);
		return values;
	}

	/**
	 * 从Cursor中获取user实体
	 */
	private static MyUser getUserFromCursor(Cursor c) {
		// Each column is looked up by name, so the cursor must contain every column of the table,
		// as the full-column query in getUserList provides.
		MyUser user = new MyUser();
		user.uid = c.getLong(c.getColumnIndex(COLUMN_UID));
		user.phoneNumber = c.getString(c.getColumnIndex(COLUMN_PHONENUMBER));
		user.email = c.getString(c.getColumnIndex(COLUMN_EMAIL));
		user.userType = c.getString(c.getColumnIndex(COLUMN_USERTYPE));
		user.name = c.getString(c.getColumnIndex(COLUMN_NAME));
		user.gender = c.getInt(c.getColumnIndex(COLUMN_GENDER));
		user.exam_year = c.getInt(c.getColumnIndex(COLUMN_EXAM_YEAR));
		user.university = c.getString(c.getColumnIndex(COLUMN_UNIVERSITY));
		user.highSchool = c.getString(c.getColumnIndex(COLUMN_HIGHSCHOOL));
		user.department = c.getString(c.getColumnIndex(COLUMN_DEPARTMENT));
		user.region = c.getString(c.getColumnIndex(COLUMN_REGION));
		user.regionId = c.getInt(c.getColumnIndex(COLUMN_REGIONID));
		user.subject = c.getInt(c.getColumnIndex(COLUMN_SUBJECT));
		user.tags = c.getString(c.getColumnIndex(COLUMN_TAGS));
		user.photo = c.getString(c.getColumnIndex(COLUMN_PHOTO));
		user.favorite_subjects = c.getString(c.getColumnIndex(COLUMN_FAVORITE_SUBJECTS));
		user.hxId = c.getString(c.getColumnIndex(COLUMN_HXID));
		user.extraJson = c.getString(c.getColumnIndex(COLUMN_EXTRA));
		return user;
	}
}
