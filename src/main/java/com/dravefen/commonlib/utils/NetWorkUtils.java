/*
 * Performs blocking HTTP requests and returns each response body as a String, or null when an I/O
 * or protocol error is caught. getContentByPost builds its request with createHttpRequest and runs
 * it on a fresh client from getHttpClient. That client's retry handler lengthens the timeouts
 * after each timeout failure. Gzip bodies are unzipped and the whole body is read into memory.
 * Proxy routing comes from getHost and getPort, which on newer platforms both resolve through
 * getProxy, so each lookup queries the system again for the given url. getContentByDelete uses
 * HttpURLConnection with the same proxy lookup, while createShortUrl posts a fixed form with a
 * bare default client.
 */
package com.dravefen.commonlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.dravefen.commonlib.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Static HTTP helpers. When the platform reports a carrier proxy, requests are routed through it.
 * The proxy is looked up on every call, for the current network and url.
 */
public class NetWorkUtils {
	/**
	 * In milliseconds, used for both the connect timeout and the socket read timeout; the retry
	 * handler starts doubling from this value.
	 */
	private static final int TIMEOUT = 20000;
	/**
	 * Posts one fixed url form field to a fixed endpoint on a DefaultHttpClient with no timeouts
	 * or proxy set. It returns the body decoded with the platform's default charset, or null if
	 * execution or reading throws.
	 */
	public static String createShortUrl() {
		HttpClient httpclient = null;
		httpclient = new DefaultHttpClient();
		HttpPost httppost = null;
		String url = "http://dwz.cn/create.php";
		httppost = new HttpPost(url);
		InputStream is = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("url", "http://ued.taobao.com/blog/2012/06/debug-with-chrome-dev-tool/"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			// Starts empty rather than null, so a response without a Content-Encoding header falls
			// through to the plain read.
			String contentEncoding = "";
			Header contentEncHeader = entity.getContentEncoding();
			if (contentEncHeader != null) {
				contentEncoding = contentEncHeader.getValue();               
			}

			boolean isGZip = false;
			if (contentEncoding != null) {
				// This is a substring match, so a value such as "x-gzip" also selects the gzip
				// stream; any other encoding is read as raw bytes.
				if (contentEncoding.indexOf("gzip") != -1) {
					isGZip = true;
				}
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream inputStream = null;

			if (isGZip) {
				inputStream = new GZIPInputStream(is);
			} else {
				inputStream = is;
			}

			byte[] b = new byte[1024];
			int n = 0;
			// read returns -1 only at end of stream; each chunk of n bytes, at most 1024, is
			// appended, so the whole body ends up held in memory.
			while ((n = inputStream.read(b)) != -1) {
				bos.write(b,0,n);
			}
			bos.close();
			inputStream.close();
			return bos.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Sends a DELETE to str and returns the body decoded with the default charset. It returns null
	 * when the url is malformed or any IOException occurs, including the one HttpURLConnection
	 * raises from getInputStream for an error status. Unlike createHttpRequest, it looks up the
	 * proxy whatever the network type.
	 */
	public static String getContentByDelete(Context context, String str) {
		String jsonResult = null;
		try {
			String proxyHost = NetWorkUtils.getHost(context, str);
			int proxyPort = NetWorkUtils.getPort(context, str);
			boolean isCMWAP = false;
			// A proxy is used only when both a host and a positive port are found, since getPort
			// returns -1 for none.
			if (proxyHost != null && proxyPort > 0) {
				isCMWAP = true;
			} else {
				isCMWAP = false;
			}
			HttpURLConnection httpCon = null;
			if (isCMWAP) {
				SocketAddress addr = new InetSocketAddress(proxyHost, proxyPort);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
				URL url = new URL(str);
				httpCon = (HttpURLConnection) url.openConnection(proxy);
			} else {
				URL url = new URL(str);
				httpCon = (HttpURLConnection) url.openConnection();
			}
			httpCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpCon.setRequestMethod("DELETE");
			httpCon.connect();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is;
			is = httpCon.getInputStream();
			int n = 0;
			byte[] b = new byte[1024];
			while ((n = is.read(b)) != -1) {
				bos.write(b,0,n);
			}
			bos.close();
			is.close();
			jsonResult = bos.toString();
			if(Config.DEBUG) Log.i("XXL", "getContentByDelete jsonResult = "+jsonResult);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return jsonResult;
	}
	
	/**
	 * Posts params as a UTF-8 form and returns the decoded body, or null on any exception. That
	 * includes a null request from createHttpRequest, which fails at getParams and lands in the
	 * generic catch. Only a null or empty url is rejected up front, with an
	 * IllegalArgumentException thrown to the caller.
	 */
	public static String getContentByPost(Context c, String url, List<NameValuePair> params) {
		if (url == null || url.length() < 1) {
			throw new IllegalArgumentException("null or empty url");
        }
        if(Config.DEBUG) Log.i("XXL", "OnlineServiceAgent getUpdateContent  url = "+url);
        HttpClient httpclient = null;
        InputStream is = null;
        try {
        	HttpPost httpPost = createHttpRequest(c, url, false);
        	// Sets a socket timeout on the request's own parameters, on top of the client-wide
        	// values from getHttpClient.
        	HttpParams _params = httpPost.getParams();
        	if(_params != null) {
        		_params.setParameter(HttpConnectionParams.SO_TIMEOUT, TIMEOUT);
        	}
        	httpPost.addHeader("Accept-Encoding", "gzip, deflate");
        	// With null params the POST is sent without a body.
        	if (params != null) {
        		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        	}
        	if(Config.DEBUG) Log.i("XXL", "------------ httpPost = "+httpPost.getEntity());
        	// Each call gets a new client, and the finally block shuts down its connection
        	// manager, so no connections or doubled timeouts carry over to the next call.
        	httpclient = getHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
    		HttpEntity entity = response.getEntity();
    		is = entity.getContent();
    		    		
    		String contentEncoding = "";
            Header contentEncHeader = entity.getContentEncoding();
            if (contentEncHeader != null) {
                contentEncoding = contentEncHeader.getValue();
            }
            
            boolean isGZip = false;
            if (contentEncoding != null) {
                if (contentEncoding.indexOf("gzip") != -1) {
                	isGZip = true;
                }
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream inputStream = null;
 
            if (isGZip) {
            	inputStream = new GZIPInputStream(is);
            } else {
                inputStream = is;
            }
 
            byte[] b = new byte[1024];
            int n = 0;
            while ((n = inputStream.read(b)) != -1) {
                bos.write(b,0,n);
            }
            bos.close();
            inputStream.close();
            String jsonResult = bos.toString();
            if(Config.DEBUG) Log.i("XXL", "getContentByPost jsonResult = "+jsonResult);
            return jsonResult;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
        return null;
	}
	
	/**
	 * Builds a client with 20-second connect and socket timeouts, an 8192-byte socket buffer and
	 * timeout retries. The same httpParams object goes to the retry handler, so its doubling
	 * changes this client's own settings.
	 */
	public static HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		// https goes through the default SSLSocketFactory (its certificate and host checks), registered
		// in the SocketFactory form as HttpManager does, which Android's SSLSocketFactory also takes.
		httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		httpClient.setHttpRequestRetryHandler(new TimeOutRetryHandler(httpParams, 3));
		return httpClient;
	}
	
	/**
	 * Decides after each failed execution whether HttpClient tries again. Only an
	 * InterruptedIOException, the type socket timeouts extend, gives true; every other IOException
	 * ends the request.
	 */
	private static class TimeOutRetryHandler implements HttpRequestRetryHandler {
		private final HttpParams httpParams;
	    private final int maxNrRetries;
	    
	    private TimeOutRetryHandler(HttpParams httpParams, int maxNrRetries) {
	    	this.httpParams = httpParams;
	    	this.maxNrRetries = maxNrRetries;
	    }

		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
            boolean result = false;
    		if (exception == null) {
    			throw new IllegalArgumentException(
    					"Exception parameter may not be null");
    		}
    		if (context == null) {
    			throw new IllegalArgumentException(
    					"HTTP context may not be null");
    		}
    		// executionCount counts executions so far, so with maxNrRetries 3 a count of 1, 2 or 3
    		// may retry and a count of 4 stops, for at most four executions.
    		if (executionCount > maxNrRetries
    				|| exception instanceof UnknownHostException
    				|| exception instanceof ConnectException
    				|| exception instanceof SSLException) {
    			// Do not retry if over max retry count,
    			// unknown host, connection refused or SSL exception
    			result = false;
    		} else {
    			if (exception instanceof InterruptedIOException) { // Timeout
    				if (httpParams != null) {
    					// Double both timeouts before the next attempt
    					int doubledTimeout = 2 * HttpConnectionParams
    							.getSoTimeout(httpParams);
    					HttpConnectionParams.setSoTimeout(
    							httpParams, doubledTimeout);
    					
    					doubledTimeout = 2 * HttpConnectionParams
    							.getConnectionTimeout(httpParams); 
    					HttpConnectionParams.setConnectionTimeout(
    							httpParams, doubledTimeout);
    				}
    				result = true;
    			}
    		}
    		return result;
		}
	}
	
	/**
	 * Builds an HttpGet or HttpPost for url. When the active network is not Wi-Fi and a proxy host
	 * with a positive port is found, it sets that proxy as the request's default route. T is
	 * picked by the caller and not checked here, so asking for HttpPost with isGetRequest true
	 * fails with ClassCastException at the caller's assignment.
	 */
	public static <T> T createHttpRequest(Context c, String url, boolean isGetRequest) {
		String proxyHost = null;
		int proxyPort = -1;
		boolean isCMWAP = false;
		
		ConnectivityManager connMgr = 
			(ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr == null ? null : connMgr.getActiveNetworkInfo();
        // With no active network or no ConnectivityManager the request goes direct; on Wi-Fi the
        // proxy lookup is skipped entirely.
        if (info == null) {
        	proxyHost = null;
        } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
        	proxyHost = getHost(c, url);
        	proxyPort = getPort(c, url);
        	if (proxyHost != null && proxyPort > 0) {
        		isCMWAP = true;
        	} else {
        		isCMWAP = false;
        	}
        }
        
		HttpRequest request = null;
		if (isGetRequest) {
			try {
				// The url's default-charset bytes are re-decoded as UTF-8. An invalid URI makes
				// the constructor throw, which is logged and leaves request null, so the method
				// returns null.
				request = new HttpGet(new String(url.getBytes(), "UTF-8"));
			} 
			catch (Exception e){
				Log.w("OnlineUtilites", e);
			}
		} else {
			try {
				request = new HttpPost(new String(url.getBytes(), "UTF-8"));
			} catch (Exception e) {
				Log.w("OnlineUtilites", e);
			}
        }
		
		if (request == null) {
			return null;
		} else {
			if (isCMWAP) {
				HttpHost host = new HttpHost(proxyHost, proxyPort);
				ConnRouteParams.setDefaultProxy(request.getParams(), host);
			}
			
			@SuppressWarnings("unchecked")
			T result = (T) request;
			
			return result;
		}
	}
	
	/**
	 * Returns the proxy host for url, or null for none. Below API 16 the public getHost is used.
	 * Otherwise getProxy is found by reflection and called for this context and url.
	 */
	public static String getHost(Context c, String url) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return android.net.Proxy.getHost(c);
		}
			
		String host = null;
		Proxy proxy = getProxy(c, url);
		
		if (proxy == null) {
			host = null;
		} else if (proxy == Proxy.NO_PROXY) {
			host = null;
		} else {
			try {
				// A failed cast or lookup is swallowed and leaves null, the same result as having
				// no proxy.
				host = ((InetSocketAddress) proxy.address()).getHostName();
			} catch (Exception e) {
				
			}
		}
		
		return host;
	}
	
	/**
	 * Same lookup as getHost, but for the port, and -1 means no proxy.
	 */
	public static int getPort(Context c, String url) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return android.net.Proxy.getPort(c);
		}
		
		int port = -1;
		Proxy proxy = getProxy(c, url);
		
		if (proxy == null) {
			port = -1;
		} else if (proxy == Proxy.NO_PROXY) {
			port = -1;
		} else {
			try {
				// A failed cast leaves -1, which callers treat as no proxy because they require a
				// positive port.
				port = ((InetSocketAddress) proxy.address()).getPort();
			} catch (Exception e) {
				
			}
		}
		
		return port;
	}

	/**
	 * Calls the hidden android.net.Proxy.getProxy for this context and url. Any reflection
	 * failure is swallowed and gives null, so no proxy is used.
	 */
	private static Proxy getProxy(Context c, String url) {
		Proxy proxy = null;
		try {
			Class<?> clazz = android.net.Proxy.class;
			Method m = clazz.getDeclaredMethod("getProxy", new Class[]{Context.class, String.class});
			if (m != null) {
				// The method is static, so invoke gets a null receiver; the result is cast to the
				// java.net.Proxy type imported here.
				proxy = (Proxy) m.invoke(null, new Object[]{c, url});
			}
		} catch (Exception e) {
			
		}
		return proxy;
	}
}
