/*
 * Classifies the active network into a NET_STATE value that carries a numeric type, a prefetch
 * ratio and a label. getPrefetchRatio, getNetworkType and getNetWorkTypeString each recompute the
 * state through getNetworkState and return one field of it. isNetWorkConnected checks the active
 * network on its own.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetStateUtil {
	/**
	 * Each type value equals the matching NETWORK_TYPE_* constant below; for example, TYPE_4G has
	 * type 2, which is NETWORK_TYPE_4G. prefetchRatio runs from 0 with no network to 6 on Wi-Fi.
	 */
	public static enum NET_STATE {
		TYPE_NULL(-1,0,"no_wifi"), 
		TYPE_WIFI(1,6,"wifi"), 
		TYPE_4G(2,4,"4G"),
		TYPE_35G(3,4,"3.5G"),
		TYPE_3G(4,1,"3G"), 
		TYPE_25G(5,0.5f,"2.5G"),
		TYPE_2G(6,0.5f,"2G");
		public int type;
		public float prefetchRatio;
		public String desc;
		NET_STATE(int type, float ratio,String desc) {
			this.type = type;
			this.prefetchRatio = ratio;
			this.desc = desc;
		}
	} 
	private static final float NORMAL_PRETCH_RATIO = 1.0f;
	public static final int NETWORK_TYPE_NULL = -1;
	public static final int NETWORK_TYPE_WIFI = 1;
	public static final int NETWORK_TYPE_4G = 2;
	public static final int NETWORK_TYPE_3_5G = 3;
	public static final int NETWORK_TYPE_3G = 4;
	public static final int NETWORK_TYPE_2_5G = 5;
	public static final int NETWORK_TYPE_2G = 6;
	/**
	 * Returns false for a null context or no active network. Otherwise it reports isAvailable(),
	 * which is a different test from the isConnected() check that getNetworkState uses.
	 */
	public static boolean isNetWorkConnected(Context ctx) {
        if (ctx == null) {
			return false;
		}
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }
	public static float getPrefetchRatio(Context ctx) {
        return getNetworkState(ctx).prefetchRatio;
    }

	public static int getNetworkType(Context ctx) {
		return getNetworkState(ctx).type;
	}

	public static String getNetWorkTypeString(Context ctx) {
		return getNetworkState(ctx).desc;
	}
	public static NET_STATE getNetworkState(Context ctx) {
		if (ctx != null && ctx.getApplicationContext() != null)
			ctx = ctx.getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A missing or disconnected active network maps to TYPE_NULL, so the prefetch ratio is 0.
		if (ni == null || !ni.isConnected())
			return NET_STATE.TYPE_NULL;
		switch (ni.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NET_STATE.TYPE_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			// Only EDGE, GPRS, HSPAP and LTE are mapped here. Any other mobile subtype, for
			// example UMTS, breaks out of this switch.
			switch (tm.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return NET_STATE.TYPE_25G;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return NET_STATE.TYPE_2G;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return NET_STATE.TYPE_35G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return NET_STATE.TYPE_4G;
			default:
				break;
			}
			// other mobile types fall through to 3G
		default:
			// Any type that is neither Wi-Fi nor mobile, such as Ethernet, also lands here and
			// gets TYPE_3G with ratio 1.
			return NET_STATE.TYPE_3G;
		}
	}
}
