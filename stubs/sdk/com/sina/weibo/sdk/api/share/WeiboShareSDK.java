// Stand-in (stubs/sdk) for the Weibo SDK's factory: the IWeiboShareAPI it makes does not reach Weibo; it logs
// what would be shared.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				Log.i("WeiboShareAPI", "share to Weibo (app " + appKey + "): " + request.multiMessage.mediaObject.title
						+ " " + request.multiMessage.mediaObject.actionUrl);
				return true;
			}
		};
	}
}
