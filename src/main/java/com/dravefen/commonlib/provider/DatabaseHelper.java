/*
 * Opens the app database named in Config and creates the cache table the first time the database
 * is made. The table's column names come from CacheColumns, so the table schema and the cursor
 * index lookups share one set of names.
 */
package com.dravefen.commonlib.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravefen.commonlib.Config;

public class DatabaseHelper extends SQLiteOpenHelper
{

    public static final String TAG = "DatabaseHelper";

    DatabaseHelper(Context context)
    {
        // Config.DATABASE_VERSION decides when SQLiteOpenHelper calls onUpgrade; a null factory
        // means the default cursor factory is used.
        super(context, Config.DATABASE_NAME, null, Config.DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db)
    {
        if (Config.LOG)
            Log.d(TAG, "creating new launcher database");
        // false because onCreate runs only on a database that has no tables yet, so there is
        // nothing to drop.
        createTableCache(db, false);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * When dropExisting is true, any existing cache table and all its rows are removed before it
     * is created again.
     */
    private final void createTableCache(SQLiteDatabase db, boolean dropExisting)
    {
        if (dropExisting)
            db.execSQL("DROP TABLE IF EXISTS " + Config.DATABASE_CACHE_JSON_TABLE);

        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE " + Config.DATABASE_CACHE_JSON_TABLE + " (");
        // Column order here matches CacheColumns.DEFAULT_COLUMNS.
        builder.append(CacheColumns._ID + " INTEGER PRIMARY KEY,");
        builder.append(CacheColumns.C_S_URL + " TEXT,");
        builder.append(CacheColumns.C_S_CONTENT + " TEXT,");
        builder.append(CacheColumns.C_L_LASTMODIFY + " LONG,");
        builder.append(CacheColumns.C_L_EXPIRATION + " LONG)");

        db.execSQL(builder.toString());
    }
}
