// Stand-in (stubs/sdk) for the Umeng analytics SDK: an event is written to the Android log instead of being sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
		Log.i("MobclickAgent", "event " + eventId);
	}
}
