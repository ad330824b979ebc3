/*
 * Reads an HTTP response into a byte array, for callers that pass this handler to an HttpClient
 * execute and want the raw body.
 */
package com.easemob.chatuidemo.framework.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Returns the body bytes of a 200 response, null for any other status.
 */
public class BinaryResponseHandler implements ResponseHandler<byte[]> {

	@Override
	public byte[] handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		// A non-200 status and a missing body both give null, so callers must test for null; an
		// IOException while reading the body is still thrown.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || response.getEntity() == null) {
			return null;
		}
		return EntityUtils.toByteArray(response.getEntity());
	}
}
