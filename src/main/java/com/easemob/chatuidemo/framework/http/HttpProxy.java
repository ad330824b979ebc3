package com.easemob.chatuidemo.framework.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;

/**
 * resolves the system proxy for http requests.<br>
 */
public final class HttpProxy {
    /**
     * Returns the default proxy host when the active network is not Wi-Fi,
     * or null when no proxy applies.
     */
    public static HttpHost getProxyHttpHost(Context context) {
        // A null context gives null.
        HttpHost proxy = null;
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();

            String proxyAddress = null;
            int proxyPort = 0;

            // On Wi-Fi the system default proxy is skipped, and with no active network no proxy
            // applies either.
            if (netInfo != null && netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                proxyAddress = Proxy.getDefaultHost();
                proxyPort = Proxy.getDefaultPort();
            }

            // A proxy is built only when a host is reported, using the port that came with it.
            if (proxyAddress != null) {
                proxy = new HttpHost(proxyAddress, proxyPort);
            }
        }

        return proxy;
    }

}
