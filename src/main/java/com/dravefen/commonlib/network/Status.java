/*
 * Integer status codes stored on a Request; RequestHandler sets only STATUS_SUCCESS and
 * STATUS_ERROR.
 */
package com.dravefen.commonlib.network;

public class Status {
    public static final int STATUS_PENDING = 196609;

    public static final int STATUS_SUCCESS = 196610;

    public static final int STATUS_FAIL = 196611;

    public static final int STATUS_CANCELED = 196612;

    public static final int STATUS_ERROR = 196613;

}
