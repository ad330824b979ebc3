package com.fenvavio.log;

public class CommonStringUtils {

    /**
     * The items' string values with the separator between them; "" for null.
     */
    public static String join(Object[] items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items[i]);
        }
        return builder.toString();
    }
}
