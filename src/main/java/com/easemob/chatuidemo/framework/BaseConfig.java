/*
 * Network and debug settings read once from the running AbstractApp subclass.
 */
package com.easemob.chatuidemo.framework;

/**
 * 通用配置
 */
public class BaseConfig {
    /**
     * 调试用的 TAG
     */
    public static final String TAG = "Config";

    /**
     * Evaluated at class initialization, so this class must first load after AbstractApp.onCreate;
     * DEBUG then fixes which base URL BASE_URL holds.
     */
    public static final boolean DEBUG = AbstractApp.getInstance().isDebug();

    /**
     * BASE_URL 请求的 Host 地址
     */
    public static final String BASE_URL = DEBUG ? AbstractApp.getInstance().getDevBaseUrl() : AbstractApp.getInstance().getOnLineBaseUrl();

    /**
     * http访问的userAgent字段
     */
    public static final String HTTP_USER_AGENT = AbstractApp.getInstance().getHttpUserAgent();

    /**
     * access_token 的参数名
     */
    public static final String PARAM_ACCESS_TOKEN =     AbstractApp.getInstance().getParamsAccessToken();

}
