/*
 * Supplies the app-wide settings that AbstractApp asks for: the same base URL for dev and online,
 * debug mode on, a fixed HTTP user agent, the token parameter name, and the current token.
 */
package com.easemob.chatuidemo;

import com.easemob.chatuidemo.framework.AbstractApp;
import com.easemob.chatuidemo.framework.AccountManager;

public class BaseApplication extends AbstractApp {



    @Override
    public String getDevBaseUrl() {
        return "https://api.example:8081";
    }

    @Override
    public String getOnLineBaseUrl() {
        return "https://api.example:8081";
    }

    @Override
    public boolean isDebug() {
        return true;
    }

    @Override
    public String getHttpUserAgent() {
        return "peking_zhaosheng_android";
    }

    @Override
    public String getParamsAccessToken() {
        return "token";
    }

    @Override
    public String getAccessToken() {
        // Read from AccountManager on each call, so requests see the token it holds at that
        // moment.
        return AccountManager.getInstance().getToken();
    }


}
