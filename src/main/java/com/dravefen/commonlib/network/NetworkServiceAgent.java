/*
 * Fetches JSON text, a JSON envelope, or a bitmap for a caller-supplied URL using the Apache
 * HttpClient. Each request method builds its URL and request through NetworkUtils, asks for gzip,
 * optionally sends If-Modified-Since, then copies the body in 1 KB chunks while polling the
 * caller's RequestHandler.mInterrupted flag so a download can be abandoned mid-stream.
 * Network-level failures surface as SocketException; other failures give null or a default
 * envelope. Every call creates its own client and shuts its connection manager down in finally, so
 * no connection outlives a call; the only shared state is mContext and the cached singleton.
 */
package com.dravefen.commonlib.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Patterns;

import com.dravefen.commonlib.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkServiceAgent {
    private static final String TAG = "XXL.NetworkServiceAgent";

    private static final int TIMEOUT = 20 * 1000;

    /**
     * Cached by getInstance; the context of the first call is kept, and later calls' contexts are
     * ignored.
     */
    private static NetworkServiceAgent instance;
    Context mContext;

    public NetworkServiceAgent(Context context) {
        mContext = context;
    }

    /**
     * 获取网络服务代理实例
     */
    public static NetworkServiceAgent getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkServiceAgent(context);
        }
        return instance;
    }

    /**
     * Builds a fresh client with 20 s connect and read timeouts and an 8192-byte socket buffer; in
     * this class only the POST path uses it, while GET and image requests take
     * NetworkUtils.getHttpClient.
     */
    public HttpClient getHttpClient(){
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
        return new DefaultHttpClient(httpParameters);
    }

    /**
     * 清理数据
     */
    public void onDestroy() {
        // After this, later requests pass a null context to NetworkUtils.
        mContext = null;
    }

    /**
     * 获取数据
     */
    public String getJsonContentByGet(RequestHandler requestHandler, String urlString, long lastModified, boolean forceNewSession) throws SocketException {
        String jsonContent = null;
        // A null URL gives the same null result as a 304 or a non-network failure, so callers
        // cannot tell these apart.
        if (urlString == null) {
           return jsonContent;
        }

        String url = NetworkUtils.getStandardURL(mContext, urlString, forceNewSession);

        if (Config.DEBUG) {
            Log.i(TAG, "netWorkRequest  url = " + url);
        }

        HttpGet httpRequest = NetworkUtils.createHttpRequest(mContext, url, true);
        httpRequest.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
        httpRequest.addHeader("Accept-Encoding", "gzip, deflate");

        // Zero or negative means the caller has no cached copy, so no conditional header is sent.
        if (lastModified > 0) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            httpRequest.addHeader("If-Modified-Since", dateFormatter.format(lastModified));
        }

        HttpClient httpclient = NetworkUtils.getHttpClient();
        InputStream is = null;
        try {
            HttpResponse response = httpclient.execute(httpRequest);
            StatusLine statusLine = response.getStatusLine();
            // A 304 means the caller's cached copy is current; null is returned and the body is
            // not read.
            if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
                return null;
            }
            // A forbidden answer or a session timeout is retried once, with forceNewSession set.
            if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_FORBIDDEN && !forceNewSession) {
                return getJsonContentByGet(requestHandler, urlString, lastModified, true);
            }

            HttpEntity entity = response.getEntity();
            is = entity.getContent();

            Header contentEncoding = entity.getContentEncoding();
            String encoding = (contentEncoding != null) ? contentEncoding.getValue() : "";
            // Only gzip is unwrapped; any other encoding, including deflate, is read as raw bytes.
            boolean isGZipContentEncoding = encoding != null && encoding.indexOf("gzip") != -1;

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream inputStream = isGZipContentEncoding ? (new GZIPInputStream(is)) : is;
            byte buf[] = new byte[1024];
            int len;
            // The flag is checked before every read, so an interruption stops the copy after at
            // most one more 1 KB chunk.
            while ((!requestHandler.mInterrupted) && ((len = inputStream.read(buf)) != -1)) {
                output.write(buf, 0, len);
            }
            output.close();
            if (requestHandler.mInterrupted) {
                // Partial data is discarded; this exception is an IOException, so the catch below
                // rethrows it as a SocketException with a null message.
                throw new SocketException();
            }
            // Decodes with the platform default charset.
            jsonContent = output.toString();

            Log.i(TAG, "jsonContent = " + jsonContent);

            // Checked only when not already forced, so a second session timeout is returned to the
            // caller as-is instead of recursing again.
            if (!forceNewSession && JsonParser.isSessionTimeOut(jsonContent)) {
                return getJsonContentByGet(requestHandler, urlString, lastModified, true);
            }
            return jsonContent;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // SocketTimeoutException and UnknownHostException are not SocketException subclasses,
            // so each is listed; all three become SocketException, while other IOExceptions give
            // null.
            if (e instanceof SocketException || (e instanceof SocketTimeoutException) || (e instanceof UnknownHostException)) {
                throw new SocketException(e.getMessage());
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SocketException(e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Shutting the manager down closes this client's connections, which is why every call
            // builds a new client.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * @param contentString  内容，key-value or json
     */
    @SuppressWarnings("deprecation")
    public String getJsonContentByPost(RequestHandler requestHandler, String urlString, String contentString, long lastModified, boolean forceNewSession) throws SocketException, JSONException {

        // Unlike the GET method, a missing URL is an error here rather than a null result.
        if (urlString == null || urlString.length() < 1) {
            throw new IllegalArgumentException("null or empty url");
        }

        // Envelope shape: {"responseHeader":{"status":…, "lastModified":…}, "response":{…}};
        // status stays 200 unless a 304 arrives. The JSONException in the signature can only come
        // from these two puts, which run before the try.
        final JSONObject jsonTotalObject = new JSONObject();
        final JSONObject responseHeaderObject = new JSONObject();
        jsonTotalObject.put("responseHeader", responseHeaderObject);
        responseHeaderObject.put("status", HttpStatus.SC_OK); // 缺省值是200

        String url = NetworkUtils.getStandardURL(mContext, urlString, forceNewSession);

        if (Config.LOG) {
            Log.i(TAG, "NetworkServiceAgent getJsonContentByPost  url = " + url);
        }
        HttpPost httpRequest = NetworkUtils.createHttpRequest(mContext, url, false);
        if (httpRequest == null) {
            // Returns the default envelope, status 200 with no "response" key.
            return jsonTotalObject.toString();
        }
        HttpParams httpParams = httpRequest.getParams();
        if (httpParams != null) {
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
        }
        httpRequest.addHeader("Accept-Encoding", "gzip, deflate");
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        // GMT both for If-Modified-Since and for parsing the answer's Last-Modified below.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (lastModified > 0) {
            httpRequest.addHeader("If-Modified-Since", dateFormatter.format(lastModified));
        }

        // A blank or whitespace-only body is not sent; the bytes use the platform default charset.
        if (contentString != null && contentString.trim().length() > 0) {
            HttpEntity contentEntity = new ByteArrayEntity(contentString.getBytes());
            httpRequest.setEntity(contentEntity);
        }

        HttpClient httpclient = getHttpClient();

        InputStream is = null;

        try {
            HttpResponse response = httpclient.execute(httpRequest);

            StatusLine statusLine = response.getStatusLine();
            if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
                // A 304 yields {"responseHeader":{"status":304}} with no "response" key.
                responseHeaderObject.put("status", HttpStatus.SC_NOT_MODIFIED);
                if (Config.LOG) {
                    Log.i(TAG, "NetworkServiceAgent getJsonContentByPost getResult jsonObject = " + jsonTotalObject);
                }
                return jsonTotalObject.toString();
            }

            HttpEntity entity = response.getEntity();
            is = entity.getContent();

            Header contentEncoding = entity.getContentEncoding();
            Header lastModifiedHeader = response.getFirstHeader("Last-Modified");
            if (lastModifiedHeader != null) {
                String v = lastModifiedHeader.getValue();
                // A Last-Modified value that does not match the pattern makes parse throw a
                // ParseException, which the generic catch turns into a SocketException.
                long remoteLastModified = dateFormatter.parse(v).getTime();
                responseHeaderObject.put("lastModified", remoteLastModified);
            }

            String encoding = (contentEncoding != null) ? contentEncoding.getValue() : "";
            boolean isGZipContentEncoding = encoding != null && encoding.indexOf("gzip") != -1;

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream inputStream = isGZipContentEncoding ? (new GZIPInputStream(is)) : is;

            byte buf[] = new byte[1024];
            int len;
            while ((!requestHandler.mInterrupted) && ((len = inputStream.read(buf)) != -1)) {
                output.write(buf, 0, len);
            }
            output.close();
            // Closes the gzip wrapper or the raw stream; finally closes the raw stream again.
            inputStream.close();
            if (requestHandler.mInterrupted) {
                throw new SocketException();
            }
            // A body that is not a JSON object throws JSONException here, which is caught below
            // and rethrown as SocketException.
            final JSONObject jsonObject = new JSONObject(output.toString());

            if (Config.LOG) {
                Log.i(TAG, "NetworkServiceAgent getJsonContentByPost getResult result = " + output.toString());
            }

            // If the body has no "response" object, optJSONObject gives null, and putting null
            // removes the key, so the envelope then carries only responseHeader.
            jsonTotalObject.put("response", jsonObject.optJSONObject("response"));

            if (Config.LOG) {
                Log.i(TAG, "NetworkServiceAgent getJsonContentByPost getResult jsonObject = " + jsonTotalObject);
            }

            return jsonTotalObject.toString();
        } catch (ClientProtocolException e) {
            if (Config.LOG) {
                e.printStackTrace();
            }
            // Protocol errors and non-network IOExceptions give the envelope still marked 200,
            // with no "response".
            return jsonTotalObject.toString();
        } catch (IOException e) {
            if (Config.LOG) {
                e.printStackTrace();
            }
            if (e instanceof SocketException || (e instanceof SocketTimeoutException) || (e instanceof UnknownHostException)) {
                throw new SocketException(e.getMessage());
            }
            return jsonTotalObject.toString();
        } catch (Exception e) {
            if (Config.LOG) {
                e.printStackTrace();
            }
            throw new SocketException(e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                if (Config.LOG) {
                    e.printStackTrace();
                }
            }
            // httpclient is never null here because getHttpClient always returns a new client.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 获取图片
     */
    public Bitmap getImage(RequestHandler requestHandler, String urlString) throws SocketException {
        Bitmap bmImg = null;
        if (urlString == null) {
            return bmImg;
        }
        if (Config.DEBUG) {
            Log.i(TAG, "getImage  url = " + urlString);
        }
        // The request and client are built even for local file paths; for those they go unused
        // apart from the shutdown in finally.
        HttpGet httpRequest = NetworkUtils.createHttpRequest(mContext, urlString, true);

        HttpClient httpclient = NetworkUtils.getHttpClient();

        InputStream is = null;
        try {
            // web URLs are downloaded, anything else is read as a local file path
            if (Patterns.WEB_URL.matcher(urlString).matches()) {
                HttpResponse response = httpclient.execute(httpRequest);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            } else {
                is = new FileInputStream(urlString);
            }

            byte buf[] = new byte[1024];
            int len;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            while ((!requestHandler.mInterrupted) && ((len = is.read(buf)) != -1)) {
                output.write(buf, 0, len);
            }
            output.close();
            if (requestHandler.mInterrupted) {
                throw new SocketException();
            }

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Full-resolution decode (no bounds-only pass, sample size 1) in RGB_565, 2 bytes per
            // pixel instead of 4 for ARGB_8888; a 1000×1000 image takes about 2 MB.
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = 1;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;

            byte[] byteimg = output.toByteArray();
            // decodeByteArray returns null for bytes it cannot decode, and that null is returned.
            bmImg = BitmapFactory.decodeByteArray(byteimg, 0, byteimg.length, opt);

            return bmImg;
        } catch (Throwable e) {
            e.printStackTrace();
            if (e instanceof SocketException || (e instanceof SocketTimeoutException)) {
                throw new SocketException(e.getMessage());
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs for local files too, releasing the unused client.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }
}
