/*
 * Lazily creates one process-wide holder of the screen metrics, taken from the application
 * context, and uses it to convert dp to pixels.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceInfo {
	
	private static DeviceInfo mInstance;
	private DisplayMetrics mMetrics;
	private Context mContext;

	private DeviceInfo(Context context){
		mContext = context;
		mMetrics = mContext.getResources().getDisplayMetrics(); 
	}

	public static DeviceInfo getInstance(Context context){
		if(mInstance == null){
			mInstance = new DeviceInfo(context.getApplicationContext());
		}
		return mInstance;
	}
	/**
	 * 把dp  转换为px
	 */
	public int convertDp2Px(int dp){
		// Rounds half up for positive dp; at density 1.5, 3dp gives 4.5+0.5 = 5px.
		return (int) (dp * mMetrics.density + 0.5f);
	}
}
