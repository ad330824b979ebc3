/*
 * Turns a response's errno into a short toast and tells the caller whether to go on.
 */
package com.fenvavio.highschool.utils;

import android.widget.Toast;

import com.dravefen.commonlib.common.library.utils.ToastUtil;
import com.easemob.chatuidemo.model.response.BaseResponse;

public class ResponseUtils {
	
	/**
	 * 根据 返回的错误号 做合理的提示
	 * @return true 继续执行,false 终止，需要用户操作什么
	 */
	public static boolean checkResponse(BaseResponse baseResponse) {
		// errno 0 is the only success value and shows no toast.
		if (baseResponse.getErrno() == 0) {
			return true;
		} else if (baseResponse.getErrno() == 1001) {
			ToastUtil.show("token过期，请重新登录", Toast.LENGTH_SHORT);
		} else if (baseResponse.getErrno() == 1002) {
			ToastUtil.show("无效token，请重新登录", Toast.LENGTH_SHORT);
		} else if (baseResponse.getErrno() == 1003) {
			ToastUtil.show("手机号或密码错误！", Toast.LENGTH_SHORT);
		} else if (baseResponse.getErrno() == 1004) {
			ToastUtil.show("您的账号还未通过审核！", Toast.LENGTH_SHORT);
		} else if (baseResponse.getErrno() == 1005) {
			ToastUtil.show("手机验证码错误！", Toast.LENGTH_SHORT);
		} else if (baseResponse.getErrno() == 1006) {
			ToastUtil.show("未知手机号！", Toast.LENGTH_SHORT);
		} else if (baseResponse.getErrno() == 1007) {
            ToastUtil.show("信息不完整！", Toast.LENGTH_SHORT);
		}
		// Every nonzero errno returns false; codes not listed above show no toast.
		return false;
	}

}
