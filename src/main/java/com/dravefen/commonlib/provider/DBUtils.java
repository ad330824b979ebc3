package com.dravefen.commonlib.provider;

import android.database.DatabaseUtils;

public class DBUtils {

    /**
     * A selection matching any of the values, e.g. "url='a' OR url='b'"; the values are quoted
     * and escaped since the callers pass no selection arguments.
     */
    public static String buildOrWhereString(String column, String[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(" OR ");
            }
            builder.append(column).append('=');
            DatabaseUtils.appendEscapedSQLString(builder, values[i]);
        }
        return builder.toString();
    }
}
