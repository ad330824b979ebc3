/*
 * Opens the app database fenvavio.db at schema version 2 and creates, drops and recreates the
 * tables owned by MyUserDao and UserDao. onCreate, onUpgrade and clearDB make their schema changes
 * inside the shared static LOCK, so these changes do not interleave with each other or with other
 * code that takes LOCK.
 */
package com.fenvavio.highschool.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chatuidemo.db.UserDao;
import com.fenvavio.log.Log;

public class SQLHelper extends SQLiteOpenHelper
{
	private final Context context;
    private static final String TAG  = "SQLHelper";
    public static final int     VERSION = 2;
    public static final String  DB_NAME = "fenvavio.db";
    
    public static final Object LOCK = new Object();
    
    public SQLHelper(Context c)
    {
    	super(c, DB_NAME, null, VERSION);
    	context = c;
    }
    
    public Context getContext()
    {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.i(TAG, "Create database !");
        synchronized (LOCK)
		{
        	MyUserDao.createTable(db);
        	UserDao.createTable(db);
		}
       
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        synchronized (LOCK)
		{
	        // An upgrade keeps no rows: both tables are dropped and recreated empty, so moving
	        // from version 1 to 2 wipes the stored users.
	        if(newVersion > oldVersion) {
	        	MyUserDao.dropTable(db);
	        	MyUserDao.createTable(db);
	        	UserDao.dropTable(db);
	        	UserDao.createTable(db);
	        }
		} 
    }

    public void clearDB(SQLiteDatabase db)
    {
    	// The new Exception only records the caller's stack trace in the log; nothing is thrown.
    	Log.i(TAG, "clearDB", new Exception());
    	if(db ==null) {
    		Log.e(TAG, "DB is null");
    	} else {
    		synchronized (LOCK) {
    			MyUserDao.dropTable(db);
            	MyUserDao.createTable(db);
            	UserDao.dropTable(db);
            	UserDao.createTable(db);
    		}
    	}
    }
}
