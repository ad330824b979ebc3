// Stand-in (stubs/sdk): the IM stand-in's HTTP calls to the stub server (stubs/server), which keeps contacts, friend requests, groups and messages under /im/.
package com.easemob.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class EMServer {
	static final String BASE_URL = "http://api.example:2740/im/";

	/** Sends the name/value pairs as a form (POST) or a query (GET); answers the body of a 200 reply. */
	static String call(String method, String path, String... pairs) throws EMException {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
			boolean post = "POST".equals(method);
			HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + path + (post ? "" : "?" + form)).openConnection();
			conn.setConnectTimeout(4000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			if (in != null) {
				in.close();
			}
			if (code != 200) {
				throw new EMException("IM server answered " + code + ": " + body.toString("UTF-8"));
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new EMException("IM server unreachable: " + e.getMessage());
		}
	}
}
