package com.fenvavio.highschool.utils;

import android.content.Context;

import com.dravefen.commonlib.utils.NetWorkUtils;
import com.easemob.chatuidemo.framework.BaseConfig;
import com.easemob.chatuidemo.framework.http.HttpUtils;
import com.easemob.chatuidemo.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class Network {

	/**
	 * Runs the uploads and downloads of files, apart from the other background work.
	 */
	public static final Executor ONLINE_FILE_TASK_EXECUTOR = Executors.newFixedThreadPool(2);

	/**
	 * Posts the pairs as a form and returns the reply body (null when the post failed).
	 */
	public static String doHttpPost(Context context, String url, List<NameValuePair> params) throws IOException {
		return NetWorkUtils.getContentByPost(context, url, params);
	}

	/**
	 * Writes the body of a 200 reply to out and closes out; false when the download failed.
	 */
	public static boolean downloadFile(String url, OutputStream out) {
		HttpClient client = NetWorkUtils.getHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}
			InputStream in = response.getEntity().getContent();
			FileUtil.transfer(in, out);
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtil.closeStream(out);
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Posts the file as the multipart field to the app's server at path and returns the reply
	 * body.
	 */
	public static String uploadFile(String path, File file, String field) throws IOException {
		HttpClient client = NetWorkUtils.getHttpClient();
		try {
			HttpPost post = new HttpPost(BaseConfig.BASE_URL + path);
			post.setEntity(MultipartEntityBuilder.create().addBinaryBody(field, file).build());
			HttpResponse response = client.execute(post);
			return HttpUtils.unGzipBytesToString(response.getEntity().getContent());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
