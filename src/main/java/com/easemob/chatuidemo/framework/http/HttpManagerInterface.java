/*
 * Declares the request calls HttpManager provides: POSTs built from a Bundle or a JSON string,
 * GETs of a plain URL, and BaseRequest-driven requests, returning either raw text or a JSON-mapped
 * object, with failures reported as NetWorkException.
 */
package com.easemob.chatuidemo.framework.http;

import android.os.Bundle;

public interface HttpManagerInterface {

 
    public String requestForPlainTextPost(String baseUrl, Bundle requestParams) throws NetWorkException;
    public <T> T requestForPlainTextPost(String baseUrl, Bundle requestParams, Class<T> clazz) throws NetWorkException;
    
    public <T> T requestForPlainTextPost(String baseUrl, String jsonstr, Class<T> clazz) throws NetWorkException;

    public <T> T requestForPlainTextGet(String baseUrl, Class<T> clazz) throws NetWorkException;
    public String requestForPlainTextGet(String baseUrl) throws NetWorkException;
    
    public <T> T requestForPlainText(BaseRequest request, Class<T> clazz) throws NetWorkException;
}
