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
        // Schema version 1; raising it calls onUpgrade, which leaves the table unchanged.
        super(context, "commonlib.db", null, 1);
    }

    public void onCreate(SQLiteDatabase db)
    {
        if (Config.LOG)
            Log.d("DatabaseHelper", "creating new launcher database");
        // A new database has no table yet, so nothing needs dropping.
        createTableCache(db, false);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    private final void createTableCache(SQLiteDatabase db, boolean dropExisting)
    {
        // Dropping first lets the CREATE succeed when the table already exists.
        if (dropExisting)
            db.execSQL((new StringBuilder()).append("DROP TABLE IF EXISTS ").append("cache_json").toString());

        StringBuilder builder = new StringBuilder();

        // Column names must stay equal to those in CacheColumns, or cursor index lookups return
        // -1.
        builder.append((new StringBuilder()).append("CREATE TABLE ").append("cache_json").append(" (").toString());
        // INTEGER PRIMARY KEY makes _id the SQLite rowid alias, assigned on insert.
        builder.append((new StringBuilder()).append("_id").append(" INTEGER PRIMARY KEY,").toString());
        builder.append((new StringBuilder()).append("url").append(" TEXT,").toString());
        builder.append((new StringBuilder()).append("content").append(" TEXT,").toString());
        builder.append((new StringBuilder()).append("lastmodify").append(" LONG,").toString());
        builder.append((new StringBuilder()).append("expiration").append(" LONG)").toString());

        db.execSQL(builder.toString());
    }
}
