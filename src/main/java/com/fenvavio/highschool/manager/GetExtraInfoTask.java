/*
 * Fetches the account's extra profile data in the background and hands it to a listener. The
 * request parameters come from the Bundle passed to the constructor. The response's nested
 * extraInfo JSON is turned into an ExtraData, and every failure path yields null instead.
 */
package com.fenvavio.highschool.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.easemob.chatuidemo.framework.http.NetWorkException;
import com.easemob.chatuidemo.task.BlockUITask;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.LogUtil;
import com.fenvavio.highschool.activity.BaseInfoActivity;
import com.fenvavio.highschool.user.model.ExtraData;
import com.fenvavio.highschool.utils.JsonUtil;

import org.json.JSONObject;

/**
 *  获取个人信息扩展信息
 */
public class GetExtraInfoTask extends BlockUITask{

	BaseInfoActivity.OnSuccessListener successListener;
	Bundle bundle;
	/**
	 * @param activity : 处理任务的activity
	 * @param progressContent : 进度框内容
	 * @param needNet : 是否需要网络
	 * @param listener : 当任务结束时，处理结果的回调接口
	 */
	public GetExtraInfoTask(Activity activity, 
		String progressContent, boolean needNet,  Bundle bundle,
		BaseInfoActivity.OnSuccessListener listener) {
		super(activity, progressContent, needNet);
		//初始化回调指针
		this.successListener = listener;
		this.bundle = bundle;
	}


	@Override
	protected Object doInBackground(Void... params) {
		try {
			// The extraInfo field holds JSON text, so it is parsed twice: {"extraInfo":"{...}"}
			// yields an ExtraData. A missing key gives "" from optString, which returns null, as
			// does a null response.
			String response = Controller.getExtraInfo(bundle);
			if(response == null) {
				return null;
			}
			else {

				//获取extraInfo字段的数据
				String extraStr = (new JSONObject(response)).optString("extraInfo");

				//如果extra info为空
				if(TextUtils.isEmpty(extraStr)) {
					return null;
				}
				else {
					//返回对象
					return JsonUtil.extractFromJson(new JSONObject(extraStr), ExtraData.class);
				}
			}
		} catch (NetWorkException e) {
			e.printStackTrace();
			// Network errors go to Controller's shared handler. Any other failure, such as
			// malformed JSON, is only logged; both cases end in a null result.
			Controller.processNetWorkException(e);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}//end for doInBackground


	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (successListener != null) {
			// The listener is called even when the result is null, so it must handle a failed or
			// empty fetch.
			successListener.onSuccess(result);
		}

	}//end for on post execute
}
