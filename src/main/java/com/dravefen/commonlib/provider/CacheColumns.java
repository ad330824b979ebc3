/*
 * Defines the column names of the cached-content table and a helper that looks up where those
 * columns sit in a Cursor. DatabaseHelper uses the name constants to build the table. Code that
 * reads rows can build COLUMN_INDEX_CACHE once per cursor and reuse its indexes for every row.
 */
package com.dravefen.commonlib.provider;

import android.database.Cursor;
import android.provider.BaseColumns;

public class CacheColumns implements BaseColumns
{

    public static final String C_S_URL = "url";
    public static final String C_S_CONTENT = "content";
    public static final String C_L_LASTMODIFY = "lastmodify";
    public static final String C_L_EXPIRATION = "expiration";

    public CacheColumns()
    {
    }

    /**
     * Projection for all five columns, in the same order as the CREATE TABLE statement; "_id" is
     * BaseColumns._ID.
     */
    public static final String DEFAULT_COLUMNS[] = {
        "_id", "url", "content", "lastmodify", "expiration"
    };

    public static class COLUMN_INDEX_CACHE
    {

        /**
         * Each index comes from Cursor.getColumnIndex, which gives -1 when the cursor lacks that
         * column, so a projection without "content" leaves index_C_S_CONTENT at -1.
         */
        public static COLUMN_INDEX_CACHE buildFromCursor(Cursor c)
        {
            COLUMN_INDEX_CACHE iCC = new COLUMN_INDEX_CACHE();
            iCC.columnCount = c.getColumnCount();
            iCC.index_INDEX = c.getColumnIndex("_id");
            iCC.index_C_S_URL = c.getColumnIndex("url");
            iCC.index_C_S_CONTENT = c.getColumnIndex("content");
            iCC.index_L_LASTMODIFY = c.getColumnIndex("lastmodify");
            iCC.index_L_EXPIRATION = c.getColumnIndex("expiration");
            return iCC;
        }

        public int columnCount;
        public int index_INDEX;
        public int index_C_S_URL;
        public int index_C_S_CONTENT;
        public int index_L_LASTMODIFY;
        public int index_L_EXPIRATION;

        /**
         * -1 marks every column as absent until buildFromCursor fills in real positions.
         */
        public COLUMN_INDEX_CACHE()
        {
            columnCount = 0;
            index_INDEX = -1;
            index_C_S_URL = -1;
            index_C_S_CONTENT = -1;
            index_L_LASTMODIFY = -1;
            index_L_EXPIRATION = -1;
        }
    }

}
