// Stand-in (stubs/sdk) for the WeChat SDK's factory: the IWXAPI it makes does not reach WeChat; it logs what
// would be shared.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i("WXAPI", "share to " + (req.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session")
						+ " (app " + appId + "): " + req.message.title + " "
						+ ((WXWebpageObject) req.message.mediaObject).webpageUrl);
				return true;
			}
		};
	}
}
