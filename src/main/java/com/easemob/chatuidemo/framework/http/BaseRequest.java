package com.easemob.chatuidemo.framework.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.easemob.chatuidemo.framework.AbstractApp;
import com.easemob.chatuidemo.framework.BaseConfig;
import com.easemob.chatuidemo.framework.http.annotation.ApiName;
import com.easemob.chatuidemo.framework.http.annotation.NeedToken;
import com.easemob.chatuidemo.framework.http.annotation.OptionalParam;
import com.easemob.chatuidemo.framework.http.annotation.RequiredParam;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * A request described by annotations: the class's @ApiName (and @RequestUrl, @HttpRequestMethod,
 * @NeedToken), and its public fields marked @RequiredParam or @OptionalParam, each sent under the
 * annotation's value or else the field's name.
 */
public abstract class BaseRequest {

	public String getApiName() {
		ApiName apiName = getClass().getAnnotation(ApiName.class);
		return apiName != null ? apiName.value() : "";
	}

	/**
	 * @throws ParamException when a @RequiredParam field is null
	 */
	public Bundle getParams() throws ParamException {
		Bundle params = new Bundle();
		for (Field field : getClass().getFields()) {
			RequiredParam required = field.getAnnotation(RequiredParam.class);
			OptionalParam optional = field.getAnnotation(OptionalParam.class);
			if (required == null && optional == null) {
				continue;
			}
			String name = required != null ? required.value() : optional.value();
			if (TextUtils.isEmpty(name)) {
				name = field.getName();
			}
			Object value;
			try {
				value = field.get(this);
			} catch (IllegalAccessException e) {
				throw new ParamException(e.toString());
			}
			if (value == null) {
				if (required != null) {
					throw new ParamException("required param " + name + " is null");
				}
				continue;
			}
			params.putString(name, value.toString());
		}
		NeedToken needToken = getClass().getAnnotation(NeedToken.class);
		if (needToken != null && needToken.value()) {
			params.putString(BaseConfig.PARAM_ACCESS_TOKEN, AbstractApp.getInstance().getAccessToken());
		}
		return params;
	}

	/**
	 * The params as a UTF-8 form body; null when a required param is missing.
	 */
	public HttpEntity getEntity() {
		try {
			Bundle params = getParams();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (String key : params.keySet()) {
				pairs.add(new BasicNameValuePair(key, params.getString(key)));
			}
			return new UrlEncodedFormEntity(pairs, "UTF-8");
		} catch (ParamException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
