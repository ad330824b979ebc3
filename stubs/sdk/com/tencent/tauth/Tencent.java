// Stand-in (stubs/sdk) for the QQ SDK: a share does not reach QQ; it logs what would be shared and reports the
// share's parameters to the listener, if any.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("QQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("Qzone", params, listener);
	}

	private void share(String target, Bundle params, IUiListener listener) {
		Log.i("Tencent", "share to " + target + " (app " + appId + "): " + params.get("title") + " "
				+ params.getString("targetUrl"));
		if (listener != null) {
			listener.onComplete(params);
		}
	}
}
