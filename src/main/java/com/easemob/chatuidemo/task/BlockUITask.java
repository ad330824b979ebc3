/*
 * Base for background tasks that block the screen. Before running, it can check connectivity and
 * show a non-cancelable spinner dialog; subclasses supply doInBackground, and the dialog is
 * dismissed when the task finishes or is cancelled. The Activity is held through a WeakReference,
 * and the UI steps are skipped once it is gone or finishing.
 */
package com.easemob.chatuidemo.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.easemob.chatuidemo.utils.NetStateUtil;
import com.easemob.chatuidemo.utils.ToastUtil;
import com.fenvavio.highschool.R;

import java.lang.ref.WeakReference;

public abstract class BlockUITask extends AsyncTask<Void, Integer, Object> {

	protected ProgressDialog mPd;
	protected String mPrompt;

	protected WeakReference<Activity> mWrActivity;
	protected boolean mNeedNet;

	protected Exception mException;
	protected int mErrorCode;
	protected String mErrorMsg;

	private boolean mShowDialog = true;

	public BlockUITask(Activity activity, String prompt, boolean needNet) {
		mWrActivity = new WeakReference<Activity>(activity);
		mPrompt = prompt;
		mNeedNet = needNet;
	}

	public BlockUITask(Activity activity, String prompt, boolean needNet,
					   boolean showDialog) {
		mWrActivity = new WeakReference<Activity>(activity);
		mPrompt = prompt;
		mNeedNet = needNet;
		mShowDialog = showDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Activity activity = mWrActivity.get();
		// If the Activity is gone or finishing, neither the network check nor the dialog happens,
		// yet the task still proceeds.
		if (activity != null && !activity.isFinishing()) {
			if (mNeedNet && !NetStateUtil.isNetWorkConnected(activity)) {
				ToastUtil.showToast(activity,activity.getString(R.string.network_unavailable));
				// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute.
				cancel(true);
			} else {
				if (mShowDialog) {
					mPd = new ProgressDialog(activity);
					mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mPd.setMessage(mPrompt);
					// Back presses cannot close the dialog, so the screen stays blocked until a
					// finish or cancel callback dismisses it.
					mPd.setCancelable(false);
					mPd.show();
				}
			}
		}
	}

	@Override
	protected abstract Object doInBackground(Void... params);

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mPd != null && mPd.isShowing()) {
			mPd.dismiss();
			mPd = null;
			mWrActivity = null;
		}
	}

	@Override
	protected void onCancelled(Object result) {
		if (mPd != null && mPd.isShowing()) {
			mPd.dismiss();
			mPd = null;
			mWrActivity = null;
		}
	}

}
