/*
 * Static helpers for HTTP work on Android: checking the active connection, building request URLs
 * that carry device and app details as query parameters, creating Apache HttpClient requests and
 * clients, and reading simple JSON status replies. There are two URL builders. getUrlSuffix
 * gathers values through DeviceInfoHelper and Token into a form-encoded string and drops empty
 * ones. appendInfo reads the platform directly and writes into a caller's StringBuilder through
 * appendUrl, keeping empty values. Calls share no state apart from the DEFAULT_ENCODING constant.
 */
package com.dravefen.commonlib.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dravefen.commonlib.utils.DeviceInfoHelper;
import com.dravefen.commonlib.utils.Token;
import com.dravefen.commonlib.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {

    /**
     * Returns false when there is no active network; otherwise returns isAvailable of that
     * network.
     */
    public static boolean checkConnection(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null ? info.isAvailable() : false;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // The type name must equal "WIFI" exactly, and no active network gives false.
        return (activeNetInfo != null && activeNetInfo.getTypeName().equals("WIFI"));
    }

    /**
     * This blocks until the whole body is read and uses a fresh client with default timeouts, shut
     * down on return. UTF-8 is used only when the response declares no charset.
     */
    public static String getStringFromUrl(String urlStr) throws ClientProtocolException, IOException {
        HttpGet httpRequest = new HttpGet(urlStr);
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse response = httpclient.execute(httpRequest);
            return EntityUtils.toString(response.getEntity(), DEFAULT_ENCODING);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    public static String getStandardURLWithoutSessionID(Context context, String orginalURL) {
        String urlSuffix = getUrlSuffix(context);
        return orginalURL + (orginalURL.indexOf('?') != -1 ? "&" : "?")
                + urlSuffix;
    }

    public static String getStandardURL(Context context, String orginalURL, boolean forceNewSession) {
        String urlSuffix = getUrlSuffix(context);
        // Joins the suffix the same way as above, then appends the session id from
        // Utils.getSessionID without encoding it, plus a fixed cv=1.0.
        return orginalURL + (orginalURL.indexOf('?') != -1 ? "&" : "?")
                + urlSuffix + "&sid=" + Utils.getSessionID(context) + "&cv=1.0";
    }

    /**
     * Builds a form-encoded query with no leading "?" or "&", so callers add the separator.
     * Parameters come out in the order inserted below. insertValue leaves out any null or empty
     * value, so a device without a token simply yields no token pair.
     */
    public static String getUrlSuffix(Context context) {
        List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();

        insertValue("token", Token.getToken(context), postParams);
        insertValue("pkg", DeviceInfoHelper.getPkgName(context), postParams);
        insertValue("h", DeviceInfoHelper.getHeight(context), postParams);
        insertValue("w", DeviceInfoHelper.getWidth(context), postParams);
        insertValue("v", String.valueOf(DeviceInfoHelper.getPkgVersionCode(context)), postParams);
        insertValue("vn", DeviceInfoHelper.getPkgVersionName(context), postParams);
        insertValue("model", DeviceInfoHelper.getModel(context), postParams);
        insertValue("vendor", DeviceInfoHelper.getManufacturer(context), postParams);
        insertValue("ie", DeviceInfoHelper.getIMEI(context), postParams);

        String imsi = DeviceInfoHelper.getIMSI(context);
        insertValue("is", imsi, postParams);
        // The carrier name is sent only when no IMSI was found.
        if (TextUtils.isEmpty(imsi))
            insertValue("op", DeviceInfoHelper.getCarrier(context), postParams);

        insertValue("lc", DeviceInfoHelper.getLcFromAssets(context), postParams);
        insertValue("sdk", DeviceInfoHelper.getAndroidVersion(context), postParams);
        insertValue("dpi", DeviceInfoHelper.getDpi(context), postParams);
        insertValue("locale", DeviceInfoHelper.getLocale(context), postParams);
        return URLEncodedUtils.format(postParams, DEFAULT_ENCODING);
    }

    private static void insertValue(String name, String value,
                                    List<BasicNameValuePair> postParams) {
        if (!TextUtils.isEmpty(value)) {
            postParams.add(new BasicNameValuePair(name, value));
        }
    }

    /**
     * Returns true only when responseHeader.status is the string "403". A status of "ok" or any
     * other value gives false. Null, empty or unparsable input gives false, and so does a missing
     * responseHeader or status, because the JSON errors are caught and logged. For example
     * {"responseHeader":{"status":"403"}} gives true.
     */
    public static boolean isSessionTimeOut(String jsonStr) {
        boolean result = false;

        if (jsonStr != null && !"".equals(jsonStr)) {
            try {
                result = !new JSONObject(jsonStr)
                        .getJSONObject("responseHeader").getString("status")
                        .equals("ok");
                result = result
                        && new JSONObject(jsonStr)
                        .getJSONObject("responseHeader")
                        .getString("status").equals("403");
                // Check session time out
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unlike getStringFromUrl, this leaves the client open: the caller owns it and must shut down
     * its connection manager. Connect and read timeouts are 20000 ms each, with an 8192-byte
     * socket buffer.
     */
    public static HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return new DefaultHttpClient(params);
    }

    /**
     * Returns an HttpGet or HttpPost cast to whatever type the caller assigns it to, so a
     * mismatched target type fails with ClassCastException at the call site. If the request cannot
     * be built, for example from a null URL or one that is not a valid URI, the exception is
     * logged and null is returned.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createHttpRequest(Context context,
                                          String url, boolean isGetRequest) {
        // Check proxy
        String proxyHost = null;
        int proxyPort = -1;
        boolean useProxy = false;
        ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connect == null ? null : connect.getActiveNetworkInfo();
        // A proxy is looked up only for an active non-Wi-Fi network, using the platform's default
        // proxy host and port. It is applied only when the host is non-null and the port is above
        // zero.
        if (networkInfo != null
                && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            proxyHost = Proxy.getDefaultHost();
            proxyPort = Proxy.getDefaultPort();
            if (proxyHost != null && proxyPort > 0) {
                useProxy = true;
            } else {
                useProxy = false;
            }
        }
        HttpRequest request = null;
        if (isGetRequest) {
            try {
                // The URL's bytes in the platform default charset are decoded again as UTF-8
                // before the request is built.
                request = new HttpGet(new String(url.getBytes(), DEFAULT_ENCODING));
            } catch (Exception e) {
                Log.w("OnlineUtilites", e);
            }
        } else {
            try {
                request = new HttpPost(new String(url.getBytes(), DEFAULT_ENCODING));
            } catch (Exception e) {
                Log.w("OnlineUtilites", e);
            }
        }

        if (request == null) {
            request = null;
        } else if (useProxy) {
            HttpHost proxy = new HttpHost(proxyHost, proxyPort);
            ConnRouteParams.setDefaultProxy(request.getParams(), proxy);
        }

        return (T) request;
    }

    /**
     * Add informations for upload
     */
    public static void appendInfo(Context context, StringBuilder url, boolean isfirst) {
        // lp is 0 in landscape and 1 in any other orientation.
        int lp = 1;
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp = 0;
        }
        // Only this first parameter honours isfirst; every later one is joined with "&".
        appendUrl(url, isfirst, "h", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
        appendUrl(url, false, "w", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
        // If the package lookup fails, both v and vn are left out and the remaining parameters are
        // still appended.
        try {
            appendUrl(url, false, "v",
                    String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
            appendUrl(url, false, "vn", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TelephonyManager tele = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String imei = tele.getDeviceId();
        appendUrl(url, false, "ie", imei);//IMEI
        appendUrl(url, false, "sdk", String.valueOf(Build.VERSION.SDK_INT));
        appendUrl(url, false, "lp", String.valueOf(lp));
        appendUrl(url, false, "dpi", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
        // Unlike in getUrlSuffix, null telephony values are still appended here, as empty values
        // such as "&op=".
        appendUrl(url, false, "op", tele.getSimOperatorName());
        appendUrl(url, false, "is", tele.getSubscriberId());
        appendUrl(url, false, "model", Build.MODEL);
        appendUrl(url, false, "pkg", context.getPackageName());
        appendUrl(url, false, "locale", context.getResources().getConfiguration().locale.toString());
    }

    /**
     * Null becomes an empty value and the value is URL-encoded as UTF-8, so appendUrl(sb, true,
     * "model", "Pixel 5") appends "?model=Pixel+5". The name is appended as given.
     */
    public static void appendUrl(StringBuilder url, boolean isfirst, String name, String value) {
        if (value == null) {
            value = "";
        }
        String encodedValue = value;
        try {
            encodedValue = URLEncoder.encode(value, NetworkUtils.DEFAULT_ENCODING);
        } catch (UnsupportedEncodingException ignore) {
        }
        url.append(isfirst ? "?" : "&").append(name).append("=").append(encodedValue);
    }

    /**
     * Removes the first "&referer=..." pair, up to the next "&" or the end. For
     * "a=1&referer=x&b=2" the match is at 3 and the next "&" after it is at 13, so deleting 3..13
     * leaves "a=1&b=2". A referer that is the first parameter, with no leading "&", is kept.
     */
    public static String truncateStatParams(String params) {
        String flagReferer = "&referer=";
        int indexFlagReferer = params.indexOf(flagReferer);
        if (indexFlagReferer != -1) {
            StringBuffer bufferParams = new StringBuffer(params);
            int indexEnd = params.indexOf('&', indexFlagReferer + 1);
            if (indexEnd == -1) {
                indexEnd = bufferParams.length();
            }
            params = bufferParams.delete(indexFlagReferer, indexEnd).toString();
        }

        return params;
    }

    private static final String DEFAULT_ENCODING = "UTF-8";
}
