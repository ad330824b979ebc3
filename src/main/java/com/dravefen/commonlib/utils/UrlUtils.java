package com.dravefen.commonlib.utils;

import android.net.Uri;

import com.dravefen.commonlib.common.library.utils.Utilities;
import com.dravefen.commonlib.network.ContentManager;

/**
 * 生成新浪短网址
 * 
 */
public class UrlUtils {
	private static final String SHORTURL_SERVICE = "http://api.t.sina.com.cn/short_url/shorten.xml?source=YOUR_APP_KEY&url_long=";

	/**
	 * Starts a GET to SHORTURL_SERVICE for orgiUrl, encoded as its url_long value, through the shared
	 * ContentManager, using the application context and request id 0.
	 */
	public static String getShortUrl(final String orgiUrl) {
		String shortUrl = null;
		ContentManager.getInstance(Utilities.getApplicationContext()).getJsonByGet(0, SHORTURL_SERVICE + Uri.encode(orgiUrl), new ContentManager.LoadCallback() {

			@Override
			public void onComplete(long id, String url, Object result) {
			}
		});
		
		return shortUrl;
	}
	
}
