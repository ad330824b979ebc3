package com.easemob.chatuidemo.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.fenvavio.log.SDCardUtils;

import java.io.File;

public class CommonUtils {

	/**
	 * Runs the task on the shared thread pool, so tasks do not wait for one another.
	 */
	public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * One-way encoding of a secret such as a password: the same input always gives the same hex
	 * string.
	 */
	public static String encodeKeyValue(String value) {
		return MD5.md5s(value);
	}

	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Decodes the file scaled down by a power of two to about reqWidth pixels wide; null when there
	 * is no such file or it is not an image.
	 */
	public static Bitmap decodeBitmapFromLocalFile(String path, int reqWidth) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		while (reqWidth > 0 && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static boolean isExistSdcard() {
		return SDCardUtils.isSDCardExist();
	}

	public static boolean isNetWorkConnected(Context context) {
		return NetStateUtil.isNetWorkConnected(context);
	}

	public static Intent getCallPhoneIntent(String phoneNumber) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
	}

	public static Intent getSendEmailIntent(String email) {
		return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
	}

	public static DisplayMetrics getDisplayMetrix() {
		return Resources.getSystem().getDisplayMetrics();
	}
}
