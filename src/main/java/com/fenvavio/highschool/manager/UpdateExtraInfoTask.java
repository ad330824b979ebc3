/*
 * Sends an extra-info update in the background and reports the server's verdict. onPostExecute
 * treats errno 0 as success and calls the listener, and hands any other response to
 * Controller.processError.
 */
package com.fenvavio.highschool.manager;

import android.app.Activity;

import com.easemob.chatuidemo.framework.http.NetWorkException;
import com.easemob.chatuidemo.model.response.BaseResponse;
import com.easemob.chatuidemo.task.BlockUITask;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.LogUtil;
import com.fenvavio.highschool.activity.BaseInfoActivity;

import org.json.JSONObject;

/**
 *  更新个人信息扩展信息
 */
public class UpdateExtraInfoTask extends BlockUITask{

	BaseInfoActivity.OnSuccessListener successListener;
	
	// 请求体
	JSONObject requestBody;
	/**
	 * @param activity
	 *            : 处理任务的activity
	 * @param progressContent
	 *            : 进度框内容
	 * @param needNet
	 *            : 是否需要网络
	 * @param listener
	 *            : 当任务结束时，处理结果的回调接口
	 */
	public UpdateExtraInfoTask(Activity activity, String progressContent,
			boolean needNet, JSONObject requestBody,
			BaseInfoActivity.OnSuccessListener listener) {
		super(activity, progressContent, needNet);
		// 初始化回调指针
		this.successListener = listener;
		this.requestBody = requestBody;
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			// Any exception ends in a null result. Network errors are also reported here through
			// Controller's shared handler.
			return Controller.updateExtraInfo(requestBody);
		} catch (NetWorkException e) {
			e.printStackTrace();
			Controller.processNetWorkException(e);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}// end for doInBackground

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A null result means the failure was handled in doInBackground, so neither the listener
		// nor processError runs. The cast expects updateExtraInfo to have returned a BaseResponse.
		if (result != null) {
			BaseResponse response = (BaseResponse) result;
			// 如果更新成功
			if (0 == response.getErrno()) {
				if (successListener != null) {
					successListener.onSuccess();
				}
			} else {
				Controller.processError(response);
			}
		}
	}// end for onPostExecute
}
