package com.dravefen.commonlib.common.library.image;

import android.graphics.drawable.Drawable;

/**
 * 图资信息类：
 * @see ImageReqData
 *
 */
public class ImageResData {

	/**
	 * Pairs the loaded drawable with the request it was loaded for.
	 */
	public ImageReqData mRequest;
	public Drawable mDrawable;
	
	/**
	 * 构造函数
	 * @param request   图片请求数据
	 * @param image     图片内容
	 */
	public ImageResData (ImageReqData request, Drawable image) {
		mRequest = request;
		mDrawable = image;
	}
}
