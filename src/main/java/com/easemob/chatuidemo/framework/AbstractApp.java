/*
 * Base Application that stores itself as a static singleton in onCreate and declares the per-app
 * values that shared framework code reads: token, token parameter name, base URLs, user agent and
 * debug flag.
 */
package com.easemob.chatuidemo.framework;

import android.app.Application;

public abstract class AbstractApp extends Application {

    private static AbstractApp mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private final void init() {
        mInstance = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static AbstractApp getInstance(){
        return mInstance;
    }
    /**
     * 用户特征码
     * @return
     */
    public abstract String getAccessToken();

    /**
     * 开发环境baseurl地址
     * @return
     */
    public abstract  String getDevBaseUrl();

    /**
     * 生产环境baseurl地址
     * @return
     */
    public abstract String getOnLineBaseUrl();

    /**
     * 获取access_token的key
     * @return
     */
    public abstract String getParamsAccessToken();

    /**
     * userAgent
     * @return
     */
    public abstract String getHttpUserAgent();

    /**
     * 是否是测试状态
     * @return
     */
    public abstract boolean isDebug();
}
