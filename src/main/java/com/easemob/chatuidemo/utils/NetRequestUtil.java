/*
 * Builds GET URLs by appending a query string encoded from a Bundle, and reads a remote file's
 * size from a GET response's Content-Length header. Each of the three public URL builders does the
 * same three steps. It replaces a null bundle with an empty one, passes the bundle to an equip
 * method, and then hands it to createHttpGetUrl. createHttpGetUrl joins the base URL, "?" and the
 * output of encodeUrl.
 */
package com.easemob.chatuidemo.utils;

import android.os.Bundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class NetRequestUtil{


	/**
	 * Opens a GET connection with a 5 s connect timeout and a 10 s read timeout. It returns
	 * getContentLength(), which is -1 when the response carries no length, and disconnects before
	 * returning.
	 */
	public static long getNetFileSize(String strurl) throws IOException {
	    URL url = new URL(strurl);
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    conn.setConnectTimeout(5000);
	    conn.setReadTimeout(10000);
	    conn.setRequestMethod("GET");

	    conn.connect();
	    long size = conn.getContentLength();
	    conn.disconnect();
	    return size;
	}

    public static void equipBundleWithLoginedParams(Bundle bundle) {
    }
    
    public static void equipBundleWithDefaultParams(Bundle bundle) {
    }
    
    /**
     * A null bundle is replaced here, so the equip step and encodeUrl always receive a bundle. The
     * two other builders keep the same order but call equipBundleWithDefaultParams instead.
     */
    public static String createHttpGetUrlWithLoginedParams(String baseURL, Bundle bundle) {
       if (bundle == null) {
            bundle = new Bundle();
        }
        equipBundleWithLoginedParams(bundle);
        return createHttpGetUrl(baseURL, bundle);
    }
    
    public static String createHttpGetUrlWithLoginedParamsRegister(String baseURL, Bundle bundle) {
       if (bundle == null) {
            bundle = new Bundle();
        }
        equipBundleWithDefaultParams(bundle);
        return createHttpGetUrl(baseURL, bundle);
    }
    
    public static String createHttpGetUrlWithNotLoginedParams(String baseURL, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        equipBundleWithDefaultParams(bundle);
        return createHttpGetUrl(baseURL, bundle);
    }
    
    /**
     * The public callers never pass null, so "?" is always appended and an empty bundle gives
     * "B?". Example: baseURL "B" with a="1" and b="x y" gives "B?a=1&b=x+y", in the bundle's
     * keySet order.
     */
    private static String createHttpGetUrl(String baseURL, Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseURL);
        if (bundle != null) {
            sb.append("?");
        }
        sb.append(encodeUrl(bundle));
        return sb.toString();
    }

    /**
     * Encode a key-value bundle into a URL query string.
     *
     * @param parameters
     * @return the query string, or an empty string if parameters is null
     */
    public static String encodeUrl( Bundle parameters) {
    	if (parameters != null) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            // The first flag puts "&" only between pairs. Keys are appended as they are; only
            // values are URL-encoded, using the platform default encoding.
            for (String key : parameters.keySet()) {
                if(first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                sb.append(key + "="
                        + URLEncoder.encode(parameters.getString(key)));
            }
            return sb.toString();
        }
        return "";
    }
    
    /**
     * When the named encoding is unsupported, the error is logged and the value is encoded with
     * the default encoding, so the key is still set.
     */
    public static void putEncodedValue(Bundle bundle, String key,
            String value, String encoding) {
        try {
            bundle.putString(key, URLEncoder.encode(value, encoding));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
            bundle.putString(key, URLEncoder.encode(value));
        }
    }
}
