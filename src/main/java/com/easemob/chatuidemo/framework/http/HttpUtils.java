package com.easemob.chatuidemo.framework.http;

import android.os.Bundle;

import com.easemob.chatuidemo.framework.BaseConfig;
import com.easemob.chatuidemo.framework.http.annotation.RequestUrl;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

public class HttpUtils {

	/**
	 * The url of the request class's @RequestUrl, else the app's base URL.
	 */
	public static String getBaseUrl(BaseRequest request) {
		RequestUrl requestUrl = request.getClass().getAnnotation(RequestUrl.class);
		return requestUrl != null ? requestUrl.url() : BaseConfig.BASE_URL;
	}

	/**
	 * Reads the whole stream as UTF-8 text, unzipping it first when it starts with the gzip magic
	 * bytes.
	 */
	public static String unGzipBytesToString(InputStream in) throws IOException {
		InputStream input = new BufferedInputStream(in);
		input.mark(2);
		int first = input.read();
		int second = input.read();
		input.reset();
		if (first == 0x1f && second == 0x8b) {
			input = new GZIPInputStream(input);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = input.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		input.close();
		return out.toString("UTF-8");
	}

	/**
	 * Appends the bundle as a query string, e.g. url?q=a+b&start=0; values may be of any type and
	 * are URL-encoded as UTF-8.
	 */
	public static String createHttpGetUrl(String url, Bundle params) {
		StringBuilder builder = new StringBuilder(url);
		if (params == null || params.isEmpty()) {
			return builder.toString();
		}
		builder.append(url.contains("?") ? '&' : '?');
		boolean first = true;
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value == null) {
				continue;
			}
			if (!first) {
				builder.append('&');
			}
			first = false;
			try {
				builder.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return builder.toString();
	}
}
