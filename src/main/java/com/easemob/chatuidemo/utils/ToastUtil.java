/*
 * Shows text as Android toasts, handing the work to ThreadPool.runOnUi. Each helper keeps one
 * static Toast and changes its text instead of creating a new toast per call. The outer helper
 * skips quick repeats of the same text, while ToastUtilRowStyle shows every call.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.widget.Toast;

import com.dravefen.commonlib.common.library.thread.ThreadPool;

public class ToastUtil {
	/**
	 * Timestamps compared to decide whether repeated identical text is shown again.
	 */
	private static long oneTime=0;
	private static long twoTime=0;
	/**
	 * Last text applied through setText, compared with each new message.
	 */
	private static String oldMsg;
	protected static Toast toast = null;
	

	/**
	 * Reuses one Toast. New text replaces the shown text at once, while the same text is shown
	 * again only when more than 2000 ms, a short toast's time on screen, have passed since the
	 * last call.
	 */
	public static void showToast(Context context,String s){
		final String str = s;
		final Context ctx = context;
		ThreadPool.runOnUi(new Runnable() {
			@Override
			public void run() {
				// The first call creates the shared toast from the application context, so it does
				// not hold the caller's context.
				if(toast==null){
					toast = Toast.makeText(ctx.getApplicationContext(), str, Toast.LENGTH_SHORT);
					/*
					 * first:gravity 		second:x			third:y
					 */
					toast.setGravity(8, 0, 150);
					toast.show();
					oneTime=System.currentTimeMillis();
				}else{
					twoTime=System.currentTimeMillis();
					if(str.equals(oldMsg)){
						if(twoTime-oneTime>2000){
							toast.show();
						}
					}else{
						oldMsg = str;
						toast.setText(str);
						toast.show();
					}
				}
				// Runs on both branches, carrying this call's time into the next comparison.
				oneTime=twoTime;
			}
		});
	}

	/********
	 *没有样式的Toast，且可以重复显示
	 */
	public static class ToastUtilRowStyle{
		private static Toast mToast;
		/**
		 * Used only as a monitor for creating mToast.
		 */
		private static Object mLock = new byte[0];

		public static void showToast(Context context, String text){
			showToast(context, text, Toast.LENGTH_SHORT, -1);
		}

		public static void showToast(Context context, int text){
			showToast(context, text, Toast.LENGTH_SHORT, -1);
		}

		/**
		 * The string resource is resolved on the caller's thread, before the work is posted.
		 */
		public static void showToast(final Context context, final int strResId, final int duration, final int gravity){
			showToast(context, context.getString(strResId), duration, gravity);
		}

		public static void showToast(final Context context, final String text, final int duration, final int gravity){
			ThreadPool.runOnUi(new Runnable() {
				@Override
				public void run() {
					if(mToast == null){
						synchronized (mLock){
							if(mToast==null){
								mToast = Toast.makeText(context.getApplicationContext(), text, duration);
							}
						}
					}
					mToast.setText(text);
					mToast.setDuration(duration);
					// A gravity of -1 keeps the current placement. A gravity that is set, with
					// zero offsets, stays on the shared toast for later calls.
					if(gravity != -1) {
						mToast.setGravity(gravity, 0, 0);
					}
					mToast.show();
				}
			});

		}
	}


}
