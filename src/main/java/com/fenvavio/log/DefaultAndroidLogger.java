/*
 * Sends every message to android.util.Log at verbose level under the current tag, whatever
 * priority is passed.
 */
package com.fenvavio.log;

public class DefaultAndroidLogger implements LoggerInterface {

    private String mTag = "VoipTalk";

    @Override
    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public void log(int priority, String msg) {
        android.util.Log.v(mTag, msg);
    }

    @Override
    public void log(int priority, String msg, Throwable throwable) {
        android.util.Log.v(mTag, msg, throwable);
    }

}
