/*
 * Sends HTTP requests through one shared Apache HttpClient and turns the replies into text, bytes
 * or Jackson-mapped objects. The singleton from getInstance owns a single pooled
 * DefaultHttpClient. Each public method first checks connectivity and throws NetWorkException if
 * no network is connected. It then builds a GET or POST and sets or clears the client-wide default
 * proxy just before sending. Next, getStringResponse or getBytesResponse runs the request and
 * wraps transport errors. JSON mapping errors are logged, and the typed methods then return null
 * instead of throwing. For BaseRequest calls, createHttpRequest chooses GET or POST from the
 * request class's HttpRequestMethod annotation.
 */
package com.easemob.chatuidemo.framework.http;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.easemob.chatuidemo.framework.BaseConfig;
import com.easemob.chatuidemo.framework.http.annotation.HttpRequestMethod;
import com.easemob.chatuidemo.utils.LogUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvavio.highschool.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * the definition of HttpManager.<br>
 */
public class HttpManager implements HttpManagerInterface {
    private static final String TAG = "HttpManager";

    public static final String HTTP_REQUEST_METHOD_GET = "GET";
    public static final String HTTP_REQUEST_METHOD_POST = "POST";
    private static final String HEADER_ACCEPT_CHARSET = "Accept-Charset";

    /**
     * Connect timeout in milliseconds: a TCP connection not set up within 4 s fails the request.
     */
    private static final int CONNECT_TIME_OUT = 4000;
    /**
     * Socket read timeout of 30 s: the longest wait for data while reading a reply.
     */
    private static final int TIMEOUT_DELAY = 30 * 1000;

    /**
     * One mapper is shared by all calls; a Jackson ObjectMapper may be used from several threads
     * once it is configured, and this one never changes.
     */
    private ObjectMapper mapper = new ObjectMapper();

    // http client
    private HttpClient httpClient;

    /**
     * Application context kept for the singleton's lifetime; it serves the connectivity check, the
     * error string and the proxy lookup.
     */
    private Context mContext;

    /** an object for the synchronization lock. */
    private static byte[] mLockObject = new byte[0];

    /**
     * volatile makes the double-checked locking in getInstance safe: another thread cannot see a
     * reference to a half-built instance.
     */
    private static volatile HttpManager sInstance = null;

    private HttpManager(Context context) {
        mContext = context;
        init();
    }

    /**
     * Only the first call's context is used; every later call returns the same instance and
     * ignores its argument. The unlocked null check keeps the lock off the common path, and the
     * locked check stops two racing threads from each creating an instance.
     */
    public static HttpManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (mLockObject) {
                if (sInstance == null) {
                    // Storing the application context, not the caller's, keeps an Activity from
                    // being held by the static singleton.
                    sInstance = new HttpManager(context.getApplicationContext());
                }
            }
        }

        return sInstance;
    }

    private void init() {
        httpClient = createHttpClient();
    }

    @Override
    public <T> T requestForPlainText(BaseRequest request, Class<T> clazz) throws NetWorkException {
        // A null entity is rejected even when the annotation makes this a GET, which never sends
        // the entity.
        if (request == null || request.getEntity() == null || !isNetworkAvailable(mContext)) {
            throw new NetWorkException(NetWorkException.ERROR_CODE_NETWORK_EXCEPTION,
                    mContext.getString(R.string.network_not_available));
        }
  
        String baseUrl = HttpUtils.getBaseUrl(request);
        LogUtil.d("=====Start To Request == url=" + baseUrl + request.getApiName());
        HttpRequestBase httpRequest = createHttpRequest(baseUrl + request.getApiName(), request);
        // Transport failures leave here as NetWorkException; the code below runs only when a reply
        // body was read.
        String response = getStringResponse(httpRequest);

        LogUtil.d("//////////////////////");
        LogUtil.d(clazz.getName() + "=====Response is =====" + response);
        LogUtil.d("\\\\\\\\\\\\\\\\\\\\\\");
        T responseObject = null;
        try {
        	// Any exception while mapping is logged and the method returns null, so a null result
        	// means the body did not fit clazz, not that the network failed.
        	responseObject = mapper.readValue(response, clazz);
        } catch (JsonParseException e) {
            LogUtil.e(e);
        } catch (JsonMappingException e) {
            LogUtil.e(e);
        } catch (IOException e) {
            LogUtil.e(e);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return responseObject;
    }

    /**
     * Same preconditions as requestForPlainText. Each element of the JSON array is mapped to clazz;
     * a reply that does not parse as such an array is logged and returns null.
     */
    public <T> List<T> requestForPlainTextWithArrayResp(BaseRequest request, Class<T> clazz)
            throws NetWorkException {
        if (request == null || request.getEntity() == null || !isNetworkAvailable(mContext)) {
            throw new NetWorkException(NetWorkException.ERROR_CODE_NETWORK_EXCEPTION,
                    mContext.getString(R.string.network_not_available));
        }

        String baseUrl = HttpUtils.getBaseUrl(request);
        LogUtil.d("=====Start To Request == url=" + baseUrl + request.getApiName());
        HttpRequestBase httpRequest = createHttpRequest(baseUrl + request.getApiName(), request);
        String response = getStringResponse(httpRequest);

        LogUtil.d("//////////////////////");
        LogUtil.d("=====Response is =====" + response);
        LogUtil.d("\\\\\\\\\\\\\\\\\\\\\\");

        List<T> data = null;
        try {
            // constructCollectionType builds the List<clazz> type, so each array element is mapped
            // to clazz instead of to a generic map.
            data = mapper.readValue(response, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (JsonParseException e) {
            LogUtil.e(e);
        } catch (JsonMappingException e) {
            LogUtil.e(e);
        } catch (IOException e) {
            LogUtil.e(e);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return data;
    }

    /**
     * Always sends a GET, whatever the request's annotation says. The precondition check still
     * throws, but a transport failure only logs and returns null, unlike the text methods, which
     * throw.
     */
    public byte[] requestForBinaryData(BaseRequest request) throws NetWorkException {
        if (request == null || request.getEntity() == null || !isNetworkAvailable(mContext)) {
            throw new NetWorkException(NetWorkException.ERROR_CODE_NETWORK_EXCEPTION,
                    mContext.getString(R.string.network_not_available));
        }

        String baseUrl = HttpUtils.getBaseUrl(request);

        HttpRequestBase httpRequest = createHttpGetRequest(baseUrl + request.getApiName(), request);

        byte[] response = null;
        try {
            // Any NetWorkException from the transport is caught here and turned into a null
            // return.
            response = getBytesResponse(httpRequest);
        } catch (NetWorkException e) {
            LogUtil.d(e.getMessage());
            response = null;
        }
        return response;
    }

    /**
     * Builds the one client all requests share. Plain http on port 80 and https on port 443 are
     * registered. A ThreadSafeClientConnManager pools connections so concurrent callers can use
     * the same client.
     */
    private DefaultHttpClient createHttpClient() {
        final SchemeRegistry supportedSchemes = new SchemeRegistry();
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        final HttpParams params = createHttpParams();
        final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, supportedSchemes);
        final DefaultHttpClient client = new DefaultHttpClient(manager, params);
        // Retries up to 2 more times on recoverable I/O errors, even when the request was already
        // sent, so a POST can reach the server up to 3 times.
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(2, true));
        client.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) {
                // A header the caller set is left alone; only requests without one get UTF-8.
                if (!request.containsHeader(HEADER_ACCEPT_CHARSET)) {
                    request.addHeader(HEADER_ACCEPT_CHARSET, HTTP.UTF_8);
                }
            }
        });

        return client;
    }

    /**
     * create HttpParams with default config.
     *
     * @return HTTPParams object
     */
    private HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();

        // Pooled connections are tested before reuse, so a socket the server has closed is not
        // used for a new request.
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIME_OUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_DELAY);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setTcpNoDelay(params, true);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // Expect: 100-continue is off, so POST bodies go out at once without waiting for an
        // interim reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

        // String.format with no arguments still parses the text as a format, so a literal % in the
        // agent string must be written %%.
        HttpProtocolParams.setUserAgent(params, String.format(BaseConfig.HTTP_USER_AGENT));

        // Redirects are not followed; a 3xx reply reaches the response handler unchanged.
        HttpClientParams.setRedirecting(params, false);

        // Pool limits: 10 connections in all and up to 10 to one host. A request waits up to 30000
        // ms for a free connection from the pool.
        ConnManagerParams.setMaxTotalConnections(params, 10);
        ConnManagerParams.setTimeout(params, 30000);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));

        // Lets the client skip any number of non-HTTP lines before the status line instead of
        // failing.
        params.setParameter("http.connection.max-status-line-garbage", Integer.MAX_VALUE);
        // This only matters if the redirect setting above is turned on again.
        params.setParameter("http.protocol.allow-circular-redirects", false);

        return params;
    }

    /**
     * Example: params {a=1, b="x y"} on url u give u?a=1&b=x+y. Keys and values are URL-encoded as
     * UTF-8, in the Bundle's iteration order, and a null value is left out, as in
     * HttpUtils.createHttpGetUrl. An empty Bundle leaves the url unchanged.
     */
    private HttpRequestBase createHttpGetRequest(String url, BaseRequest request) {
        // With the GET constant this only rejects an empty URL.
        checkParams(url, HTTP_REQUEST_METHOD_GET);

        StringBuilder buf = new StringBuilder();
        buf.append(url);
        try {
            Bundle requestParams = request.getParams();
            if (!requestParams.isEmpty()) {
                buf.append("?");
                int i = 0;
                Set<String> keys = requestParams.keySet();

                // i counts only pairs actually written, so a skipped null value leaves no doubled
                // "&". If every value is null, the URL ends in a bare "?", e.g. {a=null} on u
                // gives "u?".
                for (String key : keys) {
                    Object value = requestParams.get(key);
                    if (value == null) {
                        continue;
                    }
                    if (i > 0) {
                        buf.append("&");
                    }
                    buf.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value.toString(), "UTF-8"));
                    i++;
                }
            }
            url = buf.toString();
        } catch (ParamException e) {
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected, and it
            // is rethrown unchecked.
            throw new RuntimeException(e);
        }

        LOGD("Send GET REQUEST ====> " + url);
        HttpRequestBase httpRequest = new HttpGet(url);
        // The proxy is stored in the client's shared parameters, not on this request, so it
        // applies to every request the client sends until the next call changes it.
        HttpHost httpHost = HttpProxy.getProxyHttpHost(mContext);
        if (httpHost != null) {
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
        } else {
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        return httpRequest;
    }
    
    @Override
    public String requestForPlainTextGet(String baseUrl) throws NetWorkException {
        LOGD("Send GET REQUEST ====> " + baseUrl);
        if (!isNetworkAvailable(mContext)) {
            throw new NetWorkException(NetWorkException.ERROR_CODE_NETWORK_EXCEPTION,
                    mContext.getString(R.string.network_not_available));
        }

        HttpRequestBase httpRequest = new HttpGet(baseUrl);
        HttpHost httpHost = HttpProxy.getProxyHttpHost(mContext);
        if (httpHost != null) {
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
        } else {
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        
        String response = getStringResponse(httpRequest);

        LogUtil.d("//////////////////////");
        LogUtil.d("=====Response is =====" + response);
        LogUtil.d("\\\\\\\\\\\\\\\\\\\\\\");
        return response;
    }

    @Override
    public <T> T requestForPlainTextGet(String baseUrl, Class<T> clazz) throws NetWorkException {
        LOGD("Send GET REQUEST ====> " + baseUrl);
        if (!isNetworkAvailable(mContext)) {
            throw new NetWorkException(NetWorkException.ERROR_CODE_NETWORK_EXCEPTION,
                    mContext.getString(R.string.network_not_available));
        }

        HttpRequestBase httpRequest = new HttpGet(baseUrl);
        HttpHost httpHost = HttpProxy.getProxyHttpHost(mContext);
        if (httpHost != null) {
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
        } else {
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        
        String response = getStringResponse(httpRequest);

        LogUtil.d("//////////////////////");
        LogUtil.d(clazz.getName() + "=====Response is =====" + response);
        LogUtil.d("\\\\\\\\\\\\\\\\\\\\\\");
        T responseObject = null;
        try {
            responseObject = mapper.readValue(response, clazz);
        } catch (JsonParseException e) {
            LogUtil.e(e);
        } catch (JsonMappingException e) {
            LogUtil.e(e);
        } catch (IOException e) {
            LogUtil.e(e);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return responseObject;
    }
    
    @Override
    public <T> T requestForPlainTextPost(String baseUrl, String jsonstr, Class<T> clazz) throws NetWorkException {
        LOGD("Send POST REQUEST ====> " + baseUrl);
        if (!isNetworkAvailable(mContext)) {
            throw new NetWorkException(NetWorkException.ERROR_CODE_NETWORK_EXCEPTION,
                    mContext.getString(R.string.network_not_available));
        }

        HttpRequestBase httpRequest = new HttpPost(baseUrl);

        try {
            HttpPost hp = (HttpPost) httpRequest;
            // UTF-8 is always available, so the catch is not expected to run; if it did, the POST
            // would go out without a body.
            StringEntity cp = new StringEntity(jsonstr, HTTP.UTF_8);
            cp.setContentType("application/json; charset=UTF-8;");
            hp.setEntity(cp);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            LogUtil.e(e);
        }
        HttpHost httpHost = HttpProxy.getProxyHttpHost(mContext);
        if (httpHost != null) {
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
        } else {
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }

        String response = getStringResponse(httpRequest);

        LogUtil.d("//////////////////////");
        LogUtil.d(clazz.getName() + "=====Response is =====" + response);
        LogUtil.d("\\\\\\\\\\\\\\\\\\\\\\");
        T responseObject = null;
        try {
            responseObject = mapper.readValue(response, clazz);
        } catch (JsonParseException e) {
            LogUtil.e(e);
        } catch (JsonMappingException e) {
            LogUtil.e(e);
        } catch (IOException e) {
            LogUtil.e(e);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return responseObject;
    }

    @Override
    public <T> T requestForPlainTextPost(String baseUrl, Bundle requestParams, Class<T> clazz) throws NetWorkException {
        LOGD("Send POST REQUEST ====> " + baseUrl);
        if (!isNetworkAvailable(mContext)) {
            throw new NetWorkException(NetWorkException.ERROR_CODE_NETWORK_EXCEPTION,
                    mContext.getString(R.string.network_not_available));
        }

        HttpRequestBase httpRequest = new HttpPost(baseUrl);

        if (requestParams != null && requestParams.keySet() != null) {
            requestParams.keySet().size();
        }

        // With a null or empty Bundle the POST is sent with no body at all, not with "{}".
        if (requestParams != null && requestParams.keySet() != null && requestParams.keySet().size() > 0) {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
            Set<String> keyset = requestParams.keySet();
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            
            if (keyset != null && keyset.size() > 0) {
                int cnt = 0;
                for (String key : keyset) {
                    if (cnt > 0) {
                        builder.append(",");
                    }
                    // Keys appear in the Bundle's keySet iteration order, and cnt puts a comma
                    // before every pair except the first.
                    builder.append("\"" + escapeJsonString(key) + "\":\""
                            + escapeJsonString(requestParams.getString(key)) + "\"");
                    cnt ++; 
                }
            }
            
            builder.append("}");
            LOGD(builder.toString());
            try {
                HttpPost hp = (HttpPost) httpRequest;
                StringEntity cp = new StringEntity(builder.toString(), HTTP.UTF_8);
                cp.setContentType("application/json; charset=UTF-8;");
                hp.setEntity(cp);
            } catch (java.nio.charset.UnsupportedCharsetException e) {
                LogUtil.e(e);
            }
        }
        HttpHost httpHost = HttpProxy.getProxyHttpHost(mContext);
        if (httpHost != null) {
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
        } else {
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }

        String response = getStringResponse(httpRequest);

        LogUtil.d("//////////////////////");
        LogUtil.d(clazz.getName() + "=====Response is =====" + response);
        LogUtil.d("\\\\\\\\\\\\\\\\\\\\\\");

        T responseObject = null;

        try {
            responseObject = mapper.readValue(response, clazz);
        } catch (JsonParseException e) {
            LogUtil.e(e);
        } catch (JsonMappingException e) {
            LogUtil.e(e);
        } catch (IOException e) {
            LogUtil.e(e);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return responseObject;
    }

    @Override
    public String requestForPlainTextPost(String baseUrl, Bundle requestParams) throws NetWorkException {
        LOGD("Send POST REQUEST ====> " + baseUrl);
        if (!isNetworkAvailable(mContext)) {
            throw new NetWorkException(NetWorkException.ERROR_CODE_NETWORK_EXCEPTION,
                    mContext.getString(R.string.network_not_available));
        }

        HttpRequestBase httpRequest = new HttpPost(baseUrl);

        if (requestParams != null && requestParams.keySet() != null) {
            requestParams.keySet().size();
        }

        if (requestParams != null && requestParams.keySet() != null && requestParams.keySet().size() > 0) {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
            Set<String> keyset = requestParams.keySet();
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            
            if (keyset != null && keyset.size() > 0) {
                int cnt = 0;
                for (String key : keyset) {
                    if (cnt > 0) {
                        builder.append(",");
                    }
                    // Both key and value go through escapeJsonString, so quotes or newlines in
                    // them cannot end the JSON string early.
                    builder.append("\"" + escapeJsonString(key) + "\":\""
                            + escapeJsonString(requestParams.getString(key)) + "\"");
                    cnt ++; 
                }
            }
            
            builder.append("}");
            LOGD(builder.toString());
            try {
                HttpPost hp = (HttpPost) httpRequest;
                StringEntity cp = new StringEntity(builder.toString(), HTTP.UTF_8);
                cp.setContentType("application/json; charset=UTF-8;");
                hp.setEntity(cp);
            } catch (java.nio.charset.UnsupportedCharsetException e) {
                LogUtil.e(e);
            }
        }
        HttpHost httpHost = HttpProxy.getProxyHttpHost(mContext);
        if (httpHost != null) {
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
        } else {
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }

        String response = getStringResponse(httpRequest);

        LogUtil.d("//////////////////////");
        LogUtil.d("=====Response is =====" + response);
        LogUtil.d("\\\\\\\\\\\\\\\\\\\\\\");

        return response;
    }
    
    /**
     * The BaseRequest's entity is used unchanged as the POST body; checkParams here only checks
     * that the URL is not empty.
     */
    private HttpRequestBase createHttpPostRequest(String url, BaseRequest request) {
        checkParams(url, HTTP_REQUEST_METHOD_POST);

        HttpRequestBase httpRequest = new HttpPost(url);
        if (request.getEntity() != null) {
            ((HttpPost) httpRequest).setEntity(request.getEntity());
        }

        HttpHost httpHost = HttpProxy.getProxyHttpHost(mContext);
        if (httpHost != null) {
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
        } else {
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        return httpRequest;
    }

    @SuppressWarnings("unchecked")
    private <T> HttpRequestBase createHttpRequest(String url, BaseRequest request) {
        String method = HTTP_REQUEST_METHOD_POST;
        if (request.getClass().isAnnotationPresent(HttpRequestMethod.class)) {
            HttpRequestMethod describedType = request.getClass().getAnnotation(HttpRequestMethod.class);
            method = describedType.value();
        }

        HttpRequestBase httpRequest = null;
        if (HTTP_REQUEST_METHOD_GET.equalsIgnoreCase(method)) {
            httpRequest = createHttpGetRequest(url, request);
        } else {
            httpRequest = createHttpPostRequest(url, request);
        }

        return httpRequest;
    }

    /**
     * check the request url and method with the condition. <br>
     * if request is illegal, throw an IllegalArgumentException object. <br>
     *
     * @param url
     *            request url
     * @param method
     *            request http method
     * @throws IllegalArgumentException
     *             request url or method is illegal throw the exception
     */
    public static void checkParams(String url, String method) throws IllegalArgumentException {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Request url MUST NOT be null");
        }

        if (TextUtils.isEmpty(method)) {
            throw new IllegalArgumentException("Request method MUST NOT be null");
        }

        // Matching ignores case, so "get" and "Post" both pass.
        if (!HTTP_REQUEST_METHOD_GET.equalsIgnoreCase(method) &&
                !HTTP_REQUEST_METHOD_POST.equalsIgnoreCase(method)) {
            throw new IllegalArgumentException("Only support GET and POST");
        }
    }

    /**
     * Runs before every execute, so pooled connections whose keep-alive time has ended are closed
     * instead of being handed out.
     */
    private void preExecuteHttpRequest() {
        // close expired connections
        httpClient.getConnectionManager().closeExpiredConnections();
    }

    private void onExecuteException(HttpRequestBase httpRequest) {
        // Aborting releases the connection so a half-read socket is not returned to the pool for
        // reuse.
        httpRequest.abort();
    }

    /**
     * Any exception from executing or from the handler is wrapped with code -1 and the exception's
     * toString as its message.
     */
    private byte[] getBytesResponse(HttpRequestBase httpRequest) throws NetWorkException {
        try {
            preExecuteHttpRequest();

            BinaryResponseHandler binaryResponseHandler = new BinaryResponseHandler();
            // execute with a response handler consumes the reply entity, so the connection goes
            // back to the pool once the handler returns.
            return httpClient.execute(httpRequest, binaryResponseHandler);
        } catch (Exception e) {
            onExecuteException(httpRequest);
            throw new NetWorkException(NetWorkException.ERROR_CODE_NETWORK_EXCEPTION, e.toString());
        }
    }

    private String getStringResponse(HttpRequestBase httpRequest) throws NetWorkException {
        try {
            preExecuteHttpRequest();

            StringResponseHandler stringResponseHandler = new StringResponseHandler();
            // The handler's result is the reply text handed back to each text method.
            return httpClient.execute(httpRequest, stringResponseHandler);
        } catch (Exception e) {
            // Stack traces are printed only in debug builds, but the message is always logged
            // before wrapping.
            if (BaseConfig.DEBUG) {
                e.printStackTrace();
            }
            LogUtil.d("=============getStringResponse e:" + e.getMessage());
            onExecuteException(httpRequest);
            throw new NetWorkException(NetWorkException.ERROR_CODE_NETWORK_EXCEPTION, e.toString());
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx == null) {
            LOGD("[[checkNetworkAvailable]] check context null");
            return false;
        }
        
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            LOGD("[[checkNetworkAvailable]] connectivity null");
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    ContentResolver getContentResolver() {
        // Returns null only when no context is held.
        return mContext != null ? mContext.getContentResolver() : null;
    }

    /** escapes a text for use inside a JSON string literal; null becomes "null". */
    private static String escapeJsonString(String value) {
        // String.valueOf turns a null into the text "null". Backslashes are doubled first so the
        // backslashes added for quotes are not doubled again, e.g. a"b becomes a\"b rather than
        // a\\"b.
        String text = String.valueOf(value);
        return text.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    /**
     * Routes this class's debug output through LogUtil.d.
     */
    private static final void LOGD(String msg) {
        LogUtil.d(msg);
    }

}
