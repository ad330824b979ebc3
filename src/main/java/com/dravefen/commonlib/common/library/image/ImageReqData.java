/*
 * Describes one image load request: where the image comes from, the size and scale type to show it
 * at, a fallback bitmap and the callbacks to notify. Constructors without a reqType argument infer
 * the type from the runtime class of data through initReqType, which may also swap an http(s)
 * String for a URL. Constructors that take reqType store it as given. The loader side then uses
 * getKey for caching and isRequestDataValid to reject requests whose type and data disagree.
 * Calling destory drops the callback references.
 */
package com.dravefen.commonlib.common.library.image;

import android.content.ComponentName;
import android.graphics.Bitmap;

import java.net.MalformedURLException;
import java.net.URL;

public class ImageReqData {

	/**
	 * Prepended by getKey to custom strings, so a custom name never shares a key with a URL, file
	 * or resource request of the same text.
	 */
	public static final String custom_prex = "custom-";
	///请求类型
	public static final int REQ_TYPE_UNKNOWN = 0;
	public static final int REQ_TYPE_URL = 1;
	public static final int REQ_TYPE_RES = 2;
	public static final int REQ_TYPE_COMPON = 3;
	public static final int REQ_TYPE_FILE = 4;
	public static final int REQ_TYPE_CUSTOM = 5;
	public static final int REQ_TYPE_PACKAGE_RES_ID = 6;
	public static final int REQ_TYPE_PACKAGE_RES_NAME = 7;
	
	//请求来源
	public static final int WHERE_DEFAULT = 0;
	
	//请求数据属性
	public int mReqType = REQ_TYPE_UNKNOWN; // 请求类型，来自URL或者资源
	/**
	 * For String input this may not be what was passed in, since initReqType replaces an http or
	 * https string with a parsed URL.
	 */
	public Object mData;                    // 请求数据
	/**
	 * -1 or any value of 0 or less means no target size; getKey and the decoders only use the size
	 * when both width and height are positive.
	 */
	public int mWidth = -1;                 // 请求图片显示宽度
	public int mHeight = -1;                // 请求图片显示高度
	public Bitmap mDefaultImage = null;     // 默认图片
	public int mScaleType = ImageUtils.SCALE_BOTH_TO_TARGET; // 缩放类型，默认宽高都缩放
	
	//其他属性
	public int mWhere = WHERE_DEFAULT;      // 请求来源读取
	public ImageCallback mCallback = null;  // 图片加载过程回调，在其他线程，需要自行处理UI更新
	public ImageReprocessCallback mReProcessCallback = null; // 图片加载过程回调（需图片处理），在其他线程，需要自行处理UI更新
	
	/**
	 * 构造函数
	 * @param data        请求数据
	 * @param width       请求图片显示宽度，若不需要，直接传递-1
	 * @param height      请求图片显示高度，若不需要，直接传递-1
	 */
	public ImageReqData(Object data, int width, int height) {
		this(WHERE_DEFAULT, data, width, height);
	}
	
	/**
	 * mData is assigned before initReqType runs because initReqType can overwrite it with a URL.
	 */
	public ImageReqData(int where, Object data, int width, int height) {
		mWhere = where;
		mData = data;
		initReqType(mData);
		mWidth = width;
		mHeight = height;
	}
	
	public ImageReqData(int where, Object data, int width, int height, int scaleType) {
		mWhere = where;
		mData = data;
		initReqType(mData);
		mWidth = width;
		mHeight = height;
		mScaleType = scaleType;
	}
	
	/**
	 * The given reqType is not checked against data here; a mismatch only shows up later through
	 * isRequestDataValid.
	 */
	public ImageReqData(int where, int reqType, Object data, int width, int height) {
		mWhere = where;
		mData = data;
		mReqType = reqType;
		mWidth = width;
		mHeight = height;
	}
	
	public ImageReqData(int where, int reqType, Object data, int width, int height, int scaleType) {
		mWhere = where;
		mData = data;
		mReqType = reqType;
		mWidth = width;
		mHeight = height;
		mScaleType = scaleType;
	}
	
	public ImageReqData(int where, int reqType, Object data, Bitmap defaultImage) {
		mWhere = where;
		mData = data;
		mReqType = reqType;
		mDefaultImage = defaultImage;
		// Display size is copied from the default image; with a null default both sides stay -1,
		// meaning no target size.
		mWidth = mDefaultImage == null ? -1 : mDefaultImage.getWidth();
		mHeight = mDefaultImage == null ? -1 : mDefaultImage.getHeight();
	}
	
	public ImageReqData(int where, int reqType, Object data, Bitmap defaultImage, int scaleType) {
		mWhere = where;
		mData = data;
		mReqType = reqType;
		mDefaultImage = defaultImage;
		mWidth = mDefaultImage == null ? -1 : mDefaultImage.getWidth();
		mHeight = mDefaultImage == null ? -1 : mDefaultImage.getHeight();
		mScaleType = scaleType;
	}
	
	public ImageReqData(Object data) {
		this(WHERE_DEFAULT, data);
	}
	
	public ImageReqData(int where, Object data) {
		mWhere = where;
		mData = data;
		initReqType(mData);
		mDefaultImage = null;
		mWidth = -1;
		mHeight = -1;
	}

	/**
	 * 构造函数，显示尺寸读取默认图片的尺寸
	 * @param data         请求数据
	 * @param defaultImage 默认图片，若请求后异常，仍然使用默认图片
	 */
	public ImageReqData(Object data, Bitmap defaultImage) {
		this(WHERE_DEFAULT, data, defaultImage);
	}
	
	public ImageReqData(int where, Object data, Bitmap defaultImage) {
		mWhere = where;
		mData = data;
		initReqType(mData);
		mDefaultImage = defaultImage;
		mWidth = mDefaultImage == null ? -1 : mDefaultImage.getWidth();
		mHeight = mDefaultImage == null ? -1 : mDefaultImage.getHeight();
	}
	
	public ImageReqData(int where, Object data, Bitmap defaultImage, int scaleType) {
		mWhere = where;
		mData = data;
		initReqType(mData);
		mDefaultImage = defaultImage;
		mWidth = mDefaultImage == null ? -1 : mDefaultImage.getWidth();
		mHeight = mDefaultImage == null ? -1 : mDefaultImage.getHeight();
		mScaleType = scaleType;
	}
	
	public void setCallback(ImageCallback callback) {
		this.mCallback = callback;
	}
	
	public void setReprocessCallback(ImageReprocessCallback reProcessCallback) {
		this.mReProcessCallback = reProcessCallback;
	}
	
	/**
	 * 初始化图片类型
	 */
	private void initReqType(Object data) {
		
		if (data instanceof String) {
			final String url = (String) data;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				try {
					mData = new URL(url);
					mReqType = REQ_TYPE_URL;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else if (url.startsWith("/")) {
				mReqType = REQ_TYPE_FILE;
			} else {
				mReqType = REQ_TYPE_CUSTOM;
			}
		} else if (data instanceof Integer) {
			// Any Integer is taken as a local resource id.
			mReqType = REQ_TYPE_RES;
		} else if (data instanceof ComponentName) {
			mReqType = REQ_TYPE_COMPON;
		} else if (data instanceof URL) {
			mReqType = REQ_TYPE_URL;
		} else if (data instanceof PackageImageResId) {
			mReqType = REQ_TYPE_PACKAGE_RES_ID;
		} else if (data instanceof PackageImageResName) {
			mReqType = REQ_TYPE_PACKAGE_RES_NAME;
		} else {
			mReqType = REQ_TYPE_UNKNOWN;
		}
	}

	/**
	 * 获取缓存KEY值
	 */
	public String getKey() {
		// Custom keys ignore size, so the same custom name at different sizes maps to one key.
		if (mReqType == REQ_TYPE_CUSTOM) { 
			return custom_prex + mData.toString();
		} else {
			if(mWidth > 0 && mHeight > 0) {
				return mData.toString() + "-" + mWidth + "-" + mHeight;
			} else {
				return mData.toString();
			}
		}
	}
	
	@Override
	public String toString() {
		String type = "unknown";
		switch (mReqType) {
		case REQ_TYPE_COMPON:
			type = "component";
			break;
		case REQ_TYPE_FILE:
			type = "file";
			break;
		case REQ_TYPE_RES:
			type = "resource";
			break;
		case REQ_TYPE_UNKNOWN:
			type = "unknown";
			break;
		case REQ_TYPE_URL:
			type = "url";
			break;
		case REQ_TYPE_PACKAGE_RES_ID:
			type = "packageResId";
			break;
		case REQ_TYPE_PACKAGE_RES_NAME:
			type = "packageResName";
			break;
		default:
			break;
		}
		return "ImageReqData info: "+type+"|"+mWhere+"|"+mData.toString()+"|["+mWidth+","+mHeight+"]|"+getKey();
	}

	/**
	 * 校验请求参数是否合法
	 */
	public boolean isRequestDataValid() {
		// Each clause holds only when the type is something else or the data has the matching
		// class. An UNKNOWN type or null data always fails, and a file path must also start with
		// "/".
		return (mReqType != REQ_TYPE_UNKNOWN && mData != null)
				&& (mReqType != REQ_TYPE_URL || mData instanceof URL)
				&& (mReqType != REQ_TYPE_FILE || 
						(mData instanceof String && ((String)mData).startsWith("/")))
				&& (mReqType != REQ_TYPE_COMPON || mData instanceof ComponentName)
				&& (mReqType != REQ_TYPE_RES || mData instanceof Integer)
				&& (mReqType != REQ_TYPE_CUSTOM || mData instanceof String)
				&& (mReqType != REQ_TYPE_PACKAGE_RES_ID || mData instanceof PackageImageResId)
				&& (mReqType != REQ_TYPE_PACKAGE_RES_NAME || mData instanceof PackageImageResName);
	}

	public void destory() {
		// 销毁掉回调持有的引用资源，避免内存泄漏
		mCallback = null;
		// Both callbacks are cleared so the request no longer keeps them reachable once loading is
		// done.
		mReProcessCallback = null;
	}
	
	/**
	 * 其他资源包的图片，使用Id获取
	 *
	 */
	public static class PackageImageResId {
		/**
		 * getKey reaches this through toString, so the package name and id together form the cache
		 * key.
		 */
		public String mPackageName;
		public int mResId;
		
		public PackageImageResId(String pkgName, int resId) {
			mPackageName = pkgName;
			mResId = resId;
		}
		
		@Override
		public String toString() {
			// Example: package "com.a" with id 12 gives "com.a_12".
			return mPackageName + "_" + mResId;
		}
	}
	
	/**
	 * 其他资源包的图片，使用名字获取
	 *
	 */
	public static class PackageImageResName {
		public String mPackageName;
		public String mResName;
		
		public PackageImageResName(String pkgName, String resName) {
			mPackageName = pkgName;
			mResName = resName;
		}
		
		@Override
		public String toString() {
			// Example: package "com.a" with name "bg" gives "com.a_bg".
			return mPackageName + "_" + mResName;
		}
	}
}
