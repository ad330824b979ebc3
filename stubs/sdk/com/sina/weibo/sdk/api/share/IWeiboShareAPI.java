// Stand-in (stubs/sdk) for the Weibo SDK's share handle (see WeiboShareSDK).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
