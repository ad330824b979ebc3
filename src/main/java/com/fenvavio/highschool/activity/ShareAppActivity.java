package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.fenvavio.highschool.R;
import com.fenvavio.highschool.utils.ShareUtil;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Opened by wddx://share_app: shows the share dialog for the app itself and closes once the
 * dialog is gone.
 */
public class ShareAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		ShareUtil.showShare(WXAPIFactory.createWXAPI(this, ShareUtil.WEIXIN_APPKEY),
				WeiboShareSDK.createWeiboAPI(this, ShareUtil.WEIBO_APPKEY), this,
				getString(R.string.share_app_title), getString(R.string.share_app_image_url),
				getString(R.string.share_app_url), BitmapFactory.decodeResource(getResources(), R.drawable.photo));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The dialog holds the focus while it shows; the focus comes back here when it is closed.
		if (hasFocus) {
			finish();
		}
	}
}
