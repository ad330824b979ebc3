// Stand-in (stubs/sdk): what OSSData and OSSFile share: a PUT of the object to the stub server (stubs/server), signed with the token
// from the installed TokenGenerator, on a background thread, reported to the SaveCallback.
package com.aliyun.mbaas.oss.storage;

import android.util.Base64;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

abstract class OSSUpload {
	/** The stub server's port; the bucket's host name points at this machine (stubs/hosts). */
	static final int PORT = 2740;
	final OSSBucket bucket;
	final String key;
	String type;
	private boolean checkMd5;

	OSSUpload(OSSBucket bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	abstract byte[] readData() throws IOException;

	public void enableUploadCheckMd5sum() {
		checkMd5 = true;
	}

	public String getResourceURL() {
		return "http://" + bucket.bucketName + "." + OSSClient.getGlobalDefaultHostId() + ":" + PORT + "/" + key;
	}

	public void uploadInBackground(final SaveCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					upload(callback);
					callback.onSuccess(key);
				} catch (OSSException e) {
					callback.onFailure(key, e);
				} catch (Exception e) {
					callback.onFailure(key, new OSSException(e.toString()));
				}
			}
		}).start();
	}

	private void upload(SaveCallback callback) throws Exception {
		byte[] data = readData();
		String md5 = checkMd5 ? Base64.encodeToString(MessageDigest.getInstance("MD5").digest(data), Base64.NO_WRAP) : "";
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = format.format(new Date());
		String token = OSSClient.getGlobalDefaultTokenGenerator().generateToken("PUT", md5, type, date, "",
				"/" + bucket.bucketName + "/" + key);
		if (token == null) {
			throw new OSSException("no token for " + key);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(getResourceURL()).openConnection();
		conn.setRequestMethod("PUT");
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(data.length);
		conn.setRequestProperty("Authorization", token);
		conn.setRequestProperty("Date", date);
		conn.setRequestProperty("Content-Type", type);
		if (checkMd5) {
			conn.setRequestProperty("Content-MD5", md5);
		}
		OutputStream out = conn.getOutputStream();
		for (int done = 0; done < data.length;) {
			int n = Math.min(8192, data.length - done);
			out.write(data, done, n);
			done += n;
			callback.onProgress(key, done, data.length);
		}
		out.close();
		int code = conn.getResponseCode();
		conn.disconnect();
		if (code != 200) {
			throw new OSSException("upload of " + key + " answered " + code);
		}
	}
}
