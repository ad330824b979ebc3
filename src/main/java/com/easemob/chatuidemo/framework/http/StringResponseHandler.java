/*
 * Reads an HTTP response body as a trimmed string via HttpUtils.unGzipBytesToString, after logging
 * the status. Returns null unless the status is 200 and the body reads without an IOException.
 */
package com.easemob.chatuidemo.framework.http;

import com.easemob.chatuidemo.utils.LogUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public class StringResponseHandler implements ResponseHandler<String> {

	@Override
	public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		try {
			String result = null;
			LogUtil.d("http response status = "+response.getStatusLine().getStatusCode());

			LogUtil.d("http response = "+response.toString());
			// Any other code, even 201 or 204, leaves result null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					result = HttpUtils.unGzipBytesToString(response.getEntity().getContent()).trim();
				} catch (IOException e) {
					LogUtil.d("StringResponseHandler:"+e.toString());
					e.printStackTrace();
				}
			}else {
				LogUtil.d("http response:"+response.getStatusLine().getStatusCode());
			}

			return result;

		} finally {
			// Runs on every path, consuming the entity so the connection can be released.
			if (null != response && null != response.getEntity()) {
				response.getEntity().consumeContent();
			}
		}
	}
	
}
